/*
 * Holds this package's application context; setGlobalContext rejects null and keeps the
 * application context of the one passed, and getGlobalContext returns null until it is set.
 */
package com.xiaomi.passport.appwhitelist;

import android.content.Context;

public class GlobalSetting {

    private static Context globalContext = null;

    static void setGlobalContext(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("globalContext == null");
        }
        globalContext = context.getApplicationContext();
    }

    public static Context getGlobalContext() {
        return globalContext;
    }

}
