package com.miui.miuibbs.business.postdetail;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.BizResult;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.provider.utility.VolleyRequestPathManager;
import com.miui.miuibbs.util.NetWorkStatusManager;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.util.UriUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the post shown in the header and the topic's other posts page by page from the post list,
 * for the post detail and the Q&A detail screens (T is the element type each of them shows). The
 * rows handed to the callback start with the all-replies title; the empty placeholder follows when
 * there is no post.
 */
public abstract class PostListRequest<T, C extends PostListRequest.ListCallback<T>> {
    private static final int PAGE_LIMIT = 20;

    public interface ListCallback<T> {
        void onResponseSuccess(List<T> resultList);

        void onResponseFail(String desc);

        void onRefreshDownUpdateView();

        void onUpdateFirstPost(T firstPost);

        void onNetWorkNotAvailable();
    }

    private RequestQueue mQueue;
    private final String mRequestTag;
    protected C mResponseCallback;
    private Map<String, String> mCookie;

    private String mTid;
    protected String mPid;
    /**
     * 0 lists the posts oldest first, 1 newest first.
     */
    private int mOrderReverse;

    private T mFirstPost;
    private final List<T> mPostList = new ArrayList<>();
    private long mLastPosition;
    private boolean mHasNextPage;

    protected PostListRequest(Context context, String tag) {
        mRequestTag = VolleyRequestPathManager.getInstance().generateRequestPath(tag);
        mQueue = ((BbsApplication) context.getApplicationContext()).getQueue();
    }

    /**
     * One element of the post list reply.
     */
    protected abstract T createPost(JSONObject object) throws JSONException;

    protected abstract T createAllTitleRow();

    protected abstract T createEmptyRow();

    protected abstract String getPid(T post);

    protected abstract long getPosition(T post);

    /**
     * The query part that picks the header post; by default the topic's first post.
     */
    protected void putFirstPostQuery(Map<String, String> query) {
        query.put("lastposition", "0");
        query.put("limit", "1");
    }

    /**
     * Called with the posts about to be delivered (never empty).
     */
    protected void onDeliverPosts(List<T> posts) {
    }

    /**
     * The type is not used; the detail fragments pass it all the same.
     */
    public void setRequestParams(String tid, String pid, String type, int orderReverse) {
        mTid = tid;
        mPid = pid;
        mOrderReverse = orderReverse;
    }

    public void setResponseCallback(C callback) {
        mResponseCallback = callback;
    }

    public int getOrderReverse() {
        return mOrderReverse;
    }

    /**
     * Flips the order and loads the list again from its start.
     */
    public void clickUpdateOrderReverse() {
        mOrderReverse = mOrderReverse == 0 ? 1 : 0;
        sendRequest(mCookie, true);
    }

    public boolean hasNextPage() {
        return mHasNextPage;
    }

