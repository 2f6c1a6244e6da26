/*
 * Collects sort entries, each an ordered map with the keys field and order, in the order they are
 * added; SqlQuery.addOrder copies the list into the query.
 */
package com.valritia.productions.gardenworld.mcheck.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 排序集合，按加入的先后排序
 */
public class SqlSorts {
	private List<Map<String, Object>> sorts = new ArrayList<Map<String, Object>>();

	/**
	 * 按字段升序
	 * 
	 * @param field 字段名
	 */
	public void addAsc(String field) {
		add(field, "asc");
	}

	/**
	 * 按字段排序，order为"desc"（不分大小写）时降序，其余升序
	 * 
	 * @param field 字段名
	 * @param order 排序方式
	 */
	public void add(String field, String order) {
		Map<String, Object> sort = new LinkedHashMap<String, Object>();
		sort.put("field", field);
		// The order string is stored exactly as given; nothing here checks or normalizes it.
		sort.put("order", order);
		sorts.add(sort);
	}

	List<Map<String, Object>> getSorts() {
		return sorts;
	}
}
