/*
 * WebViewClient that answers a page's auto-login request from the device's accounts.
 * onReceivedLoginRequest picks an account of the requested type and writes its name as the
 * userName cookie for HOST_IN_USE. It then asks AccountManager for a "weblogin:" token with this
 * object as the callback. run loads the returned token as a URL in the WebView held by ref.
 */
package com.xiaomi.ad.ecom;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.xiaomi.ad.ecom.util.MLog;

import java.lang.ref.WeakReference;

public class HybridWebViewClient extends WebViewClient implements AccountManagerCallback<Bundle> {
    private static final String TAG = "HybridWebViewClient";

    /**
     * Weak, so a pending token request does not keep the WebView alive. Each login request
     * replaces it, so run loads into the most recent view.
     */
    private WeakReference<WebView> ref;

    @Override
    public void onReceivedLoginRequest(final WebView view, String realm, String account, String args) {
        final AccountManager accountManager = AccountManager.get(view.getContext());
        final Account[] accounts = accountManager.getAccountsByType(realm);
        final Account acc = findAccountByName(accounts, account);
        // The cookie is written before the null check, so with no account it becomes "userName="
        // with an empty value.
        setUsernameCookie(acc);
        try {
            if (acc != null) {
                ref = new WeakReference<WebView>(view);
                // A null handler makes AccountManager deliver run on the main thread.
                accountManager.getAuthToken(acc, "weblogin:" + args, null, null, this, null);
            } else {
                Toast.makeText(view.getContext(), "onReceivedLoginRequest fail", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            MLog.e(TAG, "onReceivedLoginRequest failed ", e);
        }
    }

    private Account findAccountByName(Account[] accounts, String name) {
        if (accounts != null && accounts.length > 0) {
            for (Account account : accounts) {
                if (account.name.equals(name)) {
                    return account;
                }
            }

            // Falls back to the first account when no name matches, including when name is null; a
            // null or empty array gives null.
            return accounts[0];
        }
        return null;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        try {
            // getResult throws if the request failed or was cancelled, and the catch below logs
            // that.
            String authToken = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
            WebView view = null;
            if (ref != null) {
                view = ref.get();
            }
            // the web login token is a url to load in the view
            if (authToken != null && view != null) {
                view.loadUrl(authToken);
            }
        } catch (Exception e) {
            MLog.e(TAG, "HybridWebViewClient run failed ", e);
        }

    }

    private void setUsernameCookie(Account acc) {
        String xiaomiId = "";
        if (acc != null && acc.name != null) {
            xiaomiId = acc.name;
        }
        String cookie = Common.COOKIE_NAME_XIAOMIID + "=" + xiaomiId;
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The cookie is bound to HOST_IN_USE's URL, and acceptance is turned on first.
        cookieManager.setCookie(Common.HOST_IN_USE, cookie);
    }
}
