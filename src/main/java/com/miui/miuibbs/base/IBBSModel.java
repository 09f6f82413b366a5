/*
 * Model contract: run a request that reports to a callback, or cancel the calls still outstanding.
 */
package com.miui.miuibbs.base;

public interface IBBSModel<T, R> {

    void execute(T request, ICallback<T, R> callback);

    void cancelAll();

}
