// Stand-in for the SwipeBackHelper library's SwipeBackHelper: keeps one page object per activity, swiping back is not done.
package com.jude.swipbackhelper;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

public class SwipeBackHelper {
    private static final Map<Activity, SwipeBackPage> sPages = new WeakHashMap<Activity, SwipeBackPage>();

    public static void onCreate(Activity activity) {
        if (!sPages.containsKey(activity)) {
            sPages.put(activity, new SwipeBackPage());
        }
    }

    /**
     * Does nothing here, unlike the library, which readies the page's swipe layout at this call.
     */
    public static void onPostCreate(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
        sPages.remove(activity);
    }

    public static SwipeBackPage getCurrentPage(Activity activity) {
        SwipeBackPage page = sPages.get(activity);
        if (page == null) {
            throw new IllegalStateException("SwipeBackHelper.onCreate(activity) must be called first");
        }
        return page;
    }
}
