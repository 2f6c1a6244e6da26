/*
 * Offers an emptiness check that treats null and zero-length strings the same.
 */
package com.valritia.productions.gardenworld.mcheck.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * null 或长度为0时为空（不去空格）
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
