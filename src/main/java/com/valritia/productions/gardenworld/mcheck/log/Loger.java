/*
 * Logs a message at info level under one fixed tag, and also passes it to LogHelper when
 * Constants.DEBUG is set.
 */
package com.valritia.productions.gardenworld.mcheck.log;

import android.util.Log;

import com.valritia.productions.gardenworld.mcheck.log.utils.Constants;
import com.valritia.productions.gardenworld.mcheck.log.utils.LogHelper;

/**
 * 简单日志输出
 */
public class Loger {

    private static final String TAG = "Loger";

    public static void print(String msg) {
        // A null message is replaced with an empty string before either log call receives it.
        if (msg == null) msg = "";
        Log.i(TAG, msg);
        // 调试时也交给LogHelper
        if (Constants.DEBUG) {
            LogHelper.d(TAG, msg);
        }
    }
}
