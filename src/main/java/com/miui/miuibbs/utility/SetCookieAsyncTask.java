package com.miui.miuibbs.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.miui.miuibbs.BbsAccountManager;

import java.util.Map;

/**
 * Puts the signed-in account's cookies into the web view cookie store for a url, so pages opened
 * there are signed in. Arguments: a Context and the url.
 */
public class SetCookieAsyncTask extends AsyncTask<Object, Void, Void> {

    @Override
    protected Void doInBackground(Object... params) {
        Context context = (Context) params[0];
        String url = (String) params[1];
        if (context == null || url == null) {
            return null;
        }
        Map<String, String> cookies = BbsAccountManager.getInstance(context).getAccountCookie();
        if (cookies != null) {
            CookieManager cookieManager = CookieManager.getInstance();
            for (Map.Entry<String, String> cookie : cookies.entrySet()) {
                cookieManager.setCookie(url, cookie.getKey() + "=" + cookie.getValue());
            }
            cookieManager.flush();
        }
        return null;
    }
}
