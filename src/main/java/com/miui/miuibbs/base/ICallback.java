/*
 * Events a call reports for a request: a start that returns a boolean, single or list success,
 * list success from cache, error and cancel. It also offers an optional custom parse of the
 * response text.
 */
package com.miui.miuibbs.base;

public interface ICallback<T, R> {

    boolean onStart(T aRequest, boolean aRequestedCache);

    void onSuccess(T aRequest, R aData);

    void onSuccessList(T aRequest, String aData, String aNextPageUrl);


    void onSuccessListFromCache(T aRequest, String aData);

    boolean isParseSelf();

    R parse(T aRequest, String aData);

    void onError(T aRequest, int aStatusCode, String aMessage,
                 boolean aHasCache);

    void onCancel(T aRequest);

}
