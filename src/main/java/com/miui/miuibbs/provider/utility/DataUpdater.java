/*
 * Fetches a URL as a string through the application's shared Volley queue, lets a subclass write
 * the body into a cache file, then tells registered content observers that the cache changed.
 * remoteLoad builds the request with an inner success listener and this object as its error
 * listener. Observers hear of a change only if they are registered when the response arrives. A
 * failed cache write is only printed, and observers are not notified in that case.
 */
package com.miui.miuibbs.provider.utility;

import android.content.Context;
import android.database.ContentObservable;
import android.database.ContentObserver;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;
import com.miui.miuibbs.util.UiUtil;

import java.io.File;
import java.io.IOException;

public abstract class DataUpdater implements Response.ErrorListener {

    /**
     * append is the flag given to remoteLoad, passed through unchanged for each response.
     */
    protected abstract void updateCache(File cacheFile, String data, boolean append) throws IOException;
    
    final File mCache;
    
    private final Context mContext;
    private final RequestQueue mQueue;
    private final ContentObservable mContentObservable = new ContentObservable();
    
    public DataUpdater(Context context, File cache) {
        mContext = context;
        mQueue = ((BbsApplication) context.getApplicationContext()).getQueue();
        mCache = cache;
    }

    public void remoteLoad(String url, final boolean append) {
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    updateCache(mCache, response, append);
                    // Reached only when updateCache returns without throwing; false and null tell
                    // observers the change is not self-caused and carries no URI.
                    mContentObservable.dispatchChange(false, null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, this);
        mQueue.add(request);
    }
    
    public void registerContentObserver(ContentObserver observer) {
        mContentObservable.registerObserver(observer);
    }
    
    public void unregisterContentObserver(ContentObserver observer) {
        mContentObservable.unregisterObserver(observer);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        // Only a missing connection shows a toast; every other error is just printed.
        if (error instanceof NoConnectionError) {
            UiUtil.showToast(mContext, R.string.error_no_connection);
        }
    }
}
