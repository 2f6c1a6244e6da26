/*
 * Wraps Android logging behind one static switch, enableDefaultLog, which is off by default. Each
 * method turns a null message into an empty string and passes it to the matching Log call while
 * the switch is on. While it is off, the method logs nothing and returns -1.
 */
package com.valritia.productions.gardenworld.mcheck.log.utils;

import android.util.Log;

public class LogHelper {
    private static final int RETURN_NOLOG = -1;
    public static  boolean enableDefaultLog = false;

    public static int i(String tag, String msg) {
        if(msg == null) msg = "";
        return enableDefaultLog ? Log.i(tag,msg) : RETURN_NOLOG;
    }

    public static int d(String tag, String msg) {
        if(msg == null) msg = "";
        return enableDefaultLog ? Log.d(tag,msg) : RETURN_NOLOG;
    }

    public static int e(String tag, String msg) {
        if(msg == null) msg = "";
        return enableDefaultLog ? Log.e(tag,msg) : RETURN_NOLOG;
    }

    public static int w(String tag, String msg) {
        if(msg == null) msg = "";
        return enableDefaultLog ? Log.w(tag,msg) : RETURN_NOLOG;
    }
}
