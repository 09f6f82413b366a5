// Stand-in for the statistics SDK's URLStatsRecorder: records nothing.
package com.xiaomi.mistatistic.sdk;

public class URLStatsRecorder {
    public static void enableAutoRecord() {
    }
}
