/*
 * Asks the system bug-report component to dump logs. Below Android 8.0 it does this with a
 * secret-code broadcast that carries the given code. From 8.0 on it sends a fixed action to one
 * named package.
 */
package com.miui.miuibbs.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class FeedbackBroadcastUtil {

    public static final String ACTION_DUMPLOG = "com.miui.bugreport.service.action.DUMPLOG";

    @TargetApi(26)
    public static void handleSecretCode(Context context, String pwd) {
        // Before API 26 the code reaches receivers through the telephony SECRET_CODE action, with
        // the code as the host of an android_secret_code URI.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            Intent tIntent = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://" + pwd));
            tIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.sendBroadcast(tIntent);
        } else {
            // On API 26 and later pwd is not used. setPackage makes the broadcast explicit, since
            // Android 8.0 does not deliver most implicit broadcasts to manifest-declared
            // receivers.
            Intent tIntent = new Intent(ACTION_DUMPLOG);
            tIntent.setPackage("com.miui.bugreport");
            tIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.sendBroadcast(tIntent);
        }
    }
}
