/*
 * Builds the post-list request URL for one thread and hands it to the SoapLoader base class, which
 * does the fetching. The thread id comes from the constructor. The first page is requested in
 * ascending order, without a last position, with a limit of ten. The response text is passed on
 * unparsed. Destroying the loader cancels any load still in flight before the base class tears
 * down.
 */
package com.miui.miuibbs.provider.utility;

import android.content.Context;

import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.util.UriUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

public class FirstPostLoader extends SoapLoader {

    private static final String TAG = "FirstPostLoader";

    private static final int ORDER_ASCEND = 0;
    private static final int ORDER_DESCEND = 1;
    private static final int DEFAULT_LIMIT = 10;
    /**
     * Start positions indexed by order: -1 for ascending, so no position is sent, and
     * Integer.MAX_VALUE for descending.
     */
    private static final int[] INDEX_DEFAULT = new int[]{-1, Integer.MAX_VALUE};

    private final String mTid;

    public FirstPostLoader(Context context, String tid) {
        this(context, tid, null, null);
    }

    public FirstPostLoader(Context context, String tid, ErrorCallback errorCallback, String label) {
        // INDEX_DEFAULT[ORDER_ASCEND] is -1, so the first request carries only tid and limit=10,
        // with no reverse flag.
        super(context, getUri(tid, INDEX_DEFAULT[ORDER_ASCEND], DEFAULT_LIMIT, false));
        // Held weakly so that the loader does not keep the callback's owner reachable; once that
        // owner is collected, the reference's get() returns null.
        mErrorCallbackWeakRef = new WeakReference<ErrorCallback>(errorCallback);
        mTid = tid;
        mRequestTag = label;
    }

    /**
     * Maps arguments to query values; a negative lastPosition and a false reverse are both passed
     * as null. For example, ("7", 20, 10, true) gives tid=7, lastposition=20, limit=10, reverse=1.
     */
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
        // Returns the raw response string unchanged; a null body stays null.
        return content == null ? null : content;
    }

    @Override
    public void onDestroy() {
        // Cancels first, so that a response arriving during teardown is not delivered to a
        // destroyed loader.
        cancelLoad();
        super.onDestroy();
    }
}
