// Stand-in for the push SDK's MiPushClient: registers nothing and sends nothing.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    /**
     * No registration result ever reaches the app's receiver, unlike the push SDK.
     */
    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
    }

    public static void unsetUserAccount(Context context, String userAccount, String category) {
    }

    public static void subscribe(Context context, String topic, String category) {
    }

    public static void unsubscribe(Context context, String topic, String category) {
    }

    public static void setAcceptTime(Context context, int startHour, int startMin, int endHour,
            int endMin, String category) {
    }

    public static void clearNotification(Context context, int notifyId) {
    }
}
