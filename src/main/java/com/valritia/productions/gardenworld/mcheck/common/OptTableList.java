/*
 * Bundles a table flag, an operation, a write mode and a BindList of rows into one object; the
 * fastjson @JSONType orders list fixes the key order flag, opt, wrt, rows when it is serialized.
 */
package com.valritia.productions.gardenworld.mcheck.common;

import com.alibaba.fastjson.annotation.JSONType;

/**
 * 保存（接口100）的参数：表标识、操作、写入方式及要保存的行
 */
@JSONType(orders = { "flag", "opt", "wrt", "rows" })
public class OptTableList {
	private String flag;
	// 操作，默认保存
	private String opt = "save";
	// Every constructor ends in one of the four-argument ones, which assign opt and wrt, so these
	// initial values are always replaced.
	private String wrt = "";
	private BindList rows;

	// Wraps the single item as the only row of a new BindList, with opt "save" and an empty wrt.
	public OptTableList(String flag, BindItem item) {
		this(flag, "save", "", item);
	}

	public OptTableList(String flag, String opt, BindItem item) {
		this(flag, opt, "", item);
	}

	public OptTableList(String flag, String opt, String wrt, BindItem item) {
		BindList list = new BindList();
		list.add(item);

		this.flag = flag;
		this.opt = opt;
		this.wrt = wrt;
		this.rows = list;
	}

	public OptTableList(String flag, BindList list) {
		this(flag, "save", "", list);
	}

	// Keeps the caller's list itself, not a copy, so rows added to it later are part of rows too.
	public OptTableList(String flag, String opt, String wrt, BindList list) {
		this.flag = flag;
		this.opt = opt;
		this.wrt = wrt;
		this.rows = list;
	}

	/**
	 * 表标识
	 */
	public String getFlag() {
		return flag;
	}

	/**
	 * 操作
	 */
	public String getOpt() {
		return opt;
	}

	/**
	 * 写入方式
	 */
	public String getWrt() {
		return wrt;
	}

	/**
	 * 要保存的行
	 */
	public BindList getRows() {
		return rows;
	}
}
