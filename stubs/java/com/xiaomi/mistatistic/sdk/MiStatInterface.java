// Stand-in for the statistics SDK's MiStatInterface: records nothing and sends nothing.
package com.xiaomi.mistatistic.sdk;

import android.content.Context;

import java.util.Map;

public class MiStatInterface {
    public static void initialize(Context context, String appId, String appKey, String channel) {
    }

    public static void setUploadPolicy(int policy, long interval) {
    }

    public static void enableLog() {
    }

    /**
     * No uncaught-exception handler is installed here, so crashes go to whatever handler was
     * already set, unlike the statistics SDK.
     */
    public static void enableExceptionCatcher(boolean enable) {
    }

    public static void recordPageStart(Context context, String pageName) {
    }

    public static void recordPageEnd() {
    }

    public static void recordCountEvent(String category, String key) {
    }

    public static void recordCountEvent(String category, String key, Map<String, String> params) {
    }

    public static void recordCountEventAnonymous(String category, String key) {
    }

    public static void recordCountEventAnonymous(String category, String key, Map<String, String> params) {
    }

    public static void recordCalculateEvent(String category, String key, long value) {
    }

    public static void recordCalculateEvent(String category, String key, long value, Map<String, String> params) {
    }

    public static void recordCalculateEventAnonymous(String category, String key, long value) {
    }

    public static void recordCalculateEventAnonymous(String category, String key, long value, Map<String, String> params) {
    }

    public static void recordStringPropertyEvent(String category, String key, String value) {
    }

    public static void recordStringPropertyEventAnonymous(String category, String key, String value) {
    }

    public static void recordNumericPropertyEvent(String category, String key, long value) {
    }

    public static void recordNumericPropertyEventAnonymous(String category, String key, long value) {
    }
}
