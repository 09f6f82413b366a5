/*
 * Loads the "my circle" tab: it gets the account cookie once on a background task, then sends
 * banner, followed-circles header and circle-thread list requests through separate NetworkModels
 * that all report to the shared mCallback, and the success handlers tell the results apart by path
 * key. Thread pages get ads and, at most once per 30-minute window, recommendation cards inserted
 * before being appended to mCircleRecommendInfos, the one list handed to the view. Two listeners
 * on the IntentMessageManager singleton edit that same list by removing ads and toggling likes.
 * They are registered in the constructor and removed in onDestroy. Liking a post or opening circle
 * management goes through login first when the user is not logged in.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.mycircle;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;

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
import com.miui.miuibbs.base.eventbus.intent.IntentResultEventListener;
import com.miui.miuibbs.business.advertisement.AdManager;
import com.miui.miuibbs.business.circle.circlelist.CircleBannerInfo;
import com.miui.miuibbs.business.circle.circlelist.CircleHeaderInfo;
import com.miui.miuibbs.business.circle.circlelist.CircleRecommendInfo;
import com.miui.miuibbs.business.circle.circlelist.CommonHeaderInfo;
import com.miui.miuibbs.business.circle.circlelist.MostLikePost;
import com.miui.miuibbs.business.circle.circlemanager.CircleManagerActivity;
import com.miui.miuibbs.business.circlerecommend.CircleRecommendManager;
import com.miui.miuibbs.provider.MyInfo;
import com.miui.miuibbs.provider.StatusInfo;
import com.miui.miuibbs.util.PreferencesUtil;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.utility.ConfirmAccountTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCirclePresenter extends MyCircleContract.MVPPresenter {
    public static final String TAG = MyCirclePresenter.class.getSimpleName();
    /**
     * Carried across pages: each thread result passes the previous value into
     * AdManager.insertAdIntoList and keeps what it returns for the next page.
     */
    private int mAdLeftOffset = 0;
    /**
     * Same hand-off as mAdLeftOffset for recommendation cards, but only updated on pages where the
     * 30-minute window has passed.
     */
    private int mRecommendLeftOffset = 0;
    /**
     * Running sum of recommendation cards inserted since the timestamp was last saved. Once it
     * reaches 3, the time is stored and the sum restarts at 0, which closes the window for the
     * next 30 minutes.
     */
    private int mTotalInsertCount = 0;
    /**
     * Preference key for the last-insert timestamp. It starts as TAG and becomes TAG plus the uid
     * after updateSaveCardKey, so each account keeps its own timestamp.
     */
    private String mSaveCardKey = TAG;

    /**
     * On a "delete_id" event, removes the ad with the given "ad_id" and pushes the whole list to
     * the view again, even when no entry matched.
     */
    private IntentResultEventListener mDeleteAdItemListener = new IntentResultEventListener() {

        @Override
        public void handleIntentResult(HashMap<String, String> params) {
            String tAdId = params.get("ad_id");
            removeAdFromList(tAdId);
            mView.requestMyCircleListSuccess(mCircleRecommendInfos);
        }

        @Override
        public String getKeyIdentifier() {
            return "delete_id";
        }
    };

    /**
     * On a "click_like_success" event, flips the cached like state and count of the post matching
     * "tid" and "pid".
     */
    private IntentResultEventListener mClickLikeSuccessEventListener = new IntentResultEventListener() {
        @Override
        public void handleIntentResult(HashMap<String, String> aParams) {
            String tid = aParams.get("tid");
            String pid = aParams.get("pid");
            changeLikeStatus(tid, pid);
        }

        @Override
        public String getKeyIdentifier() {
            return "click_like_success";
        }
    };

    /**
     * Each model parses into the class it is given. All four report to the same mCallback, so
     * onRequestListSuccess and onRequestSuccess must branch on the request's path key.
     */
    private NetworkModel mRequestListModel = new NetworkModel(CircleRecommendInfo.class);
    private NetworkModel mRequestHeaderModel = new NetworkModel(CircleHeaderInfo.class);
    private NetworkModel mRequestBannerModel = new NetworkModel(CircleBannerInfo.class);
    private NetworkModel mRequestLikeModel = new NetworkModel(StatusInfo.class);

    /**
     * Pages accumulate here. It is cleared only when a refresh result arrives, and the same list
     * object is passed to the view every time.
     */
    private List<CircleRecommendInfo> mCircleRecommendInfos = new ArrayList<CircleRecommendInfo>();
    /**
     * Null means the cookie is not yet known, so ensureCookie fetches it. A failed login resets it
     * to null so the next load fetches it again.
     */
    private Map<String, String> mCookie;

    /**
     * Registering here means onDestroy must run to unregister, or the singleton keeps a reference
     * to this presenter.
     */
    public MyCirclePresenter(MyCircleContract.MVPView aView) {
        super(aView);
        registerDeleteAdEvent();
        registerClickLikeSuccessEvent();
    }

    private void registerDeleteAdEvent() {
        IntentMessageManager.getInstance().registerEvent(mDeleteAdItemListener);
    }

    private void registerClickLikeSuccessEvent() {
        IntentMessageManager.getInstance().registerEvent(mClickLikeSuccessEventListener);
    }

    /**
     * Only entries with a non-empty adType can match. Returning right after remove stops the
     * for-each before it advances over the changed list, which would throw
     * ConcurrentModificationException. An empty list or empty id changes nothing.
     */
    private void removeAdFromList(String adId) {
        if (mCircleRecommendInfos.isEmpty() || StringUtils.isEmpty(adId)) { return; }

        for (CircleRecommendInfo item : mCircleRecommendInfos) {
            if (!StringUtils.notEmpty(item.adType)) { continue; }

            if (adId.equals(item.id)) {
                mCircleRecommendInfos.remove(item);
                return;
            }
        }
    }

    public void sendAllRequest(boolean isRefresh) {
        ensureCookie(isRefresh);
    }

    private BBSAsyncTask mGetCookieTask;

    /**
     * Without a cookie, the account cookie is read off the main thread and the requests start from
     * onTaskFinished. Otherwise the requests start at once. If the fetch yields null, the next
     * call fetches again.
     */
    public void ensureCookie(final boolean isRefresh) {
        if (mCookie == null) {

            mGetCookieTask = new BBSAsyncTask<Object, Void, Object>(
                    MessageSequenceId.gen()) {
                @Override
                protected Object doTaskInBackground(Object[] aParams) {
                    Map<String, String> cookie = BbsAccountManager
                            .getInstance().getAccountCookie();
                    return cookie;
                }

                @Override
                protected void onTaskFinished(Object object) {
                    mCookie = (Map<String, String>) object;
                    sendCommonRequest(isRefresh);
                }
            };
            mGetCookieTask.execute();
        } else {
            sendCommonRequest(isRefresh);
        }
    }

    /**
     * Banner and header are fetched only on refresh; loading a further page asks only for the
     * thread list.
     */
    private void sendCommonRequest(boolean isRefresh) {
        if (isRefresh) {
            sendBannerRequest();
            sendHeaderRequest();
        }
        sendCircleListRequest(isRefresh);
    }

    public void sendCircleListRequest(boolean isRefresh) {
        NetworkRequestBean tRequestBean = NetworkRequestBean.create(Path.KEY_CIRCLE_THREADS);
        tRequestBean.addCookie(mCookie);
        tRequestBean.shouldCache();
        tRequestBean.shouldIsListRequest();
        // The flag travels on the bean and comes back in onRequestListSuccess, where it decides
        // whether the accumulated list is cleared.
        tRequestBean.setIsRefresh(isRefresh);
        mRequestListModel.execute(tRequestBean, mCallback);
    }

    public void sendHeaderRequest() {
        NetworkRequestBean tRequestBean = NetworkRequestBean.create(Path.KEY_MY_FOLLOWS);
        tRequestBean.addCookie(mCookie);
        tRequestBean.shouldCache();
        tRequestBean.shouldIsListRequest();
        // Always marked as refresh because the header is replaced as a whole, never paged.
        tRequestBean.setIsRefresh(true);
        mRequestHeaderModel.execute(tRequestBean, mCallback);
    }

    private void sendBannerRequest() {
        NetworkRequestBean tRequestBean = NetworkRequestBean.create(Path.KEY_CIRCLE_INDEX_BANNER);
        tRequestBean.addCookie(mCookie);
        tRequestBean.shouldCache();
        mRequestBannerModel.execute(tRequestBean, mCallback);
    }

    /**
     * Sends the like or unlike for a post as "type" on or off. The reply goes to mCallback like
     * every other request.
     */
    private void sendLikeRequest(String tid, String pid, boolean isLike) {
        NetworkRequestBean tItemLikeRequest = NetworkRequestBean.create("Path1/SET_POST_LIKE");
        tItemLikeRequest.setRequestMethod(1);
        tItemLikeRequest.addParam("tid", tid);
        tItemLikeRequest.addParam("pid", pid);
        tItemLikeRequest.addParam("type", isLike ? "on" : "off");
        tItemLikeRequest.addCookie(mCookie);
        mRequestLikeModel.execute(tItemLikeRequest, mCallback);
    }

    /**
     * Setting a non-null cookie here lets ensureCookie skip the background fetch.
     */
    public void setCookie(Map<String, String> cookie) {
        mCookie = cookie;
    }

    @Override
    protected void onRequestListSuccess(final NetworkRequestBean request, String resultListString, String nextPageUrl) {
        if (request == null) { return; }
        String key = request.getPathKey();
        // Thread pages: parse, clear on refresh, insert ads and maybe recommendations into the new
        // page, then append it and notify the view.
        if (Path.KEY_CIRCLE_THREADS.equals(key)) {

            List<CircleRecommendInfo> tInfos = new Gson().fromJson(resultListString,
                    new TypeToken<List<CircleRecommendInfo>>() {
                    }.getType());

            // Clearing before the append makes a refresh replace the list instead of growing it.
            if (request.isRefresh()){
                mCircleRecommendInfos.clear();
            }
            mAdLeftOffset = AdManager.getInstance().insertAdIntoList(tInfos, CircleRecommendInfo.class, "tab2", mAdLeftOffset, request.isRefresh());
            // Recommendations are inserted only when the window is open. The first run always
            // qualifies because a missing timestamp reads as 0.
            if (isBiggerThan30Minutes()) {
                Pair<Integer, Integer> tResultPair = CircleRecommendManager.getInstance(mView.getContext())
                        .insertRecommendToList(tInfos, CircleRecommendInfo.class, BBSBaseResult.RECOMMEND_TYPE,
                            mRecommendLeftOffset, request.isRefresh());
                mRecommendLeftOffset = tResultPair.first;
                mTotalInsertCount += tResultPair.second;

                // Example: page one inserts 2 cards (sum 2) and page two inserts 1 (sum 3), so the
                // time is saved and the sum is reset. Insertion then stops until more than 30
                // minutes have passed.
                if (mTotalInsertCount >= 3) {
                    saveCurrentTime();
                    mTotalInsertCount = 0;
                }
            }

            mCircleRecommendInfos.addAll(tInfos);
            mView.requestMyCircleListSuccess(mCircleRecommendInfos);
            mView.requestSuccess();
        } else if (Path.KEY_MY_FOLLOWS.equals(key)) {
            // The followed circles get one extra item of type ITEM_TYPE_MANAGER appended at the
            // end before the header is updated.
            List<CommonHeaderInfo> tInfos = new Gson().fromJson(resultListString,
                    new TypeToken<List<CommonHeaderInfo>>() {
                    }.getType());

            CommonHeaderInfo tManagerHeaderInfo = new CommonHeaderInfo();
            tManagerHeaderInfo.itemType = CommonHeaderInfo.ITEM_TYPE_MANAGER;
            tInfos.add(tManagerHeaderInfo);
            mView.updateHeaderView(tInfos);
        }
    }

    /**
     * Called without a logged-in user, the key becomes TAG plus an empty string.
     */
    public void updateSaveCardKey() {
            MyInfo tInfo = BbsAccountManager.getInstance().getMyInfo();
            String uid = "";
            if (tInfo != null) {
                uid = tInfo.getUid();
            }
            mSaveCardKey = TAG + uid;
    }

    private void saveCurrentTime () {
            long now = System.currentTimeMillis();
            PreferencesUtil.putLong(mView.getContext(), mSaveCardKey, now);
    }

    private static final long MILLISECONDS_PER_MINUTE = 60 * 1000;

    /**
     * Integer division truncates, so 30 minutes 59 seconds counts as 30 and fails the test, while
     * 31 minutes passes.
     */
    private boolean isBiggerThan30Minutes() {
            long now = System.currentTimeMillis();
            long tLastTime = PreferencesUtil.getDefaultPreferences(mView.getContext()).getLong(mSaveCardKey, 0);
            return (now - tLastTime) / MILLISECONDS_PER_MINUTE > 30;
    }

    @Override
    protected void onRequestSuccess(NetworkRequestBean request, BBSBaseResult result) {
        if (request == null) { return; }
        String key = request.getPathKey();
        // Only the banner result is handled here; other single-object results are ignored.
        if (Path.KEY_CIRCLE_INDEX_BANNER.equals(key)) {
            CircleBannerInfo tBannerInfo = (CircleBannerInfo) result;
            mView.updateBannerView(tBannerInfo);
        }
    }

    /**
     * Only the first entry whose most-liked post matches both ids is changed, and the view is told
     * only when a match is found. Example: 5 likes, not liked, becomes liked with 6. Liked with 0
     * becomes unliked and stays at 0 because the decrement is clamped.
     */
    private synchronized void changeLikeStatus(String tid, String pid) {
        if (mCircleRecommendInfos.isEmpty() || StringUtils.isEmpty(tid) || StringUtils.isEmpty(pid)) { return; }
        for (CircleRecommendInfo item : mCircleRecommendInfos) {
            if (item == null || item.mostLikePost == null) { continue; }

            MostLikePost tPost = item.mostLikePost;
            if (tid.equals(tPost.tid) && pid.equals(tPost.pid)) {
                boolean tIsLike = !tPost.isLiked();
                tPost.isLiked = tIsLike ? "1" : "0";
                tPost.likes = tIsLike ? tPost.getLikes() + 1 : tPost.likes - 1 >= 0 ? tPost.likes - 1 : 0;

                mView.onClickLikeStatusChanged(mCircleRecommendInfos);
                return;
            }
        }
    }

    @Override
    public void onClickLikeBtn(String tid, String pid, boolean isLike) {
        if (BbsAccountManager.getInstance().isLogin()) {
            responseClickItemLike(tid, pid, isLike);
        } else {
            BbsAccountManager.getInstance().loginAccount(
                    (Activity) mView.getContext(),
                    new ConfirmAccountTask.SimpleMyInfoCallback((Activity) mView.getContext()) {
                        @Override
                        public void onLoginSuccess(Map<String, String> xiaoMiAccountCookies) {
                            mCookie = xiaoMiAccountCookies;
                        }

                        @Override
                        public void onLoginFailed(String desc) {
                            super.onLoginFailed(desc);
                            changeLikeStatus(tid,pid);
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

    /**
     * The "is_my_circle" extra tells CircleManagerActivity it was opened from this tab.
     */
    private void startCircleManagerActivity() {
        Intent tIntent = new Intent(mView.getContext(), CircleManagerActivity.class);
        tIntent.putExtra("is_my_circle", true);
        mView.getContext().startActivity(tIntent);
    }

    @Override
    public void onClickManagerCircleBtn() {
        if (BbsAccountManager.getInstance().isLogin()) {
            startCircleManagerActivity();
        } else {
            BbsAccountManager.getInstance().loginAccount(
                    (Activity) mView.getContext(),
                    new ConfirmAccountTask.SimpleMyInfoCallback((Activity) mView.getContext()) {

                        @Override
                        public void onLoginSuccess(Map<String, String> xiaoMiAccountCookies) {
                            mCookie = xiaoMiAccountCookies;
                        }

                        @Override
                        public void onLoginFailed(String desc) {
                            super.onLoginFailed(desc);
                            mCookie = null;
                        }

                        @Override
                        public void onResponseSuccess() {
                            startCircleManagerActivity();
                        }

                        @Override
                        public void onNoAccountForForum() {
                            mView.jumpToLoginPage();
                        }
                    }
            );
        }
    }

    private void responseClickItemLike(String tid, String pid, boolean isLike) {
        sendLikeRequest(tid, pid, isLike);
    }

    @Override
    public void onCancel(IRequest aRequest) {
        super.onCancel(aRequest);
    }

    @Override
    protected void onError(String pathKey, int statusCode, String desc,
                           boolean hasCache) {
        if (Path.KEY_CIRCLE_THREADS.equals(pathKey)) {
            mView.showErrorView();
        }
    }

    @Override
    public void onDestroy() {
        mRequestListModel.cancelAll();
        mRequestHeaderModel.cancelAll();
        mRequestBannerModel.cancelAll();

        // null when the cookie was already set and no fetch was started
        if(mGetCookieTask != null) {
            mGetCookieTask.cancel(true);
        }

        IntentMessageManager.getInstance().unRegisterEvent(mDeleteAdItemListener);
        IntentMessageManager.getInstance().unRegisterEvent(mClickLikeSuccessEventListener);
    }
}
