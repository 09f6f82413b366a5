package com.miui.miuibbs.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.miui.miuibbs.BbsAccountManager;

/**
 * Reads the signed-in account's cookies (a Map<String, String>, or null when signed out) off the
 * main thread; subclasses take them in onPostExecute.
 */
public class LoadCookieAsyncTask extends AsyncTask<Context, Void, Object> {

    @Override
    protected Object doInBackground(Context... contexts) {
        return BbsAccountManager.getInstance(contexts[0]).getAccountCookie();
    }
}
