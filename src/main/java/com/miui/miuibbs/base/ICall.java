/*
 * Contract for one cancellable call whose lifecycle is one of the five Status values, each read
 * through its own is method.
 */
package com.miui.miuibbs.base;

public interface ICall {

    enum Status {
        READY, EXECUTING, CANCELED, ERROR, DONE;
    }

    boolean isReady();

    boolean isExecuted();

    boolean isCanceled();

    boolean isError();

    boolean isDone();

    void execute();

    void cancel();
}