    /**
     * A refresh reloads the header post and the first page; otherwise the page after the last
     * loaded post is appended.
     */
    public void sendRequest(Map<String, String> cookie, final boolean isRefresh) {
        mCookie = cookie;
        if (NetWorkStatusManager.getInstance().isNotNetworkConnected()) {
            if (mResponseCallback != null) {
                mResponseCallback.onNetWorkNotAvailable();
            }
            return;
        }
        if (isRefresh) {
            mQueue.cancelAll(mRequestTag);
            sendFirstPostRequest();
        }
        Map<String, String> tQuery = new HashMap<>();
        tQuery.put("tid", mTid);
        tQuery.put("lastposition", String.valueOf(isRefresh ? 0 : mLastPosition));
        tQuery.put("limit", String.valueOf(PAGE_LIMIT));
        tQuery.put("reverse", String.valueOf(mOrderReverse));
        CookieRequest tRequest = new CookieRequest(buildUrl(tQuery), mCookie, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onListResponse(response, isRefresh);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onFail(error.getMessage(), isRefresh);
            }
        });
        tRequest.setTag(mRequestTag);
        mQueue.add(tRequest);
    }

    private void sendFirstPostRequest() {
        Map<String, String> tQuery = new HashMap<>();
        tQuery.put("tid", mTid);
        putFirstPostQuery(tQuery);
        CookieRequest tRequest = new CookieRequest(buildUrl(tQuery), mCookie, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<T> tPosts = parsePosts(response);
                if (tPosts != null && !tPosts.isEmpty()) {
                    mFirstPost = tPosts.get(0);
                    if (mResponseCallback != null) {
                        mResponseCallback.onUpdateFirstPost(mFirstPost);
                    }
                    // The list may have come first; the header post is taken out of it now.
                    if (removePost(getPid(mFirstPost))) {
                        deliverList();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onFail(error.getMessage(), false);
            }
        });
        tRequest.setTag(mRequestTag);
        mQueue.add(tRequest);
    }

    private String buildUrl(Map<String, String> query) {
        return UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_POST_LIST), query).toString();
    }

    private void onListResponse(String response, boolean isRefresh) {
        List<T> tPosts = parsePosts(response);
        if (tPosts == null) {
            onFail(parseDesc(response), isRefresh);
            return;
        }
        if (isRefresh) {
            mPostList.clear();
        }
        if (!tPosts.isEmpty()) {
            mLastPosition = getPosition(tPosts.get(tPosts.size() - 1));
        }
        mHasNextPage = tPosts.size() >= PAGE_LIMIT;
        for (T post : tPosts) {
            if (mFirstPost == null || !getPid(post).equals(getPid(mFirstPost))) {
                mPostList.add(post);
            }
        }
        if (mResponseCallback != null) {
            if (isRefresh) {
                mResponseCallback.onRefreshDownUpdateView();
            }
            deliverList();
        }
    }

    private void onFail(String desc, boolean isRefresh) {
        if (mResponseCallback != null) {
            if (isRefresh) {
                mResponseCallback.onRefreshDownUpdateView();
            }
            mResponseCallback.onResponseFail(desc);
        }
    }

    /**
     * Null when the reply is not a post array.
     */
    private List<T> parsePosts(String response) {
        if (StringUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONArray tArray = new JSONArray(response);
            List<T> tPosts = new ArrayList<>();
            for (int i = 0; i < tArray.length(); i++) {
                tPosts.add(createPost(tArray.getJSONObject(i)));
            }
            return tPosts;
        } catch (JSONException e) {
            return null;
        }
    }

    private String parseDesc(String response) {
        try {
            BizResult tResult = new Gson().fromJson(response, BizResult.class);
            return tResult == null ? "" : tResult.getDesc();
        } catch (JsonSyntaxException e) {
            return "";
        }
    }

    private void deliverList() {
        if (mResponseCallback == null) {
            return;
        }
        List<T> tRows = new ArrayList<>();
        tRows.add(createAllTitleRow());
        if (mPostList.isEmpty()) {
            tRows.add(createEmptyRow());
        } else {
            tRows.addAll(mPostList);
            onDeliverPosts(mPostList);
        }
        mResponseCallback.onResponseSuccess(tRows);
    }

    private boolean removePost(String pid) {
        boolean tRemoved = false;
        Iterator<T> tIterator = mPostList.iterator();
        while (tIterator.hasNext()) {
            if (getPid(tIterator.next()).equals(pid)) {
                tIterator.remove();
                tRemoved = true;
            }
        }
        return tRemoved;
    }

    /**
     * Sends a delete (of a post or a topic) as a form POST with the cookie of the last load.
     */
    public void sendDeleteRequest(String pathKey, Map<String, String> params,
                                  Response.Listener<String> listener, Response.ErrorListener errorListener) {
        CookieRequest tRequest = new CookieRequest(Request.Method.POST,
                UriUtil.buildUri(ApiManager.getInstance().getPath(pathKey)).toString(), params, mCookie,
                listener, errorListener);
        tRequest.setTag(mRequestTag);
        mQueue.add(tRequest);
    }

    /**
     * Drops a deleted post from the rows on screen.
     */
    protected void deletePost(String pid) {
        if (StringUtils.notEmpty(pid) && removePost(pid)) {
            deliverList();
        }
    }

    /**
     * A sent reply shows up once the list is loaded again from its start.
     */
    public void updateDataListAfterReply(String pid) {
        sendRequest(mCookie, true);
    }
}
