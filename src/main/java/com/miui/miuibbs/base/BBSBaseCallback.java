/*
 * No-op ICallback that subclasses extend, overriding only the events they handle.
 */
package com.miui.miuibbs.base;

public class BBSBaseCallback<Request, Result> implements ICallback<Request, Result> {
    @Override
    public boolean onStart(Request request, boolean requestedCache) {
        // By default every start is accepted; the presenter's override returns false once its view
        // is gone.
        return true;
    }

    @Override
    public void onSuccess(Request request, Result result) {}

    public void onSuccessList(Request request, String result, String nextPage) {}

    public void onSuccessListFromCache(Request request, String result) {}

    @Override
    public boolean isParseSelf() {
        return false;
    }

    @Override
    public Result parse(Request request, String text) {
        return null;
    }

    @Override
    public void onError(Request request, int responseStatus, String message,
                        boolean requestedCache) {}

    @Override
    public void onCancel(Request request) {}

}
