/*
 * Fetches the medal wall from the server and hands the parsed result to a registered callback.
 * ensureCookie is the entry point: the first time, it loads the account cookie on a background
 * thread and caches it, then calls sendRequest. sendRequest queues a request carrying that cookie
 * on the application's shared Volley queue. The response body is parsed with Gson into a MedalWall
 * and delivered through onResponseSuccess, while an empty body, a JSON syntax error or a network
 * error goes to onResponseFail. The callback must be set before ensureCookie runs.
 */
package com.miui.miuibbs.business.circle.medalwall;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.util.LogUtils;
import com.miui.miuibbs.util.UriUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

public class MedalWallRequest {

    public static final String TAG = MedalWallRequest.class.getSimpleName();

    private Context mContext;

    private RequestQueue mQueue;

    private Map<String, String> mCookie;

    private ResponseCallback mResponseCallback;

    private AsyncTask<Object, Void, Object> mGetCookieTask;

    public interface ResponseCallback {

        void onResponseSuccess(MedalWall medalWall);
        void onResponseFail(String errMsg);
        void onNetWorkNotAvailable();
    }

    MedalWallRequest(Context context) {
        mContext = context;
        mQueue = ((BbsApplication) mContext.getApplicationContext()).getQueue();
    }

    public void setResponseCallback(ResponseCallback callback) {
        mResponseCallback = callback;
    }

    private void saveMedalWall(String response) {
        MedalWall tWall = new Gson().fromJson(response, MedalWall.class);
        if (mResponseCallback != null) {
            mResponseCallback.onResponseSuccess(tWall);
        }
    }

    public void sendRequest() {
        final String tUrl = UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_MEDAL_WALL)).toString();
        mQueue.add(new CookieRequest(tUrl, mCookie, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // Parsing happens inside saveMedalWall, so a malformed body throws
                        // JsonSyntaxException here and takes the failure path instead of reaching
                        // onResponseSuccess.
                        saveMedalWall(response);
                    } catch (JsonSyntaxException e) {
                        mResponseCallback.onResponseFail(e.toString());
                        CrashReport.postCatchedException(e);
                        LogUtils.errorReport(TAG, tUrl, null, null, response);
                        Log.i(TAG, "JsonSyntaxException: "+e.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mResponseCallback.onResponseFail("Error Response");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mResponseCallback.onResponseFail(error.toString());
            }
        }));
    }

    public void ensureCookie() {
        if (mCookie==null) {
            mGetCookieTask = new AsyncTask<Object, Void, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    return BbsAccountManager.getInstance().getAccountCookie();
                }

                @Override
                protected void onPostExecute(Object result) {
                    // onPostExecute runs on the main thread, so the cookie is cached and the
                    // request sent from there; later ensureCookie calls find mCookie set and send
                    // at once.
                    mCookie = (Map<String, String>) result;
                    sendRequest();
                }
            }.execute();
        } else {
            sendRequest();
        }
    }
}
