/*
 * Turns network callback events into view updates through its public mCallback instance. Each
 * event first returns early if the view is null or destroyed. Success and error events also return
 * early when the request is not a NetworkRequestBean. The rest shows or hides progress by the
 * request's path key, writes results to BBSCache and forwards them to the overridable hooks
 * onRequestSuccess, onRequestListSuccess, onError, onCancel and parse. mIsFirstShowBusiness
 * confines the progress indicator to loads before the first success.
 */
package com.miui.miuibbs.base;

import android.support.annotation.NonNull;

import com.miui.miuibbs.base.cache.BBSCache;
import com.miui.miuibbs.util.GsonUtil;
import com.miui.miuibbs.util.UiUtil;

public abstract class BBSBasePresenter<T extends IBBSView> {

    protected T mView;
    /**
     * Only success paths set this to false, and from then on onStart stops showing progress.
     * Errors and cancels leave it true, so a retry after a failed first load still shows progress.
     */
    private boolean mIsFirstShowBusiness = true;
    public ICallback<IRequest, BBSBaseResult> mCallback =
        new BBSBaseCallback<IRequest, BBSBaseResult>() {
            @Override
            public boolean onStart(IRequest request, boolean requestedCache) {
                boolean tIsAvailable = true;
                // Returns false only when the view is gone; every other request may start, whether
                // or not it is a NetworkRequestBean.
                if (mView == null || mView.isDestroy()) {
                    return false;
                }
                // Progress is shown only for NetworkRequestBean requests whose view asks for it,
                // and only before the first success.
                if (request instanceof NetworkRequestBean) {
                    NetworkRequestBean tNetworkRequestBean = ((NetworkRequestBean) request);
                    if (mView.needProgress(tNetworkRequestBean.getPathKey(), tNetworkRequestBean
                        .isRefresh())) {
                        if (mIsFirstShowBusiness) {
                            mView.showProgress(tNetworkRequestBean.getPathKey());
                        }
                    }
                }
                return tIsAvailable;
            }

            @Override
            public void onSuccess(IRequest request, BBSBaseResult result) {
                if (mView == null || mView.isDestroy() || !(request instanceof NetworkRequestBean)) {
                    return;
                }
                // The view is told to open its page before the subclass sees the result.
                mView.openBusinessPage();
                NetworkRequestBean tNetworkRequestBean = ((NetworkRequestBean) request);
                onRequestSuccess(tNetworkRequestBean, result);
                // Single results are cached as Gson JSON bytes under the request's cache key
                // whenever caching is on, on a refresh or not. The write happens only after the
                // subclass hook has run, and a null result is not cached.
                if (tNetworkRequestBean.isShouldCache() && result != null) {
                    BBSCache.getInstance().put(tNetworkRequestBean.getCacheKey(), GsonUtil
                        .toJson(result)
                        .getBytes());
                }

                if (mView.needProgress(tNetworkRequestBean.getPathKey(), tNetworkRequestBean.isRefresh())) {
                    mView.hideProgress(tNetworkRequestBean.getPathKey());
                }
                mIsFirstShowBusiness = false;
            }

            @Override
            public void onSuccessList(IRequest request, String result, String nextPage) {
                if (mView == null || mView.isDestroy() || !(request instanceof NetworkRequestBean)) {
                    return;
                }
                mView.openBusinessPage();
                NetworkRequestBean tNetworkRequestBean = ((NetworkRequestBean) request);
                // List bodies are cached only on a refresh with a non-empty body, so later pages
                // never overwrite the first page's cache. Unlike onSuccess, the write comes before
                // the subclass hook. result must not be null because isEmpty is called on it.
                if (tNetworkRequestBean.isRefresh() && tNetworkRequestBean.isShouldCache() && !result
                    .isEmpty()) {
                    BBSCache.getInstance().put(tNetworkRequestBean.getCacheKey(), result.getBytes());
                }
                onRequestListSuccess(tNetworkRequestBean, result, nextPage);
                if (mView.needProgress(tNetworkRequestBean.getPathKey(), tNetworkRequestBean.isRefresh())) {
                    // Here progress is hidden only on the first load, matching onStart, whereas
                    // onSuccess and the cache path hide it every time.
                    if (mIsFirstShowBusiness) {
                        mView.hideProgress(tNetworkRequestBean.getPathKey());
                    }
                }
                mIsFirstShowBusiness = false;
            }

            @Override
            public void onSuccessListFromCache(IRequest request, String result) {
                if (mView == null || mView.isDestroy() || !(request instanceof NetworkRequestBean)) {
                    return;
                }
                mView.openBusinessPage();
                NetworkRequestBean tNetworkRequestBean = ((NetworkRequestBean) request);
                // Cached lists carry no next-page link, so an empty string is passed as nextPage.
                onRequestListSuccess(tNetworkRequestBean, result, "");
                if (mView.needProgress(tNetworkRequestBean.getPathKey(), tNetworkRequestBean.isRefresh())) {
                    mView.hideProgress(tNetworkRequestBean.getPathKey());
                }
                mIsFirstShowBusiness = false;
            }

            @Override
            public void onError(IRequest request, int responseStatus, String message,
                                boolean requestedCache) {
                if (mView == null || mView.isDestroy() || !(request instanceof NetworkRequestBean)) {
                    return;
                }
                NetworkRequestBean tNetworkRequest = ((NetworkRequestBean) request);

                // The subclass hook runs before the error page, progress and toast handling, with
                // requestedCache passed on as aHasCache.
                BBSBasePresenter.this.onError(tNetworkRequest.getPathKey(), responseStatus, message, requestedCache);

                // The error page appears only if the request asks for one; the toast below is
                // decided separately, per path key.
                if (tNetworkRequest.isShowErrorPage()) {
                    // -3 marks a network failure, everything else is treated as a parse error
                    if (responseStatus == -3) {
                        mView.networkError(tNetworkRequest.getPathKey(), message);
                    } else {
                        mView.dataParseError(tNetworkRequest.getPathKey(), message);
                    }
                }
                if (mView.needProgress(tNetworkRequest.getPathKey(), tNetworkRequest.isRefresh())) {
                    mView.hideProgress(tNetworkRequest.getPathKey());
                }
                if (isShowWarningToast(tNetworkRequest.getPathKey())) {
                    UiUtil.showToast(message);
                }
            }

            @Override
            public void onCancel(IRequest request) {
                if (mView == null || mView.isDestroy()) {
                    return;
                }
                if (request instanceof NetworkRequestBean) {
                    NetworkRequestBean tNetworkRequest = ((NetworkRequestBean) request);
                    if (mView.needProgress(tNetworkRequest.getPathKey(), tNetworkRequest.isRefresh())) {
                        mView.hideProgress(tNetworkRequest.getPathKey());
                    }
                }
                // The subclass onCancel hook runs for every request type, while progress is hidden
                // only for NetworkRequestBean requests.
                BBSBasePresenter.this.onCancel(request);
            }

            @Override
            public boolean isParseSelf() {
                // parse and isParseSelf delegate to the presenter, so a subclass overrides these
                // two methods rather than the callback.
                return BBSBasePresenter.this.isParseSelf();
            }

            @Override
            public BBSBaseResult parse(IRequest request, String text) {
                return BBSBasePresenter.this.parse(request, text);
            }
        };

    public BBSBasePresenter(T view) {
        mView = view;
    }

    /**
     * Required hook for single results. It runs after openBusinessPage and before the result is
     * written to the cache.
     */
    protected abstract void onRequestSuccess(@NonNull NetworkRequestBean aRequest,
                                             BBSBaseResult result);

    /**
     * Receives the raw list body as a string and the next-page link, which is empty for cached
     * data.
     */
    protected void onRequestListSuccess(@NonNull NetworkRequestBean aRequest,
                                        String result, String nextPage) {}

    /**
     * Runs before any error page or toast; aHasCache is the requestedCache flag passed through
     * from the callback.
     */
    protected void onError(String aPathKey, int aStatus,
                           String aMessage, boolean aHasCache) {}

    public void onCancel(IRequest aRequest) {}

    public abstract void onDestroy();

    protected boolean isParseSelf() {
        return false;
    }

    /**
     * Returning true makes onError also show the error message as a toast for that path key.
     */
    protected boolean isShowWarningToast(String aPathKey) {
        return false;
    }

    protected BBSBaseResult parse(IRequest request, String text) {
        return null;
    }
}
