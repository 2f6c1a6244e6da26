/*
 * Shows a short Toast from any thread by running it on the main looper.
 */
package com.valritia.productions.gardenworld.mcheck.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast工具，可在任意线程调用
 */
public class ToastUtil {

	/**
	 * 短时间显示Toast；不在主线程时转到主线程显示
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showShortToast(final Context context, final String msg) {
		// On the main thread the toast is shown at once; from any other thread it is posted to the
		// main looper and appears after the main thread's current work.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
