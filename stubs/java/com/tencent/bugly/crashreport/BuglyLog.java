// Stand-in for the Tencent Bugly SDK's BuglyLog: writes to the local log only.
package com.tencent.bugly.crashreport;

import android.util.Log;

public class BuglyLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
