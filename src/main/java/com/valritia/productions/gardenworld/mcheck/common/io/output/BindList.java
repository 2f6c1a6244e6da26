/*
 * A list of BindItem rows that may also hold plain map entries; get turns such an entry into a
 * BindItem the first time it is read.
 */
package com.valritia.productions.gardenworld.mcheck.common.io.output;

import com.valritia.productions.gardenworld.mcheck.common.io.StatusType;
import com.valritia.productions.gardenworld.mcheck.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Map;

public class BindList extends ArrayList<BindItem>{
	
	private static final long serialVersionUID = -5456308575485069130L;
	
	@Override
	public BindItem get(int index) {
		// Reading the element as a Map lets an entry that is a plain map, not a BindItem, be
		// handled instead of failing on a cast.
		Map<String,Object> map = (Map<String,Object>)super.get(index);
		BindItem retItem;
		if (map instanceof BindItem){
			retItem = (BindItem)map;
		}else{
			retItem = new BindItem();
			retItem.putAll(map);
			// The copy is marked Normal and stored back with set, so later gets return this same
			// object and its edits are tracked.
			retItem.setStatus(StatusType.Normal);
			set(index, retItem);
		}
		return retItem;
	}	
	
	public String toJsonString(){
		String jsonStr = JsonUtil.toJSONString(this);
		return jsonStr;
	}
	
}
