// Stand-in for the shop SDK's ShopApp: keeps the host's account manager; no shop service behind it.
package com.xiaomi.mishopsdk;

import android.app.Application;

import com.xiaomi.mishopsdk.account.shop.AppAccountManager;

public class ShopApp {
    private static ShopApp sInstance;

    private AppAccountManager mAccountManager;

    public static synchronized ShopApp getInstance() {
        if (sInstance == null) {
            sInstance = new ShopApp();
        }
        return sInstance;
    }

    public void onInit(Application application, boolean collectSensitiveData, AppAccountManager accountManager) {
        mAccountManager = accountManager;
    }
}
