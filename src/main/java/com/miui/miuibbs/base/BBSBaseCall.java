/*
 * Abstract base for one network call. It holds the request, the result class and the callback, and
 * answers every status query by comparing one shared status field, which starts at READY, with a
 * single ICall.Status value. execute and cancel are left to subclasses, and the status changes
 * only where they assign it.
 */
package com.miui.miuibbs.base;

import android.support.annotation.NonNull;

public abstract class BBSBaseCall<T extends NetworkRequestBean, R extends BBSBaseResult>
        implements ICall {

    public final T mRequestBean;
    protected final Class<R> mDataClass;
    protected final ICallback<T, R> mCallback;
    /**
     * volatile, so a status written on one thread is seen by the query methods on another.
     */
    protected volatile Status mCurrentStatus = Status.READY;

    public BBSBaseCall(@NonNull final T request, @NonNull final Class<R> dataClass,
                       ICallback<T, R> callback) {
        mRequestBean = request;
        mDataClass = dataClass;
        mCallback = callback;
    }

    @Override
    public boolean isReady() {
        return mCurrentStatus == Status.READY;
    }

    @Override
    public boolean isExecuted() {
        // True only while the status is EXECUTING, not once it has moved to DONE, ERROR or
        // CANCELED.
        return mCurrentStatus == Status.EXECUTING;
    }

    @Override
    public boolean isCanceled() {
        return mCurrentStatus == Status.CANCELED;
    }

    @Override
    public boolean isError() {
        return mCurrentStatus == Status.ERROR;
    }

    @Override
    public boolean isDone() {
        return mCurrentStatus == Status.DONE;
    }
}
