/*
 * Loads a circle's post list over the network, mixes ad and recommendation cards into it, and
 * handles follow and like requests for the specific-circle view. Three NetworkModels share
 * mCallback. Their results arrive in onRequestSuccess for the circle list, in onRequestListSuccess
 * for following, and in onError. Requests attach mCookie; ensureCookie fetches a cookie in the
 * background only when none is held, then starts a refresh load. The merged list is kept in
 * mSpecificCircleInfo, and the delete-ad event edits it. onDestroy sets a flag, drops the data,
 * cancels all three models and unregisters both event listeners.
 */
package com.miui.miuibbs.business.specificcircle;

import android.app.Activity;
import android.util.Pair;

import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.base.BBSBaseResult;
import com.miui.miuibbs.base.NetworkModel;
import com.miui.miuibbs.base.NetworkRequestBean;
import com.miui.miuibbs.base.asynctask.BBSAsyncTask;
import com.miui.miuibbs.base.asynctask.MessageSequenceId;
import com.miui.miuibbs.base.eventbus.intent.IntentMessageManager;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEvent;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEventListener;
import com.miui.miuibbs.business.advertisement.AdManager;
import com.miui.miuibbs.business.circle.circlelist.CircleRecommendInfo;
import com.miui.miuibbs.business.circle.circlelist.MostLikePost;
import com.miui.miuibbs.business.circle.circlelist.SpecificCircleInfo;
import com.miui.miuibbs.business.circlerecommend.CircleRecommendManager;
import com.miui.miuibbs.provider.MyInfo;
import com.miui.miuibbs.provider.StatusInfo;
import com.miui.miuibbs.util.PreferencesUtil;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.utility.ConfirmAccountTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SpecificCirclePresenter extends SpecificCircleContract.MVPPresenter {
    /**
     * Converts elapsed milliseconds to whole minutes for the 30-minute recommendation check.
     */
    private static final long MILLISECONDS_PER_MINUTE = 60 * 1000;
    public static final String TAG = SpecificCirclePresenter.class.getSimpleName();
    private BBSAsyncTask mGetCookieTask;
    /**
     * Checked when the cookie task finishes, so a result that arrives after onDestroy starts no
     * request.
     */
    private boolean mDestroyed = false;
    private Map<String, String> mCookie;
    private SpecificCircleInfo mSpecificCircleInfo;

    /**
     * Offsets returned by the ad and recommendation managers are fed back into their next call, so
     * insertion continues across pages.
     */
    private int mAdLeftOffset = 0;
    private int mRecommendLeftOffset = 0;
    /**
     * Counts recommendation cards inserted since the last time save. At 3 or more the time is
     * saved and the count resets to 0.
     */
    private int mTotalInsertCount = 0;
    /**
     * Preference key for the last recommendation time. It starts as TAG and becomes TAG plus the
     * uid after a login event, so each account keeps its own timer.
     */
    private String mSaveCardKey = TAG;

    private IntentResultEventListener mLoginEventListener = new IntentResultEventListener() {
        @Override
        public void handleIntentResult(HashMap<String, String> params) {
            updateSaveCardKey();
        }

        @Override
        public String getKeyIdentifier() {
            return "login";
        }
    };

    private IntentResultEventListener mDeleteAdItemListener = new IntentResultEventListener() {
        @Override
        public void handleIntentResult(HashMap<String, String> params) {
            // Removes the ad with this id from the held list, then redraws with the shortened
            // list.
            String tAdId = params.get("ad_id");
            removeAdFromList(tAdId);
            // 刷新界面
            mView.updateView(mSpecificCircleInfo);
        }

        @Override
        public String getKeyIdentifier() {
            return "delete_id";
        }
    };

    private NetworkModel mCircleDetailListModel;
    private NetworkModel mFollowCircleModel;
    private NetworkModel mRequestLikeModel;

    public SpecificCirclePresenter(SpecificCircleContract.MVPView mvpView) {
        super(mvpView);
        mCircleDetailListModel = new NetworkModel(SpecificCircleInfo.class);
        mFollowCircleModel = new NetworkModel(Boolean.class);
        mRequestLikeModel = new NetworkModel(StatusInfo.class);
    }

    public void ensureCookie(final HashMap<String, String> params) {
        // When a cookie is already held nothing happens here and no request is sent, so the caller
        // has to load the list itself.
        if (mCookie == null) {
            mGetCookieTask = new BBSAsyncTask<Object, Void, Object>(MessageSequenceId.gen()) {

                @Override
                protected Object doTaskInBackground(Object[] params) {
                    return BbsAccountManager.getInstance().getAccountCookie();
                }

                @Override
                protected void onTaskFinished(Object o) {
                    if (mDestroyed) {
                        return;
                    }
                    mCookie = (Map<String, String>) o;
                    // The first load after fetching a cookie is a refresh, so it replaces any held
                    // circle data.
                    sendCircleDetailListRequest(params, true);
                }
            };
            mGetCookieTask.execute();
        }
    }

    public void setCookie(Map<String, String> cookie) {
        mCookie = cookie;
    }

    public void sendCircleDetailListRequest(HashMap<String, String> params, boolean isRefresh) {
        NetworkRequestBean tCircleDetailListRequest = NetworkRequestBean.create(Path.KEY_CIRCLE_DISPLAY);
        tCircleDetailListRequest.addCookie(mCookie);
        tCircleDetailListRequest.addParams(params);
        tCircleDetailListRequest.setIsRefresh(isRefresh);
        mCircleDetailListModel.execute(tCircleDetailListRequest, mCallback);
        // Both listeners are registered on every list request and unregistered only in onDestroy.
        registerDeleteAdEvent();
        IntentMessageManager.getInstance().registerEvent(mLoginEventListener);
    }

    public void sendFollowingCircleRequest(HashMap<String, String> params) {
        NetworkRequestBean tFollowCircleRequest = NetworkRequestBean.create(Path.KEY_FOLLOWING_CIRCLE);
        tFollowCircleRequest.addCookie(mCookie);
        tFollowCircleRequest.addParams(params);
        // The follow result is handled in onRequestListSuccess, which reads the returned string as
        // a boolean.
        tFollowCircleRequest.shouldIsListRequest();
        tFollowCircleRequest.setRequestMethod(1);
        mFollowCircleModel.execute(tFollowCircleRequest, mCallback);
    }

    private void registerDeleteAdEvent() {
        IntentMessageManager.getInstance().registerEvent(mDeleteAdItemListener);
    }

    private void removeAdFromList(String adId) {
        if (mSpecificCircleInfo == null || mSpecificCircleInfo.list == null || mSpecificCircleInfo.list.isEmpty()
                || StringUtils.isEmpty(adId)) {
            return;
        }

        Iterator<CircleRecommendInfo> iterator = mSpecificCircleInfo.list.iterator();
        while (iterator.hasNext()) {
            CircleRecommendInfo item = iterator.next();
            // Only items with a non-empty adType count as ads. Returning right after remove means
            // the iterator is never advanced over the modified list, and only the first match is
            // removed.
            if (StringUtils.notEmpty(item.adType) && adId.equals(item.id)) {
                mSpecificCircleInfo.list.remove(item);
                return ;
            }
        }
    }

    @Override
    public void onClickLikeBtn(final String tid, final String pid, final boolean isLike) {
        // A logged-in user's like is sent at once. Otherwise login runs first and the request is
        // sent from onResponseSuccess.
        if (BbsAccountManager.getInstance().isLogin()) {
            responseClickItemLike(tid, pid, isLike);
        } else {
            BbsAccountManager.getInstance().loginAccount((Activity) mView.getContext(), new ConfirmAccountTask.SimpleMyInfoCallback((Activity) mView.getContext()) {
                @Override
                public void onLoginSuccess(Map<String, String> xiaoMiAccountCookies) {
                    mCookie = xiaoMiAccountCookies;
                }

                @Override
                public void onLoginFailed(String desc) {
                    super.onLoginFailed(desc);
                    // On a failed login this flips the matching post's like flag and count in the
                    // held list, then tells the view.
                    changeLikeStatus(tid, pid);
                    // 失败后清空继续等待有效的cookie
                    mCookie = null;
                }

                @Override
                public void onResponseSuccess() {
                    responseClickItemLike(tid, pid, isLike);
                }

                @Override
                public void onNoAccountForForum() {
                    mView.jumpToLoginPage();
                }
            });
        }
    }

    private void responseClickItemLike(String tid, String pid, boolean isLike) {
        NetworkRequestBean tItemLikeRequest = NetworkRequestBean.create("Path1/SET_POST_LIKE");
        tItemLikeRequest.setRequestMethod(1);
        tItemLikeRequest.addParam("tid", tid);
        tItemLikeRequest.addParam("pid", pid);
        // "on" sets a like and "off" clears it.
        tItemLikeRequest.addParam("type", isLike ? "on" : "off");
        tItemLikeRequest.addCookie(mCookie);
        mRequestLikeModel.execute(tItemLikeRequest, mCallback);
    }

    @Override
    protected void onRequestSuccess(NetworkRequestBean request, BBSBaseResult result) {
        if (result == null) {
            mView.requestError();
            return;
        }

        if (Path.KEY_CIRCLE_DISPLAY.equals(request.getPathKey())) {
            SpecificCircleInfo tSpecificCircleInfo = (SpecificCircleInfo) result;
            // A refresh replaces the held data. A load-more keeps it, and the new page is appended
            // further down.
            if (request.isRefresh()) {
                mSpecificCircleInfo = tSpecificCircleInfo;
            }

            List<CircleRecommendInfo> tCircleRecommendList = tSpecificCircleInfo.list;
            // 不管是刷新还是加载，都插入广告数据
            mAdLeftOffset = AdManager.getInstance().insertAdIntoList(tCircleRecommendList, CircleRecommendInfo.class,
                    "forum", mAdLeftOffset, request.isRefresh());

            // 距上次保存时间超过30分钟才插入推荐
            if (isBiggerThan30Minutes()) {
                Pair<Integer, Integer> tResultPair = CircleRecommendManager.getInstance(mView.getContext()).insertRecommendToList(tCircleRecommendList,
                        CircleRecommendInfo.class, BBSBaseResult.RECOMMEND_TYPE, mRecommendLeftOffset, request.isRefresh());
                // The pair's first value is the next offset to pass back in; its second value is
                // how many cards were inserted.
                mRecommendLeftOffset = tResultPair.first;
                mTotalInsertCount += tResultPair.second;
                if (mTotalInsertCount >= 3) {
                    saveCurrentTime();
                    mTotalInsertCount = 0;
                }
            }
            if (!request.isRefresh()) {
                // A load-more relies on a prior refresh having set mSpecificCircleInfo, because
                // the page is appended to its list.
                mSpecificCircleInfo.list.addAll(tCircleRecommendList);
            }

            mView.updateView(mSpecificCircleInfo);
        }
    }

    private void updateSaveCardKey() {
        MyInfo tInfo = BbsAccountManager.getInstance().getMyInfo();
        String uid = "";
        if (tInfo != null) {
            uid = tInfo.getUid();
        }
        mSaveCardKey = TAG + uid;
    }

    private void saveCurrentTime() {
        long now = System.currentTimeMillis();
        PreferencesUtil.putLong(mView.getContext(), mSaveCardKey, now);
    }

    private boolean isBiggerThan30Minutes() {
        long now = System.currentTimeMillis();
        long tLastTime = PreferencesUtil.getDefaultPreferences(mView.getContext()).getLong(mSaveCardKey, 0l);
        // Integer division truncates: 30 min 59 s gives 30, which fails the check, and 31 min
        // (1,860,000 ms) gives 31, which passes.
        return (now - tLastTime) / MILLISECONDS_PER_MINUTE > 30;
    }

    private void changeLikeStatus(String tid, String pid) {
        if (mSpecificCircleInfo == null || mSpecificCircleInfo.list == null || mSpecificCircleInfo.list.isEmpty()
                || StringUtils.isEmpty(tid) || StringUtils.isEmpty(pid)) {
            return ;
        }

        for (CircleRecommendInfo item : mSpecificCircleInfo.list) {
            if (item != null && item.mostLikePost != null) {
                MostLikePost tPost = item.mostLikePost;
                if (tid.equals(tPost.tid) && pid.equals(tPost.pid)) {
                    // Flips the like flag and adjusts the count by one. An unlike from 0 stays at
                    // 0 rather than going negative.
                    boolean tIsLike = !tPost.isLiked();
                    tPost.isLiked = tIsLike ? "1" : "0";
                    tPost.likes = tIsLike ? tPost.getLikes() + 1 : tPost.likes - 1 >= 0 ? tPost.likes - 1 : 0;
                    mView.onClickLikeStatusChanged(mSpecificCircleInfo);
                    return;
                }
            }
        }
    }

    @Override
    protected void onRequestListSuccess(NetworkRequestBean request, String resultListString, String nextPageUrl) {
        // An empty result string is reported as a load error, whatever request produced it.
        if (StringUtils.isEmpty(resultListString)) {
            mView.requestError();
            return;
        }

        if (Path.KEY_FOLLOWING_CIRCLE.equals(request.getPathKey())) {
            // Boolean.parseBoolean accepts only "true", case-insensitively, so any other string
            // reports a follow error.
            if (!Boolean.parseBoolean(resultListString)) {
                mView.requestFollowCircleError();
            } else {
                IntentResultEvent tEvent = new IntentResultEvent("follow_circle_success");
                // The success event carries the request's own params, so listeners can tell which
                // circle was followed.
                tEvent.setParams((HashMap) request.getParams());
                IntentMessageManager.getInstance().postMessage(tEvent);
            }
        } else {
            // Any other list result posts refresh_header.
            IntentMessageManager.getInstance().postMessage(new IntentResultEvent("refresh_header"));
        }
    }

    @Override
    protected void onError(String pathKey, int statusCode, String desc, boolean hasCache) {
        // Like-request errors match neither key and produce no view callback.
        if (Path.KEY_CIRCLE_DISPLAY.equals(pathKey)) {
            mView.requestError();
        } else if (Path.KEY_FOLLOWING_CIRCLE.equals(pathKey)) {
            mView.requestFollowCircleError();
        }
    }

    @Override
    public void onDestroy() {
        // The flag is set first so that a cookie task still running finds it and returns without
        // starting a request.
        mDestroyed = true;
        clearData();
        mFollowCircleModel.cancelAll();
        mRequestLikeModel.cancelAll();
        mCircleDetailListModel.cancelAll();
        IntentMessageManager.getInstance().unRegisterEvent(mDeleteAdItemListener);
        IntentMessageManager.getInstance().unRegisterEvent(mLoginEventListener);
    }

    private void clearData() {
        mSpecificCircleInfo = null;
    }
}
