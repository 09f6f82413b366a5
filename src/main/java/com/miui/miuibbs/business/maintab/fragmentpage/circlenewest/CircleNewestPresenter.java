/*
 * Presenter for a circle tab's newest-posts list. It fetches the account cookie once in the
 * background, then sends the banner request (only on refresh) and the paged post-list request with
 * that cookie, and passes results to the view. Parsed pages build up in mCircleRecommendList, and
 * AdManager inserts ads at an offset carried from page to page. Two listeners on the
 * IntentMessageManager singleton edit that same list when an ad is deleted or a like succeeds.
 * Like clicks need a login first, then post a like request with the cookie, and onDestroy must run
 * to cancel requests and unregister both listeners.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.circlenewest;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.base.BBSBaseResult;
import com.miui.miuibbs.base.NetworkModel;
import com.miui.miuibbs.base.NetworkRequestBean;
import com.miui.miuibbs.base.asynctask.BBSAsyncTask;
import com.miui.miuibbs.base.asynctask.MessageSequenceId;
import com.miui.miuibbs.base.eventbus.intent.IntentMessageManager;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEventListener;
import com.miui.miuibbs.business.advertisement.AdManager;
import com.miui.miuibbs.business.circle.circlelist.CircleBannerInfo;
import com.miui.miuibbs.business.circle.circlelist.CircleRecommendInfo;
import com.miui.miuibbs.business.circle.circlelist.MostLikePost;
import com.miui.miuibbs.provider.StatusInfo;
import com.miui.miuibbs.util.GsonUtil;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.utility.ConfirmAccountTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleNewestPresenter extends CircleNewestContract.MVPPresenter {

    /**
     * Kept only so onDestroy can cancel a cookie fetch that is still running.
     */
    private BBSAsyncTask mGetCookieTask;
    /**
     * Account cookie attached to every request; it is null until the first fetch, and a failed
     * login sets it back to null so ensureCookie fetches it again.
     */
    private Map<String, String> mCookie;
    /**
     * Every loaded item of all pages so far, ads included; the two listeners and like toggling
     * search and change this list in place.
     */
    private ArrayList<CircleRecommendInfo> mCircleRecommendList;
    /**
     * Ad offset that AdManager returns after each page; it is passed back with the next page so ad
     * placement continues across pages.
     */
    private int mAdLeftOffset;

    private IntentResultEventListener mDeleteAdItemListener = new IntentResultEventListener() {

        @Override
        public void handleIntentResult(HashMap<String, String> params) {
            // The view is refreshed with the whole list even when no matching ad was found.
            String tAdId = params.get("ad_id");
            removeAdFromList(tAdId);
            mView.requestCircleNewestListSuccess(mCircleRecommendList);
        }

        @Override
        public String getKeyIdentifier() {
            return "delete_id";
        }

    };

    private IntentResultEventListener mClickLikeSuccessEventListener = new IntentResultEventListener() {

        @Override
        public void handleIntentResult(HashMap<String, String> params) {
            String tid = params.get("tid");
            String pid = params.get("pid");
            changeLikeStatus(tid, pid);
        }

        @Override
        public String getKeyIdentifier() {
            return "click_like_success";
        }
    };
    private NetworkModel mBannerModel;
    private NetworkModel mCircleNewestListModel;
    private NetworkModel mLikeModel;

    public CircleNewestPresenter(CircleNewestContract.MVPView view) {
        super(view);
        mCircleRecommendList = new ArrayList<>();
        mAdLeftOffset = 0;
        mBannerModel = new NetworkModel(CircleBannerInfo.class);
        mCircleNewestListModel = new NetworkModel(CircleRecommendInfo.class);
        mLikeModel = new NetworkModel(StatusInfo.class);

        // Both listeners are registered here and removed in onDestroy; until then the singleton
        // holds them, and through them this presenter.
        registerDeleteAdEvent();
        registerClickLikeSuccessEvent();
    }

    private void registerDeleteAdEvent() {
        IntentMessageManager.getInstance().registerEvent(mDeleteAdItemListener);
    }

    private void registerClickLikeSuccessEvent() {
        IntentMessageManager.getInstance().registerEvent(mClickLikeSuccessEventListener);
    }

    //删除广告事件发生后，修改列表
    private void removeAdFromList(String adId) {
        if (mCircleRecommendList.isEmpty() || StringUtils.isEmpty(adId)) {
            return;
        }
        // Only items with a non-empty adType count as ads. The first one whose id matches is
        // removed and the method returns at once, so iteration never goes on after the list has
        // changed.
        for (CircleRecommendInfo item : mCircleRecommendList) {
            if (StringUtils.notEmpty(item.adType) && adId.equals(item.id)) {
                mCircleRecommendList.remove(item);
                return;
            }
        }
    }

    public void sendAllRequest(boolean isRefresh) {
        ensureCookie(isRefresh);
    }

    public void ensureCookie( final boolean isRefresh) {
        // The cookie is fetched only once; later calls reuse it and send the requests at once.
        if (mCookie == null) {
            mGetCookieTask = new BBSAsyncTask<Object, Void, Object>(MessageSequenceId.gen()) {

                @Override
                protected Object doTaskInBackground(Object... params) {
                    return BbsAccountManager.getInstance().getAccountCookie();
                }

                @Override
                protected void onTaskFinished(Object o) {
                    // This runs after the background fetch, so the requests go out only once the
                    // cookie is set.
                    mCookie = (Map<String, String>) o;
                    sendCommonRequest(isRefresh);
                }
            };
            mGetCookieTask.execute();
        } else {
            sendCommonRequest(isRefresh);
        }
    }

    private void sendCommonRequest( boolean isRefresh ) {
        // The banner is reloaded only on refresh; a load-more call fetches just the next page of
        // the list.
        if (isRefresh) {
            sendBannerRequest();
        }
        sendCircleNewestListRequest(isRefresh);
    }

    public void sendBannerRequest() {
        NetworkRequestBean tBannerRequest = NetworkRequestBean.create(Path.KEY_CIRCLE_LATEST_BANNER);
        tBannerRequest.addCookie(mCookie);
        tBannerRequest.shouldCache();
        mBannerModel.execute(tBannerRequest, mCallback);
    }

    public void sendCircleNewestListRequest( boolean isRefresh) {
        NetworkRequestBean tCircleNewestListRequest = NetworkRequestBean.create(Path.KEY_CIRCLE_NEWEST_THREADS);
        tCircleNewestListRequest.addCookie(mCookie);
        tCircleNewestListRequest.shouldIsListRequest();
        // The refresh flag is read back in onRequestListSuccess to decide whether old items are
        // dropped.
        tCircleNewestListRequest.setIsRefresh(isRefresh);
        tCircleNewestListRequest.shouldCache();
        mCircleNewestListModel.execute(tCircleNewestListRequest, mCallback);
    }

    @Override
    public void onClickLikeBtn(final String tid, final String pid, final boolean isLike) {
        //判断登录
        if (BbsAccountManager.getInstance().isLogin()) {
            responseClickItemLike(tid, pid, isLike);
        } else {
            BbsAccountManager.getInstance().loginAccount((Activity) (mView.getContext()),
                    new ConfirmAccountTask.SimpleMyInfoCallback((Activity) (mView.getContext())) {

                        @Override
                        public void onLoginSuccess(Map<String, String> xiaoMiAccountCookies) {
                            // Keeps the new login cookie so the like request and later requests
                            // use it.
                            mCookie = xiaoMiAccountCookies;
                        }

                        @Override
                        public void onLoginFailed( String desc ) {
                            super.onLoginFailed(desc);
                            // Flips the post's stored like state and count once more, then clears
                            // the cookie so the next ensureCookie call fetches a fresh one.
                            changeLikeStatus( tid, pid);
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

    private void responseClickItemLike( String tid, String pid , boolean isLike ) {
        NetworkRequestBean tItemLikeRequest = NetworkRequestBean.create("Path1/SET_POST_LIKE");
        tItemLikeRequest.setRequestMethod(1);
        tItemLikeRequest.addParam("tid", tid);
        tItemLikeRequest.addParam("pid", pid);
        // isLike chooses the type param: true sends on, false sends off.
        tItemLikeRequest.addParam("type", isLike ? "on" : "off");
        tItemLikeRequest.addCookie(mCookie);
        mLikeModel.execute(tItemLikeRequest, mCallback);
    }

    @Override
    protected void onRequestSuccess(NetworkRequestBean request, BBSBaseResult result) {
        // Only the banner result is used here; a like response gets no handling in this method.
        if (result == null) {
            return;
        }
        if (Path.KEY_CIRCLE_LATEST_BANNER.equals(request.getPathKey())) {
            CircleBannerInfo tBannerBean = (CircleBannerInfo) result;
            mView.updateBannerView(tBannerBean);
        }
    }

    //切换对应帖子的点赞状态和点赞数，并刷新界面
    private void  changeLikeStatus(String tid, String pid) {
        if (mCircleRecommendList.isEmpty() || StringUtils.isEmpty(tid) || StringUtils.isEmpty(pid)) {
            return;
        }
        // Null items and items without a mostLikePost are skipped; only the first post that
        // matches both tid and pid is changed.
        for (CircleRecommendInfo item : mCircleRecommendList) {
            if (item == null || item.mostLikePost == null) {
                continue;
            }
            MostLikePost tPost = item.mostLikePost;
            if (tid.equals(tPost.tid) && pid.equals(tPost.pid)) {
                // This toggles the state and the count. A post that is not liked becomes liked
                // with getLikes() plus one. An unlike of 3 gives 2, and an unlike of 0 stays 0, so
                // the count never goes negative.
                boolean tIsLike = !tPost.isLiked();
                tPost.isLiked = tIsLike ? "1" : "0";
                tPost.likes = tIsLike ? tPost.getLikes() + 1 : (tPost.likes - 1 >= 0 ? tPost.likes - 1 : 0);
                mView.onClickLikeStatusChanged(mCircleRecommendList);
                return;
            }
        }
    }

    @Override
    protected void onRequestListSuccess( NetworkRequestBean request, String resultListString, String nextPageUrl ) {
        // An empty body counts as a failure: the error view is shown and the list is left
        // unchanged.
        if (StringUtils.isEmpty(resultListString)) {
            mView.showErrorView();
            return;
        }
        if (Path.KEY_CIRCLE_NEWEST_THREADS.equals(request.getPathKey())) {
            List<CircleRecommendInfo> tCircleRecommendList = GsonUtil.fromJsonToArrayList(resultListString,
                    new TypeToken<List<CircleRecommendInfo>>() {}.getType(), CircleRecommendInfo.class);
            //如果是刷新，清理一下旧数据
            if (request.isRefresh()) {
                // After this clear, the refresh flag also goes to AdManager, together with the
                // offset from the previous page.
                mCircleRecommendList.clear();
            }
            mAdLeftOffset = AdManager.getInstance().insertAdIntoList(tCircleRecommendList, CircleRecommendInfo.class, "tab2", mAdLeftOffset, request.isRefresh());
            // The new page, with its ads inserted, is appended after the items already held.
            mCircleRecommendList.addAll(tCircleRecommendList);
            mView.requestCircleNewestListSuccess(mCircleRecommendList);
        }
        // Called for every non-empty list result, whatever its path.
        mView.requestSuccess();
    }

    @Override
    protected void onError(String pathKey, int statusCode, String desc, boolean hasCache) {
        // Only list failures show the error view; banner and like failures leave the screen as it
        // is.
        if (Path.KEY_CIRCLE_NEWEST_THREADS.equals(pathKey)) {
            mView.showErrorView();
        }
    }

    private void clearData() {
        mCircleRecommendList.clear();
    }

    @Override
    public void onDestroy() {
        // Cancels pending requests and the cookie task, then unregisters both listeners so the
        // singleton no longer calls into this presenter.
        clearData();
        mBannerModel.cancelAll();
        mCircleNewestListModel.cancelAll();
        mLikeModel.cancelAll();
        if (mGetCookieTask != null) {
            mGetCookieTask.cancel(true);
        }
        IntentMessageManager.getInstance().unRegisterEvent(mDeleteAdItemListener);
        IntentMessageManager.getInstance().unRegisterEvent(mClickLikeSuccessEventListener);
    }
}
