package com.valritia.productions.gardenworld.mcheck.common;

import com.valritia.productions.gardenworld.mcheck.common.io.StatusType;
import com.valritia.productions.gardenworld.mcheck.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 子对象集合
 */
public class BindList extends ArrayList<BindItem> {
	private static final long serialVersionUID = -5456308575485069130L;

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.ArrayList#get(int)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public BindItem get(int index) {
		// Elements may be plain maps, for example after JSON deserialization, even though the
		// declared type is BindItem.
		Map<String, Object> map = (Map<String, Object>) super.get(index);
		BindItem item;

		if (map instanceof BindItem) {
			item = (BindItem) map;
		} else {
			// Plain maps are wrapped in a Normal copy that takes their place, so changes to the
			// returned item reach the list.
			item = new BindItem();

			item.putAll(map);
			item.setStatus(StatusType.Normal);
			set(index, item);
		}

		return item;
	}

	/**
	 * 输出Json字符串
	 * 
	 * @return
	 */
	public String toJsonString() {
		return JsonUtil.toJSONString(this);
	}

	/**
	 * 输出Json字符串，供按Json解析的调用方使用
	 */
	@Override
	public String toString() {
		return toJsonString();
	}
}
