/*
 * A HashMap of string keys to values that also tracks whether it has been changed. New items and
 * items built from JSON start as Normal, the first put or remove moves a Normal item to Modify,
 * and any other status set through setStatus is left as it is by later edits. toJsonString
 * serializes the entries.
 */
package com.valritia.productions.gardenworld.mcheck.common;

import com.valritia.productions.gardenworld.mcheck.common.io.StatusType;
import com.valritia.productions.gardenworld.mcheck.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 可为对象绑定数据的子对象
 */
public class BindItem extends HashMap<String, Object> {
	private static final long serialVersionUID = -944741892674060700L;

	private StatusType status;

	public BindItem() {
		this.status = StatusType.Normal;
	}

	public BindItem(String jsonStr) {
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) JsonUtil.parseObject(jsonStr, Map.class);

		// status is set to Normal after the copy, so the loaded entries never count as a change.
		this.putAll(map);

		this.status = StatusType.Normal;
	}

	/**
	 * 获取数据改变类型
	 * 
	 * @return
	 */
	public StatusType getStatus() {
		return status;
	}

	/**
	 * 设置数据改变类型
	 * 
	 * @param value
	 */
	public void setStatus(StatusType value) {
		this.status = value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.HashMap#put(java.lang.Object, java.lang.Object)
	 */
	@Override
	public Object put(String key, Object value) {
		// Only Normal is promoted; a status the caller set explicitly survives later edits.
		if (this.status == StatusType.Normal) {
			this.status = StatusType.Modify;
		}

		return super.put(key, value);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.HashMap#remove(java.lang.Object)
	 */
	@Override
	public Object remove(Object key) {
		if (this.status == StatusType.Normal) {
			this.status = StatusType.Modify;
		}

		return super.remove(key);
	}

	/**
	 * 输出Json字符串
	 * 
	 * @return
	 */
	public String toJsonString() {
		return JsonUtil.toJSONString(this);
	}
}
