package com.miui.miuibbs.base.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * The forum's own event bus, kept apart from EventBus.getDefault() so its events reach only the
 * app's subscribers.
 */
public class BBSEventBus extends EventBus {
    private static volatile BBSEventBus sDefaultInstance;

    public static BBSEventBus getDefault() {
        if (sDefaultInstance == null) {
            synchronized (BBSEventBus.class) {
                if (sDefaultInstance == null) {
                    sDefaultInstance = new BBSEventBus();
                }
            }
        }
        return sDefaultInstance;
    }
}
