/*
 * Loads the user's own questions and answers page by page for the Q&A view, keeping one growing
 * list and one page counter for each type. Each fetch or refetch advances the counter, then
 * loadCookieAndLoadData sends the request at once with the cached cookie, or first runs a cookie
 * task for that type and sends the request from the task's callback. Responses come back through
 * onRequestListSuccess or onError, told apart by path key. Each path appends to or keeps its list
 * and hands the whole list to the view. onDestroy cancels pending requests on both models.
 */
package com.miui.miuibbs.business.myspace.myqanda;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.miui.miuibbs.base.BBSBaseResult;
import com.miui.miuibbs.base.NetworkModel;
import com.miui.miuibbs.base.NetworkRequestBean;
import com.miui.miuibbs.utility.LoadCookieAsyncTask;
import com.miui.miuibbs.utility.Util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class MyQAndAPresenter extends MyQAndAContract.MVPPresenter {
    /**
     * Used both as the type flag and as the index into mLoadCookieTasks, so the two values must
     * stay 0 and 1.
     */
    private static final int TYPE_QUESTION = 0;
    private static final int TYPE_ANSWER = 1;
    /**
     * Null until the first cookie task finishes; after that both types share it, and every later
     * request is sent without starting another task.
     */
    private Map<String, String> mCookie;

    /**
     * Holds the number of the last page requested, with 0 meaning none yet; the fetch methods
     * pre-increment it, so the first request asks for page 1.
     */
    private int mQuestionPage = 0;
    private int mAnswerPage = 0;

    //为什么要两个Model 因为我的回答 我的提问 请求地址是分开的
    private NetworkModel mQuestionModel;
    private NetworkModel mAnswerModel;
    /**
     * One cookie task per type, so a fetch of the other type is not dropped while one runs.
     */
    private LoadCookieAsyncTask[] mLoadCookieTasks = new LoadCookieAsyncTask[2];
    private List<MyAnswerItem> mAnswerList;
    private List<MyQuestionItem> mQuestionList;

    MyQAndAPresenter(MyQAndAContract.MVPView view) {
        super(view);
        mQuestionModel = new NetworkModel(MyQuestionItem.class);
        mAnswerModel = new NetworkModel(MyAnswerItem.class);
        mAnswerList = new LinkedList<>();
        mQuestionList = new LinkedList<>();
    }


    @Override
    protected void onRequestSuccess(NetworkRequestBean networkRequestBean, BBSBaseResult baseResult) {
    }

    @Override
    protected void onRequestListSuccess(NetworkRequestBean request, String resultListString, String nextPageUrl) {
        // An empty body returns before the view is updated, so the list is left exactly as it was.
        if (TextUtils.isEmpty(resultListString)) {
            return;
        }

        if ("Path2/USER_MY_ANSWER_THREAD".equals(request.getPathKey())) {
            try {
                //是我的提问
                List<MyQuestionItem> tInfoList = new Gson().fromJson(resultListString, new TypeToken<List<MyQuestionItem>>() {
                }.getType());
                // New items are appended, not replaced; the list is cleared only in
                // reFetchQuestionInfo, so a refresh starts from an empty list.
                if (tInfoList != null) {
                    mQuestionList.addAll(tInfoList);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } finally {
                // Runs in finally so the view is updated, and can end its loading state, even when
                // parsing throws a JsonParseException.
                mView.updateQuestionListView(mQuestionList);
            }

        } else if ("Path2/USER_MY_ANSWER_POST".equals(request.getPathKey())) {
            //是我的回复
            try {
                //我的回答
                List<MyAnswerItem> tInfoList = new Gson().fromJson(resultListString, new TypeToken<List<MyAnswerItem>>() {
                }.getType());
                if (tInfoList != null) {
                    mAnswerList.addAll(tInfoList);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } finally {
                mView.updateAnswerListView(mAnswerList);
            }
        }
    }

    @Override
    protected void onError(String pathKey, int statusCode, String desc, boolean result) {
        // The failed page is asked for again next time, and the view ends its refresh.
        if ("Path2/USER_MY_ANSWER_THREAD".equals(pathKey)) {
            // For example, after page 3 fails the counter goes back to 2, so the next
            // fetchQuestionInfo pre-increments it and requests page 3 again.
            mQuestionPage--;
            mView.updateQuestionListView(mQuestionList);
        } else if ("Path2/USER_MY_ANSWER_POST".equals(pathKey)) {
            mAnswerPage--;
            mView.updateAnswerListView(mAnswerList);
        }
    }

    @Override
    public void onDestroy() {
        mQuestionModel.cancelAll();
        mAnswerModel.cancelAll();
    }

    @Override
    void reFetchQuestionInfo() {
        // Resetting to 0 before the pre-increment makes the refresh ask for page 1 with isRefresh
        // true.
        mQuestionPage = 0;
        mQuestionList.clear();
        loadCookieAndLoadData(TYPE_QUESTION, String.valueOf(++mQuestionPage),true);
    }

    @Override
    void fetchQuestionInfo() {
        loadCookieAndLoadData(TYPE_QUESTION, String.valueOf(++mQuestionPage),false);
    }

    /**
     * page is already the string form of the advanced counter; the cookie task captures it and
     * isRefresh, so the request sent later uses the same values.
     */
    private void loadCookieAndLoadData(final int type, final String page, final boolean isRefresh) {
        if (mCookie != null) {
            if (type == TYPE_QUESTION) {
                doRequestQuestionInfo(page,isRefresh);
            } else {
                doMyAnswerRequest(page,isRefresh);
            }
        } else {
            // A new cookie task is started only when Util.isAsyncTaskAvailable reports false for
            // the current one of this type.
            if (!Util.isAsyncTaskAvailable(mLoadCookieTasks[type])) {
                mLoadCookieTasks[type] = new LoadCookieAsyncTask() {
                    @Override
                    protected void onPostExecute(Object o) {
                        if (!isCancelled()) {
                            // The view's context must be an Activity, since it is cast here and at
                            // execute; the cookie is stored and the request sent only while that
                            // Activity is still available.
                            if (Util.isActivityAvailable((Activity)mView.getContext())) {
                                mCookie = (Map<String, String>) o;
                                if (type == TYPE_QUESTION) {
                                    doRequestQuestionInfo(page,isRefresh);
                                } else {
                                    doMyAnswerRequest(page,isRefresh);
                                }
                            }
                        }
                    }
                };

                mLoadCookieTasks[type].execute((Activity) mView.getContext());
            }
        }
    }

    private void doRequestQuestionInfo(String page, boolean isRefresh) {
        // onRequestListSuccess and onError compare against this path key to route results to the
        // question list.
        NetworkRequestBean tRequest = NetworkRequestBean.create("Path2/USER_MY_ANSWER_THREAD");
        Map<String, String> params = new HashMap<>();
        params.put("page", page);

        tRequest.addParams(params);
        tRequest.addCookie(mCookie);
        tRequest.setIsRefresh(isRefresh);
        tRequest.shouldIsListRequest();
        tRequest.shouldUseSelfListUrl();
        // Results arrive through mCallback, which the answer model shares.
        mQuestionModel.execute(tRequest, mCallback);
    }

    @Override
    public void reFetchAnswerInfo() {
        mAnswerPage = 0;
        mAnswerList.clear();
        loadCookieAndLoadData(TYPE_ANSWER, String.valueOf(++mAnswerPage),true);

    }

    @Override
    public void fetchAnswerInfo() {
        loadCookieAndLoadData(TYPE_ANSWER, String.valueOf(++mAnswerPage),false);
    }

    private void doMyAnswerRequest(String page, boolean isRefresh) {
        // Same as doRequestQuestionInfo except for the answer path key and mAnswerModel.
        NetworkRequestBean tRequest = NetworkRequestBean.create("Path2/USER_MY_ANSWER_POST");
        Map<String, String> params = new HashMap<>();
        params.put("page", page);

        tRequest.addParams(params);
        tRequest.addCookie(mCookie);
        tRequest.setIsRefresh(isRefresh);
        tRequest.shouldIsListRequest();
        tRequest.shouldUseSelfListUrl();
        mAnswerModel.execute(tRequest, mCallback);
    }
}
