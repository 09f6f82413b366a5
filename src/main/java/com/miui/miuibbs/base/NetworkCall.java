/*
 * Runs one request described by a request bean through the shared Volley queue and reports start,
 * success, list success, error and cancel to a callback reached through a weak reference. execute
 * moves the call to EXECUTING under the instance lock, then builds a BBSRequest. That request's
 * response and error listeners set the final mCurrentStatus before forwarding to the callback.
 * cancel marks the call CANCELED and cancels through the task manager, keyed by mUniqueId. For
 * list requests the server's next-page path is kept in mNextPageUrl, which a later paging request
 * (not a refresh) uses as its URL.
 */
package com.miui.miuibbs.base;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.miui.miuibbs.base.asynctask.MessageSequenceId;
import com.miui.miuibbs.base.asynctask.TasksManager;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.util.UriUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class NetworkCall<T extends NetworkRequestBean, R extends BBSBaseResult> extends BBSBaseCall<T, R> {
    /**
     * Receives parsed results from BBSRequest; every branch sets mCurrentStatus before notifying,
     * and the notification is skipped if the callback has already been collected.
     */
    private ResponseListener<R> mResponseListener = new ResponseListener<R> () {
        @Override
        public void onResponse(int responseStatus, R response) {
            if (response == null) {
                mCurrentStatus = Status.ERROR;

                // A null parsed result is reported as status -2, the same code used for an empty
                // list body; transport failures in mErrorListener use -3 instead.
                int tResponseStatus = -2;
                if (mCallbackReference != null && mCallbackReference.get() != null) {
                    mCallbackReference.get().onError(mRequestBean, tResponseStatus, ResponseStatusCode.getDescByXErrorCode(tResponseStatus), false);
                }
            } else {
                if (isSuccessfulRequest(responseStatus)) {
                    // Marks the result as coming from the network; NetworkModel's cache path sets
                    // this flag to true.
                    response.isFromCache = false;

                    mCurrentStatus = Status.DONE;
                    if (mCallbackReference != null && mCallbackReference.get() != null) {
                        mCallbackReference.get().onSuccess(mRequestBean, response);
                    }
                } else {
                    mCurrentStatus = Status.ERROR;
                    if (mCallbackReference != null && mCallbackReference.get() != null) {
                        mCallbackReference.get().onError(mRequestBean, responseStatus, ResponseStatusCode.getDescByXErrorCode(responseStatus), false);
                    }
                }

            }
        }

        @Override
        public void onResponseList(int responseStatus, String response, String nextPageUrl) {
            // List responses arrive as the raw body string plus the server's next-page path; an
            // empty or null body counts as a failure even if the status is successful.
            if (StringUtils.isEmpty(response)) {
                mCurrentStatus = Status.ERROR;

                int tResponseStatus = -2;
                if (mCallbackReference != null && mCallbackReference.get() != null) {
                    mCallbackReference.get().onError(mRequestBean, tResponseStatus, ResponseStatusCode.getDescByXErrorCode(tResponseStatus), false);
                }
            } else {
                if (isSuccessfulRequest(responseStatus)) {

                    mCurrentStatus = Status.DONE;
                    // Stored before the callback runs, so onSuccessList receives the absolute URL;
                    // a missing path resets it to "".
                    createNextPageUrl(nextPageUrl);
                    if (mCallbackReference != null && mCallbackReference.get() != null) {
                        mCallbackReference.get().onSuccessList(mRequestBean, response, mNextPageUrl);
                    }
                } else {
                    mCurrentStatus = Status.ERROR;
                    if (mCallbackReference != null && mCallbackReference.get() != null) {
                        mCallbackReference.get().onError(mRequestBean, responseStatus, ResponseStatusCode.getDescByXErrorCode(responseStatus), false);
                    }
                }
            }
        }
    };

    /**
     * Every Volley failure collapses into status -3, and the VolleyError itself is not passed on;
     * the catch stops an exception thrown by the callback from propagating back into Volley.
     */
    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                mCurrentStatus = Status.ERROR;
                if (mCallbackReference != null && mCallbackReference.get() != null) {
                    int tResponseStatus = -3;
                    mCallbackReference.get().onError(mRequestBean, tResponseStatus, ResponseStatusCode.getDescByXErrorCode(tResponseStatus), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

   /*<! 弱应用，防止内存泄漏 -->*/
    public WeakReference<ICallback<T, R>> mCallbackReference;
    /**
     * Absolute URL of the next list page, written by createNextPageUrl and seeded by NetworkModel
     * from the previous call; getRequestUrl reads it for paging requests.
     */
    public String mNextPageUrl;

    /**
     * Used both as the Volley tag on the outgoing request and as the key given to the task manager
     * on cancel.
     */
    private MessageSequenceId mUniqueId;

    public NetworkCall(@NonNull T aRequest, @NonNull Class<R> dataClass, ICallback<T, R> aCallback) {
        super(aRequest, dataClass, new WeakReference<>(aCallback).get());
        // Within this class the callback is reached only through this reference, so each use
        // checks get() for null first.
        mCallbackReference = new WeakReference<>(aCallback);
        mUniqueId = MessageSequenceId.gen();
    }

    @Override
    public void execute() {
        // The readiness check, onStart and the status change happen under one lock, so a
        // concurrent execute or cancel sees either the old state or all three steps.
        synchronized (this) {
            if (!isReady()) {
                return;
            }

            if (mCallbackReference != null && mCallbackReference.get() != null) {
                mCallbackReference.get().onStart(mRequestBean, false);
            }

            mCurrentStatus = Status.EXECUTING;
        }

        // Runs outside the lock; it checks cancellation again before enqueuing.
        executeRequest();
    }

    @Override
    public void cancel() {
        synchronized (this) {
            // Cancel has an effect only when isExecuted() holds; otherwise no status change and no
            // onCancel are sent.
            if (isExecuted() && mUniqueId != null) {
                mCurrentStatus = Status.CANCELED;

                cancelHttpRequest();
                if (mCallbackReference != null && mCallbackReference.get() != null) {
                    mCallbackReference.get().onCancel(mRequestBean);
                }
            }
        }
    }

    private void executeRequest() {
        final String tRequestUrl = getRequestUrl();
        if (!StringUtils.isEmpty(tRequestUrl)) {
            BBSRequest<R> tRequest = new BBSRequest<R>(mRequestBean.getRequestMethod(),
                    tRequestUrl,
                    mDataClass,
                    mResponseListener,
                    mErrorListener) {

                @Override
                protected R parse(String res) throws Exception {

                    // A callback that parses for itself receives the raw body; otherwise
                    // BBSRequest's own parsing is used.
                    if (mCallbackReference != null && mCallbackReference.get() != null && mCallbackReference.get().isParseSelf()) {
                        return mCallbackReference.get().parse(mRequestBean, res);

                    } else {
                        return super.parse(res);
                    }

                }

                @Override
                public int getRetryCount() {
                    return mRequestBean.getRetryCount();
                }

                @Override
                public int getRequestTimeout() {
                    return mRequestBean.getRequestTimeout();
                }
            };

            if (mRequestBean.getHeaders() != null && !mRequestBean.getHeaders().isEmpty()) {
                tRequest.setHeaderList(mRequestBean.getHeaders());
            }

            if (mRequestBean.getCookie() != null && !mRequestBean.getCookie().isEmpty()) {
                tRequest.addCookie(mRequestBean.getCookie());
            }

            Map<String, String> tParams = mRequestBean.getParams();
            if (tParams != null && !tParams.isEmpty()) {
                // Params are attached only for refreshes, or for list requests with their own URL;
                // a paging request that follows mNextPageUrl sends none. For GET these params also
                // appear in the URL built by getRequestUrl.
                if (mRequestBean.isRefresh() || (mRequestBean.isListRequest() && mRequestBean.isUseSelfListUrl())) {
                    tRequest.addParam(tParams);
                }
            }

            tRequest.setTag(mUniqueId);
            tRequest.setNeedCacheRequest(mRequestBean.isShouldCache());
            tRequest.setIsListRequest(mRequestBean.isListRequest());
            // Cancellation is checked once cheaply, then again under the lock, so a cancel that
            // lands between the two checks still prevents sending.
            if (!isCanceled()) {
                synchronized (this) {
                    if (!isCanceled()) {
                        RequestQueueManager.getInstance().sendBBSRequest(tRequest);
                    }
                }
            }
        }

    }

    private String getRequestUrl() {
        String tRequestUrl;
        // The bean's own URL is used for non-list requests, refreshes and list requests with their
        // own URL; otherwise mNextPageUrl. A list bean with isRefresh false and an empty
        // mNextPageUrl yields "", and executeRequest then sends nothing.
        if (!mRequestBean.isListRequest() || mRequestBean.isRefresh() || mRequestBean.isUseSelfListUrl()) {
            tRequestUrl = mRequestBean.getUrl();
            if (mRequestBean.getRequestMethod() == Request.Method.GET) {
                // For GET, a copy of the params is appended as the query string.
                Map<String, String> params = new HashMap<>();
                params.putAll(mRequestBean.getParams());

                tRequestUrl = addParamsForUrl(mRequestBean.getUrl(), params);

            }

        } else {
            tRequestUrl = mNextPageUrl;
        }

        return tRequestUrl;
    }

    private void createNextPageUrl(String nextPageUrl) {

        if (StringUtils.notEmpty(nextPageUrl)) {
            // The server returns a path, so it is prefixed with the remote authority from UriUtil.
            mNextPageUrl = UriUtil.getRemoteAuthority() + nextPageUrl;
        } else {
            mNextPageUrl = "";
        }
    }

    private String addParamsForUrl(String url, Map<String, String> params){
        if (params != null && !params.isEmpty()) {

            // Uri.Builder encodes each key and value and keeps any query already on the URL; for
            // example, "/list" with {page=2} becomes "/list?page=2". Empty or null params return
            // the URL unchanged.
            Uri.Builder builder = Uri.parse(url).buildUpon();

            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                Uri uri = builder.appendQueryParameter(entry.getKey(), entry.getValue()).build();
            }

            url = builder.build().toString();
        }

        return url;
    }

    private void cancelHttpRequest() {
        TasksManager.getInst().cancelTask(mUniqueId);
    }

    private boolean isSuccessfulRequest(int responseStatus) {
        return (ResponseStatusCode.isSuccessfulRequest(responseStatus)) ? true : false;
    }
}
