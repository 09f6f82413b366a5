package com.miui.miuibbs.util;

import android.content.Context;

import com.miui.miuibbs.utility.Util;

/**
 * Network state.
 */
public class NetWorkUtils {

    /**
     * True when an active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        return context != null && Util.isNetworkConnected(context);
    }
}
