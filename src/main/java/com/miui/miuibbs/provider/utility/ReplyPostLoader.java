/*
 * Loads the replies of one thread through the SoapLoader base class. The first request asks for up
 * to MAX_STICKY_POST posts in reverse order. Later pages come from loadMore or toggleOrder, which
 * both go through load. load rebuilds the URL, skips it if it matches the previous request, then
 * sets it on the base class and starts a remote load. mOrder is shared state: it picks the start
 * index and the reverse flag for every later request.
 */
package com.miui.miuibbs.provider.utility;

import android.content.Context;

import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.util.UriUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ReplyPostLoader extends SoapLoader {

    private static final String TAG = "ReplyPostLoader";

    public static final int ORDER_ASCEND = 0;
    public static final int ORDER_DESCEND = 1;
    public static final int DEFAULT_LIMIT = 10;
    /**
     * Limit used only by the constructor's initial request, instead of DEFAULT_LIMIT.
     */
    public static final int MAX_STICKY_POST = 23;
    public static final int[] INDEX_DEFAULT = new int[]{-1, Integer.MAX_VALUE};

    // Last requested url, used to skip duplicate loads
    private String mLastUrl;

    public int getOrder() {
        return mOrder;
    }

    /**
     * Flips the order and reloads from that order's default start. Going to descending requests
     * lastposition=2147483647, limit=10, reverse=1. Going back to ascending omits lastposition and
     * reverse.
     */
    public void toggleOrder() {
        mOrder = mOrder == ORDER_DESCEND ? ORDER_ASCEND : ORDER_DESCEND;
        load(mTid, INDEX_DEFAULT[mOrder], DEFAULT_LIMIT, mOrder == ORDER_DESCEND);
    }

    /**
     * Keeps the current order, so paging continues in the same direction the list was last loaded
     * in.
     */
    public void loadMore(int startIndex, int limit) {
        load(mTid, startIndex, limit, mOrder == ORDER_DESCEND);
    }

    /**
     * Public and mutable; writing it directly changes the direction of the next loadMore without
     * triggering a reload.
     */
    public int mOrder = ORDER_ASCEND;

    private final String mTid;

    public ReplyPostLoader(Context context, String tid) {
        this(context, tid, null, null);
    }

    public ReplyPostLoader(Context context, String tid, ErrorCallback errorCallback, String label) {
        // The initial URL is passed to the base class without being stored in mLastUrl, so a later
        // load with the same arguments is not treated as a duplicate.
        super(context, getUri(tid, INDEX_DEFAULT[ORDER_ASCEND], MAX_STICKY_POST, true));
        mErrorCallbackWeakRef = new WeakReference<ErrorCallback>(errorCallback);
        mTid = tid;
        mRequestTag = label;
    }

    /**
     * Uses the tid argument rather than mTid, so a caller can point the loader at another thread.
     */
    public void load(String tid, long lastPosition, long limit, boolean reverse) {
        String tUrl = getUri(tid, lastPosition, limit, reverse);
        // A repeat of the last URL, for example calling loadMore twice with the same startIndex,
        // is dropped without a request.
        if (tUrl == null || tUrl.equals(mLastUrl)) {
            return;
        }
        mLastUrl = tUrl;
        // The URL must be set before remoteLoad, which starts the request for whatever URL the
        // base class currently holds.
        setUrl(tUrl);
        remoteLoad();
    }

    private static String getUri(String tid, long lastPosition, long limit, boolean reverse) {
        Map<String, String> args = UriUtil.queryBuilder()
                .put("tid", tid)
                .put("lastposition", lastPosition >= 0 ? String.valueOf(lastPosition) : null)
                .put("limit", String.valueOf(limit))
                .put("reverse", reverse ? "1" : null)
                .build();
        return UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_POST_LIST), args).toString();
    }

    @Override
    protected Object parseContent(String content) {
        return content == null ? null : content;
    }

    @Override
    public void onDestroy() {
        cancelLoad();
        super.onDestroy();
    }
}
