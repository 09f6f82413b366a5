package com.xiaomi.mishopsdk.account.shop;

import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * The host app's account hooks for the shop: whether the host is signed in, and how it signs in.
 */
public abstract class AppAccountManager {
    protected final Context mContext;

    public AppAccountManager(Context context) {
        mContext = context;
    }

    public abstract boolean hostAccountHasLogin();

    public abstract void gotoLocalLoginUI(Activity activity, AccountManagerCallback<Bundle> callback);
}
