/*
 * Loads a paged Q&A list over Volley and collects the pages in one list that is handed to a
 * callback. sendRequest(true) builds the first-page URL from the API path plus the "type"
 * parameter. sendRequest(false) follows the next-page path that the previous response gave in its
 * Link header. A call is skipped while a request for the same URL is still pending, and that
 * marker is cleared when a response or error arrives. Results are parsed with Gson: a refresh
 * replaces the list, a load-more appends to it, and onResponseSuccess receives the whole list.
 */
package com.miui.miuibbs.business.qanda.qandalist;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.util.NetWorkStatusManager;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.util.UriUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class QAndAListRequest {
    private Context mContext;
    private RequestQueue mQueue;
    private boolean mIsRefresh;
    /**
     * Path part of the next page, read from the last response's Link header; empty when that
     * header was missing.
     */
    private String mQAndAListNextPageUrl;
    /**
     * The same instance is returned by getData and passed to onResponseSuccess, so receivers see
     * later pages added to this one list.
     */
    private LinkedList<QAndAInfoResult> mQAndAList = new LinkedList<QAndAInfoResult>();
    private ResponseCallback mResponseCallback;
    private Map<String, String> mRequestParams = new HashMap<String, String>();
    /**
     * URL of the request in flight. It is reset to "" once that request answers, so the same URL
     * may be sent again afterwards.
     */
    private String mBeforeRequestUrl;

    public QAndAListRequest(Context context) {
        mContext = context;
        mQueue = ((BbsApplication) mContext.getApplicationContext()).getQueue();
    }

    public interface ResponseCallback {
        void onNetWorkNotAvailable();

        void onResponseSuccess(List<QAndAInfoResult> data, boolean load);

        void onResponseFail(String errorInfo, boolean load);
    }

    public void setResponseCallback(ResponseCallback callback) {
        mResponseCallback = callback;
    }

    /**
     * Only the refresh URL uses these parameters; load-more URLs come from the server's Link
     * header.
     */
    public void setRequestParams(String fragmentType) {
        mRequestParams.put("type", fragmentType);
    }

    public void sendRequest(boolean isRefresh) {
        if (NetWorkStatusManager.getInstance().isNotNetworkConnected()) {
            if (mResponseCallback != null) {
                mResponseCallback.onNetWorkNotAvailable();
            }
        } else {
            mIsRefresh = isRefresh;
            String url;
            if (mIsRefresh) {
                url = UriUtil.buildUri(ApiManager.getInstance().getPath("Path2/Q_AND_A_LIST"),
                        new UriUtil.QueryBuilder(mRequestParams).build()).toString();
            } else {
                url = UriUtil.getRemoteAuthority().toString() + mQAndAListNextPageUrl;
            }
            // Drops a call whose URL matches the pending one, for example a second load-more for
            // the same page made before the first one returns.
            if (url == null || !url.equals(mBeforeRequestUrl)) {
                mBeforeRequestUrl = url;
                sendRequest();
            }
        }
    }

    private void sendRequest() {
        // Captures the mode at send time. A later sendRequest may change mIsRefresh before this
        // response arrives, so the callbacks use this copy and restore the field before
        // savePostList reads it.
        final boolean isRefresh = mIsRefresh;
        mQueue.add(new HasMoreListRequest(mBeforeRequestUrl, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mBeforeRequestUrl = "";
                mIsRefresh = isRefresh;
                if (!StringUtils.isEmpty(response)) {
                    try {
                        // Parse errors are logged and reported as failures; no callback fires for
                        // an empty body.
                        savePostList(response);
                    } catch (JsonParseException jpe) {
                        jpe.printStackTrace();
                        if (mResponseCallback != null) {
                            mResponseCallback.onResponseFail(jpe.getMessage(), isRefresh);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (mResponseCallback != null) {
                            mResponseCallback.onResponseFail(e.getMessage(), isRefresh);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mBeforeRequestUrl = "";
                if (mResponseCallback != null) {
                    mResponseCallback.onResponseFail(error.getMessage(), isRefresh);
                }
            }
        }));
    }

    public boolean hasNextPage() {
        // True only after a parsed response carried a non-empty Link header.
        return StringUtils.notEmpty(mQAndAListNextPageUrl);
    }

    private void savePostList(String response) throws JSONException, JsonSyntaxException {
        List<QAndAInfoResult> tResultList = new Gson().fromJson(response, new TypeToken<List<QAndAInfoResult>>() {
        }.getType());
        // A null or empty page adds nothing, but a refresh still clears the list and the callback fires.
        if (mIsRefresh) {
            // Clearing before adding makes a refresh replace earlier pages instead of appending to
            // them.
            mQAndAList.clear();
        }
        if (tResultList != null) {
            mQAndAList.addAll(tResultList);
        }
        if (mResponseCallback != null) {
            mResponseCallback.onResponseSuccess(mQAndAList, mIsRefresh);
        }
    }

    public List<QAndAInfoResult> getData() {
        return mQAndAList;
    }

    private class HasMoreListRequest extends CookieRequest {
        public HasMoreListRequest(String url, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(url, params, listener, errorListener);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // Volley parses a response before delivering it to the listener, so the next-page path
            // is already stored when onResponse runs and fires the callback.
            saveNextPageUrlPostfix(response.headers);
            return super.parseNetworkResponse(response);
        }

        private void saveNextPageUrlPostfix(Map<String, String> headers) {
            String tNextPageLink = headers.get("Link");
            String nextPageLinkPostfixString = "";
            if (StringUtils.notEmpty(tNextPageLink)) {
                // Removes the "<" characters and keeps everything before ">", so "</qa?page=2>;
                // rel=next" becomes "/qa?page=2".
                tNextPageLink = tNextPageLink.replace("<", "");
                int indexEnd = tNextPageLink.indexOf(">");
                nextPageLinkPostfixString = tNextPageLink.substring(0, indexEnd);
            }
            // Overwritten on every parsed response, so a last page without a Link header turns
            // paging off.
            mQAndAListNextPageUrl = nextPageLinkPostfixString;
        }
    }
}
