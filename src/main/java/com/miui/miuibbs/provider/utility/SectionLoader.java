/*
 * Fetches with the account cookie through the shared Volley queue and feeds the body into
 * RemoteLoader's cache and reload cycle. A successful response writes the cache and triggers a
 * reload that parses it with Gson. A failure also delivers an empty SectionInfo, so the caller
 * still gets a result.
 */
package com.miui.miuibbs.provider.utility;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.provider.SectionInfo;

/**
 * SectionLoader loads section info json from a url.
 */
public class SectionLoader extends RemoteLoader<String> {
    
    private String mUrl;
    private RequestQueue mQueue;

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

    public SectionLoader(Context context, String url) {
        super(context);
        mQueue = ((BbsApplication) context.getApplicationContext()).getQueue();
        mUrl = url;
    }

    @Override
    public void onRemoteLoad() {
        // Enqueuing happens on a new thread, so onRemoteLoad returns at once and the current load
        // parses the cache as it stands.
        new Thread() {
            @Override
            public void run() {
                mQueue.add(new CookieRequest(mUrl, BbsAccountManager.getInstance(getContext())
                        .getAccountCookie(), mResponseListener, mErrorListener));
            }
        }.start();
    }

    @Override
    protected Object parseContent(String content) {
        // An empty cache gives a null result without calling Gson.
        if (content == null) {
            return null;
        } else {
            return new Gson().fromJson(content, SectionInfo.class);
        }
    }

    @Override
    protected void onFailureResponse(Throwable throwable) {
        super.onFailureResponse(throwable);
        // A failed request still reaches onLoadFinished, as a result without a list.
        deliverResult(new SectionInfo());
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Only requests built after this call use the new URL; cached data is left as is.
     */
    public void setUrl(String url) {
        mUrl = url;
    }
}
