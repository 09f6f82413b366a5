// Stand-in for the analytics SDK's Analytics: hands out trackers that send nothing.
package com.xiaomi.analytics;

import android.content.Context;

public class Analytics {
    private static Analytics sInstance;

    public static synchronized Analytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Analytics();
        }
        return sInstance;
    }

    public void setDebugOn(boolean debugOn) {
    }

    public Tracker getTracker(String configKey) {
        return new Tracker();
    }
}
