/*
 * Static helpers shared across screens: toasts that can be raised from any thread, Map lookups
 * that tolerate null, a one-second click debounce, dp-to-pixel rounding and full image URLs built
 * from relative paths. The debounce keeps its last accepted time in one static field, so every
 * caller in the process shares it, not each button.
 */
package com.valritia.productions.gardenworld.mcheck.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.valritia.productions.gardenworld.mcheck.BaseApplication;
import com.valritia.productions.gardenworld.mcheck.config.PssUrlConstants;

import java.util.Map;

/**
 * 常用工具：提示、取值、防重复点击、尺寸换算
 */
public class CommonTools {

	/** 上一次点击的时间（开机后毫秒数） */
	private static long lastClickTime;

	public static void showShortToast(String message) {
		showToast(message, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(String message) {
		showToast(message, Toast.LENGTH_LONG);
	}

	/**
	 * Toasts need the main thread; a call from a worker thread (AsyncTask, web service callback)
	 * is posted to the main looper, a call on the main thread shows at once.
	 */
	private static void showToast(final String message, final int duration) {
		// The application instance is the context, so callers with no Activity at hand can still
		// show a toast.
		final BaseApplication app = BaseApplication.getInstance();
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(app, message, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(app, message, duration).show();
				}
			});
		}
	}

	/**
	 * 取Map中的字符串值，没有或为null时返回""
	 */
	public static String getStringByMap(Map<String, ?> map, String key) {
		if (map == null) {
			return "";
		}
		Object value = map.get(key);
		// A value that is not a String is turned into text with toString; for example, an Integer
		// 3 gives "3".
		return value == null ? "" : value.toString();
	}

	/**
	 * 防止快速重复点击：距上一次调用不到1秒时返回true
	 */
	public static boolean isFastDoubleClick(Context context) {
		long time = SystemClock.uptimeMillis();
		long timeD = time - lastClickTime;
		// uptimeMillis does not jump when the wall clock is changed. Example: calls at 5000 and
		// 5600 ms give a timeD of 600, so the second call returns true and lastClickTime stays
		// 5000; a call at 6100 gives 1100 and is accepted. A timeD of 0 (same millisecond) is not
		// a double click.
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 孩子头像的完整地址：相对路径加上图片服务器地址
	 */
	public static String getImageUri(String path) {
		// This is plain concatenation with no separator inserted; a null path gives DOWNLOAD_IMG
		// followed by the text "null".
		return PssUrlConstants.DOWNLOAD_IMG + path;
	}
}
