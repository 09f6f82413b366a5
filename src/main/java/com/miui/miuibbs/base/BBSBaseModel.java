/*
 * Keeps at most one call per model. execute cancels and drains every queued call, asks the
 * subclass for a new one through createCall, queues it and starts it. Keeping the started call in
 * the queue is what lets a later execute or cancelAll reach it.
 */
package com.miui.miuibbs.base;

import android.support.annotation.NonNull;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

abstract class BBSBaseModel<T extends IRequest, R> implements IBBSModel<T, R> {
    protected final Queue<ICall> mCallQueue = new LinkedList<ICall>();
    protected Class<R> mDataClass;

    public BBSBaseModel(@NonNull final Class<R> dataClass) {
        mDataClass = dataClass;
    }

    @Override
    public void execute(T request, ICallback<T, R> callback) {
        // Any earlier call is cancelled first, so a new request always replaces the one before it.
        cancelAll();
        ICall call = createCall(request, callback);
        // A null from createCall leaves the queue empty and starts nothing.
        if (call != null) {
            if (mCallQueue.offer(call)) {
                call.execute();
            }
        }
    }

    @Override
    public void cancelAll() {
        while (!mCallQueue.isEmpty()) {
            try {
                final ICall call = mCallQueue.poll();
                if (call != null) {
                    call.cancel();
                }
            } catch (NoSuchElementException e) {
                e.printStackTrace();
            }
        }
    }

    protected abstract ICall createCall(T request, ICallback<T, R> callback);
}
