package com.miui.miuibbs.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

/**
 * Helpers that differ by platform version.
 */
public class CompatUtils {

    /**
     * The activity a view lives in, unwrapping context wrappers; null when there is none.
     */
    public static Activity getActivity(View view) {
        if (view == null) {
            return null;
        }
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * A white navigation bar with dark buttons where the platform allows it (API 26 and up).
     */
    public static void initNavigationStyle(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            Window window = activity.getWindow();
            window.setNavigationBarColor(Color.WHITE);
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return android.os.Build.VERSION.SDK_INT >= 17 && activity.isDestroyed();
    }
}
