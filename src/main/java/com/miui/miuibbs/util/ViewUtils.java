package com.miui.miuibbs.util;

import android.content.Context;

/**
 * View measurements.
 */
public class ViewUtils {

    /**
     * Height of the system status bar in pixels, 0 when the system does not say.
     */
    public static int getStatusHeight(Context context) {
        return UiUtil.getStatusBarHeight(context);
    }
}
