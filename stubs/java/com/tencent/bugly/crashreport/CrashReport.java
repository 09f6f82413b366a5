// Stand-in for the Tencent Bugly SDK's CrashReport: nothing is uploaded, reports are only logged locally.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i(TAG, "crash reporting stays local (app id " + appId + ")");
    }

    public static void postCatchedException(Throwable thr) {
        Log.w(TAG, "caught exception", thr);
    }
}
