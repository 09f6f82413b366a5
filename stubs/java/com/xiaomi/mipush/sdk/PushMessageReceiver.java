// Stand-in for the push SDK's PushMessageReceiver: hands the MiPushMessage extra of a broadcast to the
// callback named by the event extra (pass-through, arrived, or clicked when the extra is absent).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String EXTRA_MESSAGE = "mipush_message";
    public static final String EXTRA_EVENT = "mipush_event";
    public static final String EVENT_PASS_THROUGH = "pass_through";
    public static final String EVENT_ARRIVED = "arrived";
    public static final String EVENT_CLICKED = "clicked";

    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(EXTRA_MESSAGE);
        if (message == null) {
            return;
        }
        String event = intent.getStringExtra(EXTRA_EVENT);
        if (EVENT_PASS_THROUGH.equals(event)) {
            onReceivePassThroughMessage(context, message);
        } else if (EVENT_ARRIVED.equals(event)) {
            onNotificationMessageArrived(context, message);
        } else {
            onNotificationMessageClicked(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }
}
