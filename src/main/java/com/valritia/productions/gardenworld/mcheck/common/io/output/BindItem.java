/*
 * A string-keyed map that carries a change status: it starts as Normal and moves to Modify on the
 * first put or remove, so callers can tell untouched rows from edited ones. The JSON constructor
 * assigns Normal after putAll, so entries loaded from JSON never count as an edit.
 */
package com.valritia.productions.gardenworld.mcheck.common.io.output;

import com.valritia.productions.gardenworld.mcheck.common.io.StatusType;
import com.valritia.productions.gardenworld.mcheck.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class BindItem extends HashMap<String,Object>{
	
	private static final long serialVersionUID = -944741892674060700L;
	
	private StatusType status;
	
	public BindItem(){
		super();
		this.status = StatusType.Normal;
	}

	public BindItem(String jsonStr){
		super();
		Map map = JsonUtil.parseObject(jsonStr, Map.class);
		this.putAll(map);
		this.status = StatusType.Normal;
	}
	
	public StatusType getStatus(){
		return this.status;
	}
	public void setStatus(StatusType value){
		this.status = value;
	}
	
	@Override
	public Object put(String key, Object value) {
		// Only Normal turns into Modify; any other status, such as one given through setStatus, is
		// left as it is.
		if (status == StatusType.Normal){
			status = StatusType.Modify;
		}
		return super.put(key, value);
	}
	
	@Override
	public Object remove(Object key) {
		if (status == StatusType.Normal){
			status = StatusType.Modify;
		}
		return super.remove(key);
	}	
	
	public String toJsonString(){
		return JsonUtil.toJSONString(this);
	}
}
