/*
 * Creates the call for each request. When the network is connected it builds a NetworkCall on a
 * clone of the bean and carries over the previous call's next-page URL, so list paging continues
 * across calls. When offline no call is returned: the callback is fed straight from BBSCache if
 * the bean caches, or given error -3 otherwise. Cached bytes are decoded as UTF-8 and parsed by
 * the callback's own parser or Gson, and the result is flagged isFromCache.
 */
package com.miui.miuibbs.base;

import android.support.annotation.NonNull;

import com.miui.miuibbs.base.cache.BBSCache;
import com.miui.miuibbs.base.cache.OnCacheListener;
import com.miui.miuibbs.util.GsonUtil;
import com.miui.miuibbs.util.NetWorkStatusManager;
import com.miui.miuibbs.util.StringUtils;

import java.io.UnsupportedEncodingException;

public class NetworkModel<R extends BBSBaseResult> extends BBSBaseModel<NetworkRequestBean, R> {
    /**
     * Kept only so its mNextPageUrl can seed the next call; replaced on every online createCall.
     */
    private NetworkCall mLastNetworkCall;

    public NetworkModel(@NonNull Class<R> dataClass) {
        super(dataClass);
    }

    @Override
    protected ICall createCall(final NetworkRequestBean request, final ICallback<NetworkRequestBean, R> callback) {
        ICall call = null;
        if (NetWorkStatusManager.getInstance().isNetworkConnected()) {
            String tNextPageUrl = "";

            if (mLastNetworkCall != null) {
                tNextPageUrl = mLastNetworkCall.mNextPageUrl;
            }

            // Cloned so later changes to the caller's bean don't reach the call already created.
            mLastNetworkCall = new NetworkCall<NetworkRequestBean, R>(request.clone(), mDataClass, callback);
            mLastNetworkCall.mNextPageUrl = tNextPageUrl;

            call = mLastNetworkCall;

        } else {
            // Offline with caching off: error -3 is reported at once with the from-cache flag
            // false, and null is returned.
            if (request.isNotShouldCache()) {
                int tResponseStatus = -3;
                callback.onError(request, tResponseStatus, ResponseStatusCode.getDescByXErrorCode(tResponseStatus), false);
            } else {

                BBSCache.getInstance().get(request.getCacheKey(), new OnCacheListener<String>() {

                    @Override
                    public void onCached(boolean hasCache) {
                        if (hasCache) {
                            // onStart is sent with its from-cache flag true only when a cached
                            // entry exists.
                            callback.onStart(request, true);
                        }
                    }

                    @Override
                    public String onParse(byte[] data) {
                        return parseCache(data, request, callback);
                    }

                    @Override
                    public void onResponse(String response, boolean hasCache) {
                        if (StringUtils.notEmpty(response)) {
                            // List requests receive the raw cached JSON; other requests receive it
                            // parsed, which may be null.
                            if (request.isListRequest()) {
                                callback.onSuccessListFromCache(request, response);
                            } else {
                                callback.onSuccess(request, parseCache(response, request, callback));
                            }

                        } else {
                            // An empty cache result gives -2, or -3 if the network is still down;
                            // the last argument true marks the error as coming from the cache
                            // path.
                            int tResponseStatus = -2;
                            if (NetWorkStatusManager.getInstance().isNotNetworkConnected()) {
                                tResponseStatus = -3;
                            }

                            callback.onError(request, tResponseStatus, ResponseStatusCode.getDescByXErrorCode(tResponseStatus), true);
                        }
                    }
                });

            }
        }

        // Null whenever the device is offline, so callers must handle a missing call.
        return call;
    }

    private String parseCache(byte[] data, NetworkRequestBean request,  ICallback<NetworkRequestBean, R> callback) {
        String tResponse = null;
        try {
            // Cached bytes are decoded as UTF-8; if that throws, null is returned.
            tResponse = new String(data, "utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return tResponse;
    }

    private R parseCache(String jsonStr, NetworkRequestBean request, ICallback<NetworkRequestBean, R> callback) {
        R tResult = null;

        if (StringUtils.isEmpty(jsonStr)) {

        } else {
            // Any non-null result, from either parser, is flagged as cached; an empty or null
            // string gives null.
            if (callback.isParseSelf()) {
                tResult = callback.parse(request, jsonStr);
                if (tResult != null) {
                    tResult.isFromCache = true;
                }

            } else {
                tResult = GsonUtil.gsonResolve(jsonStr, mDataClass);
                if (tResult != null) {
                    tResult.isFromCache = true;
                }
            }
        }

        return tResult;
    }
}
