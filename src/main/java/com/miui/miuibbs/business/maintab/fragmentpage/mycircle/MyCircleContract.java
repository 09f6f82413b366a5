/*
 * Contract between the my-circle list screen and its presenter. The view calls the presenter's
 * abstract click handlers. The presenter reports banner, header, list, like-state, login and error
 * results back through the view methods.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.mycircle;

import com.miui.miuibbs.base.BBSBasePresenter;
import com.miui.miuibbs.base.IBBSView;
import com.miui.miuibbs.business.circle.circlelist.CircleBannerInfo;
import com.miui.miuibbs.business.circle.circlelist.CircleRecommendInfo;
import com.miui.miuibbs.business.circle.circlelist.CommonHeaderInfo;

import java.util.List;

/**
 * 回调类
 */
public interface MyCircleContract {

    /*
    View层通过MVPPresenter触发Model层的动作
     */
    abstract class MVPPresenter extends BBSBasePresenter<MVPView> {

        public MVPPresenter( MVPView view ) {
            super(view);
        }

        //我的圈子条，点击事件
        public abstract void onClickManagerCircleBtn();
        //点赞按钮，点击事件
        public abstract void onClickLikeBtn(final String tid, final String pid , final boolean isLike);
    }

    /**
     * Implemented by the screen; the presenter calls these methods with its results, and calls
     * jumpToLoginPage when a login is needed.
     */
    public interface MVPView extends IBBSView {

        //更新Banner
        void updateBannerView( CircleBannerInfo info );

        //更新我的圈子Header
        void updateHeaderView( List<CommonHeaderInfo> mHeaderList);

        //成功回调
        void requestMyCircleListSuccess( List<CircleRecommendInfo> myCircleListInfo );

        //点赞状态更变
        void onClickLikeStatusChanged( List<CircleRecommendInfo> mCircleRecommendList );

        //跳登录界面
        void jumpToLoginPage();

        //请求成功
        void requestSuccess();

        //加载错误的界面
        void showErrorView();
    }
}
