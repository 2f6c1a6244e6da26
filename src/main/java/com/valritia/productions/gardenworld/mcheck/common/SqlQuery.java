/*
 * Builds the parameters of a generic query: a table, a page, equality conditions, sort entries and
 * a column list. addCond and addOrder copy the current entries of a SqlConds or SqlSorts, so
 * entries added to those objects afterwards are not part of the query. toJsonString collects
 * everything into one map and serializes it through JsonUtil.
 */
package com.valritia.productions.gardenworld.mcheck.common;

import com.valritia.productions.gardenworld.mcheck.utils.JsonUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用查询（接口103）的参数：表、分页、条件、排序、字段
 */
public class SqlQuery {
	private String table;
	/**
	 * Pages count from 1, and this default is used when setPager is never called.
	 */
	private int pageIndex = 1;
	// 0表示不分页，取全部
	private int pageSize = 0;
	private List<Map<String, Object>> conds = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> sorts = new ArrayList<Map<String, Object>>();
	// 为空时取全部字段
	private String columns;

	/**
	 * 设置查询的表
	 * 
	 * @param table
	 */
	public void setTable(String table) {
		this.table = table;
	}

	/**
	 * 设置分页
	 * 
	 * @param index 页码，从1开始
	 * @param size 每页条数，0为全部
	 */
	public void setPager(int index, int size) {
		this.pageIndex = index;
		this.pageSize = size;
	}

	/**
	 * 增加查询条件，为空时不增加
	 * 
	 * @param sqlConds
	 */
	public void addCond(SqlConds sqlConds) {
		// A null argument is ignored, leaving the condition list unchanged.
		if (sqlConds != null) {
			conds.addAll(sqlConds.getConds());
		}
	}

	/**
	 * 增加排序，为空时不增加
	 * 
	 * @param sqlSorts
	 */
	public void addOrder(SqlSorts sqlSorts) {
		if (sqlSorts != null) {
			sorts.addAll(sqlSorts.getSorts());
		}
	}

	/**
	 * 增加返回的字段，多个字段以","分隔
	 * 
	 * @param column
	 */
	public void addColumn(String column) {
		if (column == null || column.length() == 0) {
			return;
		}
		// Example: addColumn("a") then addColumn("b") gives "a,b"; a null or empty column returns
		// early, so no stray comma is added.
		if (columns == null || columns.length() == 0) {
			columns = column;
		} else {
			columns = columns + "," + column;
		}
	}

	/**
	 * 输出Json字符串
	 * 
	 * @return
	 */
	public String toJsonString() {
		// Keys are inserted as table, pageIndex, pageSize, conds, sorts, columns, and
		// LinkedHashMap iterates them in that order; columns may still be null here.
		Map<String, Object> query = new LinkedHashMap<String, Object>();
		query.put("table", table);
		query.put("pageIndex", pageIndex);
		query.put("pageSize", pageSize);
		query.put("conds", conds);
		query.put("sorts", sorts);
		query.put("columns", columns);
		return JsonUtil.toJSONString(query);
	}
}
