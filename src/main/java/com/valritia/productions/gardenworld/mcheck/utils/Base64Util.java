/*
 * Converts text to Base64 through its UTF-8 bytes and back; encoding uses NO_WRAP, so the result
 * is a single line with no line breaks.
 */
package com.valritia.productions.gardenworld.mcheck.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * UTF-8文本的Base64编码与解码
 */
public class Base64Util {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	public static String encode(String text) {
		return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
	}

	public static String decode(String text) {
		return new String(Base64.decode(text, Base64.DEFAULT), UTF_8);
	}
}
