// Stand-in for the account SDK's XMPassportSettings: keeps the application context.
package com.xiaomi.accountsdk.account;

import android.app.Application;
import android.content.Context;

public class XMPassportSettings {
    private static Context sApplicationContext;

    public static void ensureApplicationContext(Application application) {
        if (sApplicationContext == null && application != null) {
            sApplicationContext = application.getApplicationContext();
        }
    }
}
