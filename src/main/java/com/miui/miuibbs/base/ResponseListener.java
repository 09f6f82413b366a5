package com.miui.miuibbs.base;

/**
 * bbs response listener
 */
public interface ResponseListener<T> {
    /**
     * Called when a response is received.
     *
     * @param responseStatus
     * @param response
     */
    void onResponse(int responseStatus, T response);

    /**
     * Called when a response is list, received.
     *
     * @param responseStatus
     * @param response
     * @param nextPageUrl
     */
    void onResponseList(int responseStatus, String response, String nextPageUrl);
}
