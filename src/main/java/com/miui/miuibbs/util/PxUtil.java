/*
 * Reads screen size from display metrics and converts between px, dp and sp. Conversions add 0.5
 * before the int cast to round to the nearest whole pixel.
 */
package com.miui.miuibbs.util;

import android.content.Context;

import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;

public class PxUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isNeedUseSmallResource() {
        // Uses the application context; widths of 720 px or less count as small, for example 720
        // is small and 1080 is not.
        return PxUtil.getScreenWidth(BbsApplication.getContext()) <= 720;
    }

    public static int getEditTextMaxWidth(Context context) {
        // Screen width minus a padding on each side, for example 1080 − 2×48 = 984 px.
        return getScreenWidth(context) - 2 * context.getResources().getDimensionPixelOffset(R.dimen.message_input_area_padding_vertical);
    }

    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example, 100 px at density 3.0 gives 33.33 + 0.5, cast to 33.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28. For negative inputs the cast
        // truncates toward zero, so −30 px plus 0.5 becomes −29.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Uses scaledDensity, which includes the user's font scale, so the sp results change with
        // the system text size.
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

}
