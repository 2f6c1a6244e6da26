package com.valritia.productions.gardenworld.mcheck.common;

/**
 * 表标识对应的功能id，保存数据时作为F_ID传给服务端
 */
public class TableFunc {

	/**
	 * 取表标识对应的功能id：服务端按表标识登记功能，功能id即表标识
	 * 
	 * @param flag 表标识
	 * @return
	 */
	public static String get(String flag) {
		return flag;
	}
}
