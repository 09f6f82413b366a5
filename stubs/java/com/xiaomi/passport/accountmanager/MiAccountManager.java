// Stand-in for the account SDK's MiAccountManager: "com.xiaomi" accounts kept in Android's AccountManager.
package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

public class MiAccountManager {
    private static final String XIAOMI_ACCOUNT_TYPE = "com.xiaomi";

    private static MiAccountManager sInstance;

    private final AccountManager mAccountManager;
    private boolean mUseSystem;

    private MiAccountManager(Context context) {
        mAccountManager = AccountManager.get(context.getApplicationContext());
    }

    public static synchronized MiAccountManager get(Context context) {
        if (sInstance == null) {
            sInstance = new MiAccountManager(context);
        }
        return sInstance;
    }

    /** This stand-in has no system account service: accounts live in the app's AccountManager. */
    public boolean canUseSystem() {
        return false;
    }

    public boolean isUseSystem() {
        return mUseSystem;
    }

    public void setUseSystem() {
        mUseSystem = true;
    }

    public void setUseLocal() {
        mUseSystem = false;
    }

    public Account getXiaomiAccount() {
        Account[] accounts = mAccountManager.getAccountsByType(XIAOMI_ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    public AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
            String[] requiredFeatures, Bundle addAccountOptions, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        return mAccountManager.addAccount(accountType, authTokenType, requiredFeatures,
                addAccountOptions, activity, callback, handler);
    }

    @SuppressWarnings("deprecation")
    public AccountManagerFuture<Boolean> removeXiaomiAccount(AccountManagerCallback<Boolean> callback,
            Handler handler) {
        Account account = getXiaomiAccount();
        return account == null ? null : mAccountManager.removeAccount(account, callback, handler);
    }

    public String getUserData(Account account, String key) {
        return mAccountManager.getUserData(account, key);
    }

    @SuppressWarnings("deprecation")
    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType,
            Bundle options, boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback,
            Handler handler) {
        return mAccountManager.getAuthToken(account, authTokenType, options, notifyAuthFailure,
                callback, handler);
    }
}
