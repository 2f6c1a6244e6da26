/*
 * Reads and writes String and boolean settings in one private preferences file; the overload is
 * chosen by the type of the value or default argument.
 */
package com.valritia.productions.gardenworld.mcheck.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置存取（一个配置文件）
 */
public class SharedPreferencesUtil {

	private static final String PREFERENCES_NAME = "gw_mcheck_pad";

	private SharedPreferences preferences;

	public SharedPreferencesUtil(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public String getValue(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void setValue(String key, String value) {
		// commit writes to disk synchronously and blocks until done, so each setter call is a
		// separate write; storing several values means several writes.
		preferences.edit().putString(key, value).commit();
	}

	public boolean getValue(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void setValue(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
