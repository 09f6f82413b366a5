/*
 * Holds the app's single Volley queue, created with the application context on the first
 * getInstance call. It sends BBSRequest objects and cancels them by tag, either all at once or one
 * tag at a time.
 */
package com.miui.miuibbs.base;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.base.asynctask.MessageSequenceId;

/**
 * bbs的所有http请求的管理类
 */
public class RequestQueueManager {
    private static RequestQueueManager mInstance;
    /**
     * Sentinel tag: cancelAllRequests compares it by identity and skips requests carrying it.
     */
    private static final MessageSequenceId noCancelRequest = MessageSequenceId.gen();
    private static RequestQueue mRequestQueue = null;

    private RequestQueueManager() {
    }

    /**
     * Synchronized so the instance and queue are created only once.
     */
    public static synchronized RequestQueueManager getInstance() {
        if (mInstance == null) {
            mInstance = new RequestQueueManager();
            initRequestQueue();
        }
        return mInstance;
    }

    private static void initRequestQueue() { mRequestQueue = Volley.newRequestQueue(BbsApplication.getContext()); }

    public void cancelAllRequests() {
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag() != noCancelRequest;
            }
        });
    }

    public void sendNeverCancalledRequest(BBSRequest request) {
        // Replaces any tag the request already had.
        request.setTag(noCancelRequest);
        sendBBSRequest(request);
    }

    /**
     * @param request
     * @return 消息队列中的序列号，代表请求被添加的顺序。
     */
    public int sendBBSRequest(BBSRequest<? extends BBSBaseResult> request) {
        return addRequestToQueue(request);
    }

    private int addRequestToQueue(BBSRequest request) {
        Request<String> req = mRequestQueue.add(request);
        // Volley's sequence number, assigned when the request is added.
        return req.getSequence();
    }

    public void cancelPageRequests(Object tag) {
        // Cancels queued requests with this tag; NetworkCall tags each request with its own
        // sequence id.
        mRequestQueue.cancelAll(tag);
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
