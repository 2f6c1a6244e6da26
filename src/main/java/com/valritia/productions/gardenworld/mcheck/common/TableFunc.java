package com.valritia.productions.gardenworld.mcheck.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 表标识对应的功能id，保存数据时作为F_ID传给服务端
 */
public class TableFunc {
	private static final Map<String, String> funcs = new HashMap<String, String>();

	static {
		// 晨检体温
		funcs.put("ChildTemperature", "1201");
	}

	/**
	 * 取表标识对应的功能id，未登记的表返回表标识本身
	 * 
	 * @param flag 表标识
	 * @return
	 */
	public static String get(String flag) {
		String fid = funcs.get(flag);
		return fid != null ? fid : flag;
	}
}
