/*
 * Fetches the user's daily question credit in three steps: sendRequest checks connectivity, a
 * background task loads the account cookie, and a cookie-bearing Volley request is then sent to
 * the daily-credit API. The JSON reply is parsed with Gson into AskQuestionDailyCreditResult. The
 * optional ResponseCallback must be set before sendRequest to receive the result, a failure
 * message, or the offline notice. Both the AsyncTask's onPostExecute and Volley's default
 * listeners run on the main thread, so callbacks arrive there. mCookie is shared between the
 * cookie step and the request step.
 */
package com.miui.miuibbs.business.qanda.askquestion;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.util.NetWorkStatusManager;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.util.UriUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class AskQuestionDailyCreditRequest {

    private Context mContext;
    private RequestQueue mQueue;
    private Map<String, String> mCookie;

    private ResponseCallback mResponseCallback;

    public AskQuestionDailyCreditRequest(Context context) {
        this.mContext = context;
        // The application context must be a BbsApplication; the request goes onto its app-wide
        // queue.
        this.mQueue = ((BbsApplication) mContext.getApplicationContext()).getQueue();
    }

    public void setResponseCallback(ResponseCallback responseCallback) {
        this.mResponseCallback = responseCallback;
    }

    /**
     * When offline, onNetWorkNotAvailable fires immediately and no cookie lookup or request is
     * made.
     */
    public void sendRequest() {
        if (NetWorkStatusManager.getInstance().isNotNetworkConnected()) {
            if (mResponseCallback != null) {
                mResponseCallback.onNetWorkNotAvailable();
            }
            return;
        }
        getCookieRequest();
    }

    /**
     * The cookie is read off the main thread. If it comes back null, the chain stops silently and
     * no callback fires.
     */
    private void getCookieRequest() {
        new AsyncTask<Object, Void, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                return BbsAccountManager.getInstance().getAccountCookie();
            }

            @Override
            protected void onPostExecute(Object o) {
                if (o != null) {
                    //noinspection unchecked
                    mCookie = (Map<String, String>) o;
                    sendCreditRequest();
                }
            }
        }.execute();
    }

    private void sendCreditRequest() {
        // An empty query map is passed, so the URL carries only what the API path itself contains.
        String tRequestUrl = UriUtil.buildUri(ApiManager.getInstance().getPath("Path2/Q_AND_A_GET_DAILY_CREDIT"),
                new UriUtil.QueryBuilder<>(new HashMap<String, String>())
                        .build()).toString();
        mQueue.add(new CookieRequest(tRequestUrl
                , mCookie
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // An empty or null body ends here without calling any callback.
                if (!StringUtils.isEmpty(s)) {
                    try {
                        dealResult(s);
                    } catch (JsonParseException | JSONException e) {
                        e.printStackTrace();
                        if (mResponseCallback != null) {
                            mResponseCallback.onResponseFail(e.getMessage());
                        }
                    }
                }
            }
        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures from Volley reach the caller through the same
                // onResponseFail path as parse errors.
                if (mResponseCallback != null) {
                    mResponseCallback.onResponseFail(error.getMessage());
                }
            }
        }));

    }

    /**
     * Gson returns null for input such as the literal null, and then no callback is made.
     */
    private void dealResult(String responseBody) throws JSONException, JsonSyntaxException {
        AskQuestionDailyCreditResult tResponseResult = new Gson().fromJson(responseBody, AskQuestionDailyCreditResult.class);
        if (tResponseResult != null) {
            if (mResponseCallback != null) {
                mResponseCallback.onResponseSuccess(tResponseResult);
            }
        }
    }

    public interface ResponseCallback {
        void onNetWorkNotAvailable();

        void onResponseFail(String errorMessage);

        void onResponseSuccess(AskQuestionDailyCreditResult result);
    }
}
