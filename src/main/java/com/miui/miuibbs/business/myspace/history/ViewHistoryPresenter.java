/*
 * Loads and clears the user's view history over the network and feeds the results to the view.
 * Both requests need the login cookie, which a LoadCookieAsyncTask fetches once and caches in
 * mCookie; later calls use the cached value directly. List and clear replies both arrive in
 * onRequestListSuccess and are told apart by their path key. The list builds up in mHistoryList,
 * the same object handed to the view. onDestroy cancels both network models.
 */
package com.miui.miuibbs.business.myspace.history;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.miui.miuibbs.R;
import com.miui.miuibbs.base.BBSBaseResult;
import com.miui.miuibbs.base.NetworkModel;
import com.miui.miuibbs.base.NetworkRequestBean;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.utility.LoadCookieAsyncTask;
import com.miui.miuibbs.utility.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ViewHistoryPresenter extends ViewHistoryContract.MVPPresenter {

    private Map<String, String> mCookie;
    private Activity mActivity;
    /**
     * Holds every page fetched since the last refresh; a refresh or a successful clear empties it.
     */
    private List<HistoryTopicInfo> mHistoryList = new ArrayList<>();
    private LoadCookieAsyncTask mLoadCookieTask;
    private NetworkModel mListModel = new NetworkModel(HistoryTopicInfo.class);
    private NetworkModel mDeleteModel = new NetworkModel(Boolean.class);

    public ViewHistoryPresenter(ViewHistoryContract.MVPView mvpView) {
        super(mvpView);
        // The view's context is cast to Activity, so the view must be backed by an Activity.
        mActivity = (Activity) mView.getContext();
    }

    @Override
    public void sendListRequest(boolean isRefresh) {
        // With no cookie yet, a new load task starts only when Util.isAsyncTaskAvailable reports
        // the current one as not available; otherwise the call does nothing. This single task
        // field is shared with sendDeleteRequest.
        if (mCookie != null) {
            doListRequest(mCookie, isRefresh);
        } else if (!Util.isAsyncTaskAvailable(mLoadCookieTask)) {
            mLoadCookieTask = new LoadCookieAsyncTask() {
                @Override
                protected void onPostExecute(Object result) {
                    // The result is used only if the task was not cancelled and the activity is
                    // still available; isRefresh is captured from the call that started the task.
                    if (!isCancelled() && Util.isActivityAvailable(mActivity)) {
                        mCookie = (Map<String, String>) result;
                        doListRequest(mCookie, isRefresh);
                    }
                }
            };
            mLoadCookieTask.execute((Activity) mView.getContext());
        }
    }

    @Override
    void sendDeleteRequest() {
        // Takes the same cookie path as sendListRequest, then sends the clear request.
        if (mCookie != null) {
            doDeleteRequest();
        } else if (!Util.isAsyncTaskAvailable(mLoadCookieTask)) {
            mLoadCookieTask = new LoadCookieAsyncTask() {
                @Override
                protected void onPostExecute(Object result) {
                    if (!isCancelled() && Util.isActivityAvailable(mActivity)) {
                        mCookie = (Map<String, String>) result;
                        doDeleteRequest();
                    }
                }
            };
            mLoadCookieTask.execute((Activity) mView.getContext());
        }
    }

    /**
     * This single-result callback is left empty; both the list and clear replies are handled in
     * onRequestListSuccess.
     */
    @Override
    protected void onRequestSuccess(NetworkRequestBean request, BBSBaseResult result) {

    }

    @Override
    protected void onRequestListSuccess(NetworkRequestBean request, String resultListString, String nextPageUrl) {
        if ("Path2/USER_CLEAR_VIEW_HISTORY".equals(request.getPathKey())) {
            boolean tSuccess = false;
            try {
                // The clear reply body is a JSON boolean. A parse failure shows a toast and leaves
                // tSuccess false, so the list is kept.
                tSuccess = new Gson().fromJson(resultListString, Boolean.class);
            } catch (Exception e) {
                UiUtil.showToast(R.string.error_data_parse_error);
            }
            if (tSuccess) {
                // On success the shared list is emptied and the view switches to its empty layout.
                mHistoryList.clear();
                mView.updateView(mHistoryList);
            }
        } else if ("Path2/USER_VIEW_HISTORY".equals(request.getPathKey())) {
            List<HistoryTopicInfo> tResult = null;
            try {
                // The anonymous TypeToken subclass keeps the List<HistoryTopicInfo> element type
                // available to Gson at runtime.
                tResult = new Gson().fromJson(resultListString, new TypeToken<List<
                        HistoryTopicInfo>>() {
                }.getType());
            } catch (JsonParseException e) {
                UiUtil.showToast(R.string.error_data_parse_error);
                e.printStackTrace();
            }
            if (tResult != null) {
                // Example: a refresh reply of 10 items leaves 10, and a following next-page reply
                // of 10 brings the list to 20.
                if (request.isRefresh()) {
                    mHistoryList.clear();
                }
                mHistoryList.addAll(tResult);
                mView.updateView(mHistoryList);
            }
        }
        // The base class handler is still called for every reply, including path keys matched by
        // neither branch.
        super.onRequestListSuccess(request, resultListString, nextPageUrl);
    }

    @Override
    protected void onError(String pathKey, int statusCode, String desc, boolean hasCache) {
        // Only list errors reach the view. It re-renders what is already loaded, or the empty
        // layout, which also stops the refresh indicator; clear errors are not passed on.
        if ("Path2/USER_VIEW_HISTORY".equals(pathKey)) {
            mView.updateView(mHistoryList);
        }
    }

    private void doListRequest(Map<String, String> cookie, boolean isRefresh) {
        final NetworkRequestBean tRequest = NetworkRequestBean.create("Path2/USER_VIEW_HISTORY");
        tRequest.addCookie(cookie);
        tRequest.setIsRefresh(isRefresh);
        tRequest.shouldIsListRequest();
        mListModel.execute(tRequest, mCallback);
    }

    private void doDeleteRequest() {
        final NetworkRequestBean tRequest = NetworkRequestBean.create("Path2/USER_CLEAR_VIEW_HISTORY");
        // Uses the cached cookie field; callers reach this only after mCookie has been set.
        tRequest.addCookie(mCookie);
        // POST
        tRequest.setRequestMethod(1);
        tRequest.shouldIsListRequest();
        mDeleteModel.execute(tRequest, mCallback);
    }

    @Override
    public void onDestroy() {
        // Cancels pending list and clear requests on both network models.
        mListModel.cancelAll();
        mDeleteModel.cancelAll();
    }
}
