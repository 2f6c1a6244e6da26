/*
 * Thin wrappers that pass JSON parsing and serialization to fastjson's JSON class, with no error
 * handling of their own.
 */
package com.valritia.productions.gardenworld.mcheck.utils;

import com.alibaba.fastjson.JSON;

/**
 * Json转换工具
 */
public class JsonUtil {

	public static <T> T parseObject(String text, Class<T> clazz) {
		return JSON.parseObject(text, clazz);
	}

	public static String toJSONString(Object object) {
		return JSON.toJSONString(object);
	}
}
