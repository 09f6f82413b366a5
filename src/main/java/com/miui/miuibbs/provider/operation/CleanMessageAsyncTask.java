/*
 * Deletes stored messages on a background thread: it takes a Context as the first parameter, calls
 * delete through its ContentResolver on the three provider URIs in turn with no selection, and
 * returns null.
 */
package com.miui.miuibbs.provider.operation;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.miui.miuibbs.provider.BbsProvider;

public class CleanMessageAsyncTask extends AsyncTask<Object, Void, Object> {

    @Override
    protected Object doInBackground(Object... params) {
        // If the first argument is not a Context, this throws ClassCastException.
        ContentResolver cr = ((Context) params[0]).getContentResolver();
        cr.delete(BbsProvider.sPCUri, null, null);
        cr.delete(BbsProvider.sPMUri, null, null);
        cr.delete(BbsProvider.sNotifyUri, null, null);
        return null;
    }

}
