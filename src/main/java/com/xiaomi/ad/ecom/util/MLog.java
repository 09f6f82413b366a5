package com.xiaomi.ad.ecom.util;

import android.util.Log;

/**
 * Log wrapper of the ecom module. Debug lines are written only after setDebugOn; info, warnings
 * and errors are always written.
 */
public class MLog {
    private static final String TAG_PREFIX = "AdEcom-";

    private static boolean sDebugOn = false;

    public static void setDebugOn() {
        sDebugOn = true;
    }

    public static void d(String tag, String msg) {
        if (sDebugOn) {
            Log.d(TAG_PREFIX + tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(TAG_PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(TAG_PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG_PREFIX + tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(TAG_PREFIX + tag, msg, t);
    }
}
