/*
 * Loads the question-and-answer feed and the tab title for the ask-everybody page, each through
 * its own NetworkModel, and passes the results to the view. Both requests report through the
 * inherited mCallback, so the success overrides tell them apart by path key. List pages build up
 * in mQAndAInfoList, which a refresh empties first, and onDestroy stops both models.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.askeverybody;

import com.google.gson.reflect.TypeToken;
import com.miui.miuibbs.base.BBSBaseResult;
import com.miui.miuibbs.base.NetworkModel;
import com.miui.miuibbs.base.NetworkRequestBean;
import com.miui.miuibbs.business.maintab.newtablayout.IndexTab;
import com.miui.miuibbs.business.qanda.qandalist.QAndAInfoResult;
import com.miui.miuibbs.util.GsonUtil;
import com.miui.miuibbs.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AskEverybodyPresenter extends AskEverybodyContract.MVPPresenter {

    /**
     * Holds every page loaded so far; the same list object is handed to the view on each update.
     */
    private ArrayList<QAndAInfoResult> mQAndAInfoList;

    private NetworkModel mAskEverybodyListModel;

    private NetworkModel mAnswerTabModel;

    public AskEverybodyPresenter(AskEverybodyContract.MVPView view) {
        super(view);
        if (mQAndAInfoList == null) {
            mQAndAInfoList = new ArrayList<>();
        }
        mAskEverybodyListModel = new NetworkModel(QAndAInfoResult.class);
        mAnswerTabModel = new NetworkModel(IndexTab.class);
    }

    /**
     * The isRefresh flag travels on the request and is read back in onRequestListSuccess to choose
     * between replacing the list and appending to it.
     */
    public void sendAskEverybodyRequest(String listType, boolean isRefresh) {
        NetworkRequestBean tAskEverybodyListRequest = NetworkRequestBean.create("Path2/Q_AND_A_LIST");
        tAskEverybodyListRequest.addParam("type", listType);
        tAskEverybodyListRequest.shouldIsListRequest();
        tAskEverybodyListRequest.shouldCache();
        tAskEverybodyListRequest.setIsRefresh(isRefresh);
        mAskEverybodyListModel.execute(tAskEverybodyListRequest, mCallback);
    }

    public void sendAnswerTabRequest() {
        NetworkRequestBean tAnswerTabRequest = NetworkRequestBean.create("Path1/ANSWER_TAB");
        tAnswerTabRequest.shouldCache();
        mAnswerTabModel.execute(tAnswerTabRequest, mCallback);
    }

    @Override
    protected void onRequestSuccess(NetworkRequestBean request, BBSBaseResult result) {
        if (result != null) {
            // 问答Tab标题获取成功
            if ("Path1/ANSWER_TAB".equals(request.getPathKey())) {
                // The cast holds because this path key is only sent through mAnswerTabModel, which
                // was built for IndexTab.
                IndexTab tIndexTab = (IndexTab) result;
                if (tIndexTab != null) {
                    mView.setAnswerTab(tIndexTab);
                }
            }
        }
    }

    @Override
    protected void onRequestListSuccess(NetworkRequestBean request, String resultListString, String nextPageUrl) {
        if (!StringUtils.isEmpty(resultListString)) {
            // 问答content内容获取成功
            if ("Path2/Q_AND_A_LIST".equals(request.getPathKey())) {

                // Parses the raw JSON array for this page into QAndAInfoResult objects.
                List<QAndAInfoResult> tTempList = GsonUtil.fromJsonToArrayList(resultListString, new TypeToken<List<QAndAInfoResult>>() {
                }.getType(), QAndAInfoResult.class);
                // A refresh replaces the list and a later page appends to it: with 10 items
                // loaded, one more page of 10 gives 20, while a refresh returning 10 leaves just
                // those 10.
                if (request.isRefresh()) {
                    mQAndAInfoList.clear();
                }
                mQAndAInfoList.addAll(tTempList);
                mView.setQAndAInfoList(mQAndAInfoList);
            }
        }
    }

    @Override
    protected void onError(String pathKey, int statusCode, String desc, boolean hasCache) {
        super.onError(pathKey, statusCode, desc, hasCache);
    }

    @Override
    public void onDestroy() {
        // Called when the view is torn down, so neither model keeps outstanding requests for it.
        mAskEverybodyListModel.cancelAll();
        mAnswerTabModel.cancelAll();

    }


}
