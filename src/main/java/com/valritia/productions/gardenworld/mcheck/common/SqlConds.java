/*
 * Collects equality conditions, each kept as an ordered map with the keys field and value, which
 * SqlQuery.addCond copies into its own condition list.
 */
package com.valritia.productions.gardenworld.mcheck.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询条件集合，每个条件为字段等于值
 */
public class SqlConds {
	private List<Map<String, Object>> conds = new ArrayList<Map<String, Object>>();

	/**
	 * 增加条件：field = value
	 * 
	 * @param field 字段名
	 * @param value 值
	 */
	public void add(String field, Object value) {
		// LinkedHashMap iterates field before value, in the order they are put.
		Map<String, Object> cond = new LinkedHashMap<String, Object>();
		cond.put("field", field);
		cond.put("value", value);
		conds.add(cond);
	}

	List<Map<String, Object>> getConds() {
		return conds;
	}
}
