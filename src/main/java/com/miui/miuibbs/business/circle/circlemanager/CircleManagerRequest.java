/*
 * Wraps the board-related network calls of the circle manager screen on the application's shared
 * Volley queue: fetching the category tree, saving a new sort order and toggling follow state.
 * ensureCookie starts the tree load: it gets the account cookie off the main thread once, keeps it
 * in mCookie, then calls sendRequest unless the create-circle flag is set. Each request is built
 * with whatever mCookie holds at that moment, so the cookie must be set or ensured first. Tree
 * results go back through ResponseCallback and follow toggles through
 * FollowCircleResponseCallback, while sorting only shows toasts.
 */
package com.miui.miuibbs.business.circle.circlemanager;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.util.LogUtils;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CircleManagerRequest {

    public static final String TRUE = "true";

    public static final String TAG = CircleManagerRequest.class.getSimpleName();

    /**
     * Receiver for tree loading and create results; success delivers the parsed category list,
     * failure a text form of the error or exception.
     */
    public interface ResponseCallback {
        void onResponseSuccess(List<CircleTree> circleTreeList);

        void onResponseCreateCircleSuccess();

        void onNetWorkNotAvailable();

        void onResponseFail(String error);
    }

    /**
     * Receiver for follow toggles; the tapped view and the posted params are handed back unchanged
     * so the caller can restyle the right button.
     */
    public interface FollowCircleResponseCallback {
        void onFollowCircleResponseSuccess(final TextView tvFollowing, final String response, final Map<String, String> params);

        void onFollowCircleResponseFail(final TextView tvFollowing, final String error);
    }

    /**
     * Account cookie attached to every request; null until setCookie is called or ensureCookie's
     * background load finishes.
     */
    private Map<String, String> mCookie;
    private ResponseCallback mResponseCallback;
    private FollowCircleResponseCallback mFollowCircleResponseCallback;
    private Context mContext;
    private RequestQueue mQueue;
    /**
     * Holds the cookie-loading task started by ensureCookie.
     */
    private AsyncTask<Object, Void, Object> mGetCookieTask;

    // 为 true 时取得 cookie 后不拉取板块树
    private boolean mIsFromCreateCircle;

    /**
     * Takes the request queue from the application object, so the context's application must be a
     * BbsApplication or the cast throws.
     */
    CircleManagerRequest(Context context) {
        this.mContext = context;
        mQueue = ((BbsApplication) mContext.getApplicationContext()).getQueue();
    }

    public void setResponseCallback(ResponseCallback callback) {
        mResponseCallback = callback;
    }

    public void setFollowCircleResponseCallback(FollowCircleResponseCallback callback) {
        mFollowCircleResponseCallback = callback;
    }

    /**
     * Only sets the flag and nothing here clears it, so after this call ensureCookie still loads
     * the cookie but never fetches the tree.
     */
    public void setFromCreateCircle(){
        mIsFromCreateCircle = true;
    }


    /**
     * Expects a JSON array of categories; each element is mapped by Gson onto CircleTree, whose
     * name and children fields match the keys. Malformed text throws JsonSyntaxException and a
     * non-array top level throws IllegalStateException from getAsJsonArray, and sendRequest
     * catches both. The callback fires only after the whole array is parsed.
     */
    private void saveCircleTreeList(String response) {
        JsonParser parser = new JsonParser();
        JsonArray tJsonArray = parser.parse(response).getAsJsonArray();
        ArrayList<CircleTree> tCircleTrees = new ArrayList<CircleTree>();
        // 将http的json解析为CircleTree.java
        for (JsonElement element : tJsonArray) {
            CircleTree tree = new Gson().fromJson(element.toString(), CircleTree.class);
            tCircleTrees.add(tree);
        }
        if (null != mResponseCallback) {
            mResponseCallback.onResponseSuccess(tCircleTrees);
        }
    }

    /**
     * Fetches the category tree with GET using the current cookie; an empty body, a parse error or
     * a Volley error each end in onResponseFail.
     */
    public void sendRequest() {

        final String tUrl = UriUtil.buildUri(ApiManager.getInstance()
                .getPath(Path.KEY_CIRCLE_TREE)).toString();

        CookieRequest tRequest = new CookieRequest(tUrl, mCookie, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        saveCircleTreeList(response);
                    } catch (JsonSyntaxException e) {
                        mResponseCallback.onResponseFail(e.toString());

                        // Malformed JSON is also sent to crash reporting and logged with the URL
                        // and the raw body.
                        CrashReport.postCatchedException(e);

                        LogUtils.errorReport(TAG, tUrl, null, null, response);
                    } catch (Exception e) {
                        // Other failures, such as a body that is not an array, are only printed
                        // and passed to the callback.
                        e.printStackTrace();
                        mResponseCallback.onResponseFail(e.toString());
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
        });
        mQueue.add(tRequest);
    }

    public void setCookie(Map<String, String> cookie) {
        mCookie = cookie;
    }

    /**
     * Posts the new order given in tParams; the server must answer exactly "true" for the success
     * toast, while any other text, an empty body or a network error shows the failure toast.
     */
    public void sendSortCircleRequest(final Map<String, String> tParams) {
        String tUrl = UriUtil.buildUri(ApiManager.getInstance()
                .getPath(Path.KEY_SORT_CIRCLE)).toString();
        CookieRequest tRequest = new CookieRequest(Request.Method.POST, tUrl,
                tParams, mCookie, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (StringUtils.notEmpty(response)) {
                    if("true".equals(response)) {
                        UiUtil.showToast(R.string.circle_title_sort_success);
                    } else {
                        UiUtil.showToast(R.string.circle_title_sort_failed);
                    }
                } else {
                    UiUtil.showToast(R.string.circle_title_sort_failed);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UiUtil.showToast(R.string.circle_title_sort_failed);
            }
        });
        mQueue.add(tRequest);
    }

    public void sendCreateCircleRequest(final Map<String, String> params){

        //模拟发帖请求
        if (null != mResponseCallback) {
            mResponseCallback.onResponseCreateCircleSuccess();
        }
    }

    /**
     * Posts a follow or unfollow for the circle described by tParams; the raw response body goes
     * to the callback unparsed, and both outcomes are dropped when no callback is set.
     */
    public void sendFollowingCircleRequest(final Map<String, String> tParams, final TextView textView) {
        String tUrl = UriUtil.buildUri(ApiManager.getInstance()
                .getPath(Path.KEY_FOLLOWING_CIRCLE)).toString();
        CookieRequest tRequest = new CookieRequest(Request.Method.POST, tUrl, tParams, mCookie,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (null != mFollowCircleResponseCallback) {
                            mFollowCircleResponseCallback.onFollowCircleResponseSuccess(textView, response, tParams);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != mFollowCircleResponseCallback) {
                    mFollowCircleResponseCallback.onFollowCircleResponseFail(textView, error.toString());
                }
            }
        });

        mQueue.add(tRequest);

    }

    /**
     * With no cached cookie it reads the account cookie in doInBackground and stores it in
     * onPostExecute on the main thread before fetching, so sendRequest never runs ahead of the
     * cookie; with a cached cookie the tree is fetched at once. Either way the fetch is skipped
     * after setFromCreateCircle.
     */
    public void ensureCookie() {
        if (null == mCookie) {
            mGetCookieTask = new AsyncTask<Object, Void, Object>() {

                @Override
                protected Object doInBackground(Object... params) {
                    return BbsAccountManager.getInstance().getAccountCookie();
                }

                @Override
                protected void onPostExecute(Object cookie) {
                    mCookie = (Map<String, String>) cookie;
                    if(!mIsFromCreateCircle){
                        sendRequest();
                    }
                }
            }.execute();
        } else {
            if(!mIsFromCreateCircle){
                sendRequest();
            }
        }
    }

}
