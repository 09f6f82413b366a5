/*
 * Shared base for loaders that fetch a URL with the account cookie through the application's
 * Volley queue and hand the string body to RemoteLoader's cache and reload flow. Subclasses supply
 * parseContent, optionally through fromJson. They may set mRequestTag before a fetch so that
 * onDestroy can cancel queued requests by that tag. The nested ErrorCallback lets subclasses pass
 * on error descriptions from the server.
 */
package com.miui.miuibbs.provider.utility;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.BbsApplication;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

public abstract class SoapLoader extends RemoteLoader<String> {

    private final RequestQueue mQueue;
    private String mUrl;
    protected WeakReference<ErrorCallback> mErrorCallbackWeakRef;
    /**
     * Read on the request thread each time a request is built; while it is null, requests go
     * untagged and onDestroy cancels nothing.
     */
    protected String mRequestTag;
    
    private Response.Listener<String> mResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            onSuccessResponse(response);
        }
    };
    
    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            onFailureResponse(error);
        }
    };
    
    public SoapLoader(Context context, String url) {
        super(context);
        mQueue = ((BbsApplication) context.getApplicationContext()).getQueue();
        mUrl = url;
    }
    
    @Override
    public void onRemoteLoad() {
        new Thread() {
            @Override
            public void run() {
                // The cookie is read per request, so a change of account applies from the next
                // fetch.
                CookieRequest request = new CookieRequest(mUrl, BbsAccountManager.getInstance(getContext())
                        .getAccountCookie(), mResponseListener, mErrorListener);
                if (mRequestTag != null) {
                    request.setTag(mRequestTag);
                }
                mQueue.add(request);
            }
        }.start();
    }

    /**
     * Affects only requests built after this call, since each request reads mUrl when its thread
     * runs.
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Cancels the requests queued under this loader's tag.
     */
    public void onDestroy() {
        if (mRequestTag != null) {
            mQueue.cancelAll(mRequestTag);
        }
    }

    /**
     * Reads the cached body as the given type with Gson; a null body, or one Gson cannot parse,
     * gives null.
     */
    protected static Object fromJson(String content, Type type) {
        if (content == null) {
            return null;
        }
        try {
            return new Gson().fromJson(content, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    public interface ErrorCallback {
        public void onErrorCallback(String desc);
    }
}
