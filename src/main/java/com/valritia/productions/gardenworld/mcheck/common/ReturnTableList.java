/*
 * Holds a table flag and a BindList of rows, each filled through its setter.
 */
package com.valritia.productions.gardenworld.mcheck.common;

/**
 * 保存（接口100）的答复：表标识及保存后的行
 */
public class ReturnTableList {
	private String flag;
	private BindList rows;

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setRows(BindList rows) {
		this.rows = rows;
	}
}
