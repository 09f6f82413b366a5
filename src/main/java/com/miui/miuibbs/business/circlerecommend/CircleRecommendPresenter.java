/*
 * Fetches recommended circles and sends follow or unfollow posts for the recommendation card view,
 * reporting results back through the contract callbacks. Both requests carry the account cookie,
 * which ensureCookie loads through a BBSAsyncTask on first use. Responses arrive through the
 * inherited callback as list-request strings and are routed by path key. A successful follow is
 * broadcast as a "follow_circle_success" event with its params, followed by "refresh_header",
 * while a refused or failed one hands the params back to the view.
 */
package com.miui.miuibbs.business.circlerecommend;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.base.BBSBaseResult;
import com.miui.miuibbs.base.IRequest;
import com.miui.miuibbs.base.NetworkModel;
import com.miui.miuibbs.base.NetworkRequestBean;
import com.miui.miuibbs.base.asynctask.BBSAsyncTask;
import com.miui.miuibbs.base.asynctask.MessageSequenceId;
import com.miui.miuibbs.base.eventbus.intent.IntentMessageManager;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEvent;
import com.miui.miuibbs.business.circle.circlelist.RecommendInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleRecommendPresenter extends CircleRecommendContract.MVPPresenter {
    public final static String TAG = CircleRecommendPresenter.class.getSimpleName();
    /**
     * A body of exactly this text counts as no data, as do null and empty ones.
     */
    public final static String EMPTY_LIST_STRING = "[]";

    private NetworkModel mRequestRecommendModel;
    private NetworkModel mFollowCircleModel;
    private Map<String, String> mCookie;
    private BBSAsyncTask mGetCookieTask;
    /**
     * The params of the last follow request, for onError, which is not handed the request.
     */
    private Map<String, String> mFollowParams;


    public CircleRecommendPresenter(CircleRecommendContract.MVPView mView) {
        super(mView);
        mRequestRecommendModel = new NetworkModel(RecommendInfo.class);
        mFollowCircleModel = new NetworkModel(Boolean.class);
    }

    /**
     * With no cookie yet, loads the account cookie in the background and, if asked, sends the
     * recommendation request once it arrives; with a cookie, sends at once. A null result leaves
     * mCookie null, so the next call loads again.
     */
    public void ensureCookie(final boolean needSendRequest) {
        if (mCookie == null) {
            mGetCookieTask = new BBSAsyncTask(MessageSequenceId.gen()) {
                @Override
                protected Object doTaskInBackground(Object[] tParams) {
                    return BbsAccountManager.getInstance().getAccountCookie();
                }

                @Override
                protected void onTaskFinished(Object aObj) {
                    mCookie = (Map<String, String>) aObj;
                    if (needSendRequest) {
                        sendRecommendRequest();
                    }
                }
            };
            mGetCookieTask.execute();
        } else if (needSendRequest) {
            sendRecommendRequest();
        }
    }

    public void setCookie(Map<String, String> cookie) {
        mCookie = cookie;
    }

    public void sendRecommendRequest() {
        NetworkRequestBean tRequestBean = NetworkRequestBean.create(Path.KEY_CIRCLE_RECOMMEND);
        tRequestBean.addCookie(mCookie);
        tRequestBean.shouldCache();
        tRequestBean.shouldIsListRequest();
        // The reply is handled by onRequestListSuccess, which matches on this path key;
        // onRequestSuccess does nothing.
        mRequestRecommendModel.execute(tRequestBean, this.mCallback);
    }

    /**
     * Errors of the recommendation request are ignored, so the card keeps its current content.
     */
    @Override
    protected void onError(String aPathKey, int aErrorCode, String aErrorDesc, boolean aIsNetworkError) {
        // A failed follow restores the card, as a refused one does.
        if (Path.KEY_FOLLOWING_CIRCLE.equals(aPathKey)) {
            mView.requestFollowCircleError(mFollowParams);
        }
    }

    @Override
    protected void onRequestSuccess(NetworkRequestBean request, BBSBaseResult result) {

    }

    @Override
    protected void onRequestListSuccess(NetworkRequestBean request, String responseListString, String nextPageUrl) {
        if (request.getPathKey().equals(Path.KEY_CIRCLE_RECOMMEND)) {
            if (responseListString == null || responseListString.isEmpty() || responseListString.equals(EMPTY_LIST_STRING)) {
                mView.hasNoRecommendData();
                return;
            }
            // Gson reads the body as a JSON array of RecommendInfo; an array that parses to
            // nothing still counts as no data.
            List<RecommendInfo> tInfos = (List<RecommendInfo>) new Gson().fromJson(responseListString, new TypeToken<List<RecommendInfo>>() {
            }.getType());
            if (tInfos != null && !tInfos.isEmpty()) {
                mView.updateRecommendView(tInfos);
            } else {
                mView.hasNoRecommendData();
            }
        } else if (request.getPathKey().equals(Path.KEY_FOLLOWING_CIRCLE)) {
            // The follow reply is the body text itself; anything but "true" in any letter case
            // counts as refused.
            boolean success = Boolean.parseBoolean(responseListString);
            if (!success) {
                mView.requestFollowCircleError(request.getParams());
            } else {
                IntentResultEvent tEvent = new IntentResultEvent("follow_circle_success");
                // The cast needs the params map to be a HashMap, which CircleRecommendView passes;
                // its updateFollowView reads circleId and type from it.
                tEvent.setParams((HashMap<String, String>) request.getParams());
                IntentMessageManager.getInstance().postMessage(tEvent);
                // "refresh_header" goes out second and carries no params.
                tEvent = new IntentResultEvent("refresh_header");
                IntentMessageManager.getInstance().postMessage(tEvent);
            }
        }
    }

    @Override
    public void onCancel(IRequest aRequest) {
    }

    public void sendFollowingCircleRequest(Map<String, String> params) {
        NetworkRequestBean tFollowCircleRequest = NetworkRequestBean.create(Path.KEY_FOLLOWING_CIRCLE);
        tFollowCircleRequest.addCookie(mCookie);
        tFollowCircleRequest.addParams(params);
        // Stored so onError can report it; only the latest follow is kept, so overlapping follows
        // report the later one's params on error.
        mFollowParams = params;
        tFollowCircleRequest.shouldIsListRequest();
        tFollowCircleRequest.setRequestMethod(Request.Method.POST);
        mFollowCircleModel.execute(tFollowCircleRequest, mCallback);
    }

    @Override
    public void onDestroy() {

    }
}
