/*
 * Declares the contract for the newest-circle page: the view receives list, banner, like-status,
 * error and login-redirect calls, while the presenter is bound to that view through
 * BBSBasePresenter and must handle like-button clicks.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.circlenewest;

import com.miui.miuibbs.base.BBSBasePresenter;
import com.miui.miuibbs.base.IBBSView;
import com.miui.miuibbs.business.circle.circlelist.CircleBannerInfo;
import com.miui.miuibbs.business.circle.circlelist.CircleRecommendInfo;

import java.util.List;

public interface CircleNewestContract {

    interface MVPView extends IBBSView {

        void onClickLikeStatusChanged(List<CircleRecommendInfo> tCircleRecommendList);

        void updateBannerView(CircleBannerInfo bannerInfo);

        void showErrorView();

        void requestSuccess();

        /**
         * The fragment starts login for a result and reloads the page when it returns.
         */
        void jumpToLoginPage();

        void requestCircleNewestListSuccess(List<CircleRecommendInfo> circleRecommendList);
    }

    public static abstract class MVPPresenter extends BBSBasePresenter<MVPView> {
        public MVPPresenter(MVPView mvpView) {
            super(mvpView);
        }

        /**
         * Receives the post ids and the new like state from the list adapter's callback.
         */
        public abstract void onClickLikeBtn(String tid, String pid, boolean isLike);

    }
}
