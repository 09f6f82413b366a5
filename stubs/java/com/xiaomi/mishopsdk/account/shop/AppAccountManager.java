// Stand-in for the shop SDK's AppAccountManager: the host-account hooks the app implements.
package com.xiaomi.mishopsdk.account.shop;

import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class AppAccountManager {
    protected final Context mContext;

    public AppAccountManager(Context context) {
        mContext = context;
    }

    public abstract boolean hostAccountHasLogin();

    public abstract void gotoLocalLoginUI(Activity activity, AccountManagerCallback<Bundle> callback);
}
