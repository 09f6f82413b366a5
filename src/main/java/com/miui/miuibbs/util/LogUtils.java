/*
 * Sends one error line to the crash-reporting log, built from whichever of API path, params,
 * cookie names and response are non-null, each labelled and comma-separated.
 */
package com.miui.miuibbs.util;

import com.tencent.bugly.crashreport.BuglyLog;

import java.util.Map;

public class LogUtils {
    public static void errorReport(String tag, String path, Map params, Map cookies, String response) {
        StringBuilder builder = new StringBuilder();
        if (path != null) {
            builder.append(String.format("API:%s , ", path));
        }
        if (params != null) {
            builder.append(String.format("params:%s , ", params.toString()));
        }
        if (cookies != null) {
            // only cookie names are reported, values may hold session tokens
            builder.append(String.format("cookies:%s , ", cookies.keySet().toString()));
        }
        if (response != null) {
            builder.append(String.format("Response:%s", response));
        }
        // With every part null the message is empty but is still logged under tag.
        BuglyLog.e(tag, builder.toString());
    }
}
