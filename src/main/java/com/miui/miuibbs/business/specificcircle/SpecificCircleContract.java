/*
 * Declares the MVP pair for the specific-circle screen. The view side lists callbacks for loaded
 * data, a load failure, a failed follow, a changed like state and a required login. The presenter
 * side is an abstract base that holds that view and adds the like-button entry point.
 */
package com.miui.miuibbs.business.specificcircle;

import com.miui.miuibbs.base.BBSBasePresenter;
import com.miui.miuibbs.base.IBBSView;
import com.miui.miuibbs.business.circle.circlelist.SpecificCircleInfo;

public interface SpecificCircleContract {

    interface MVPView extends IBBSView {
        void updateView(SpecificCircleInfo specificCircleInfo);
        void requestError();
        void requestFollowCircleError();
        void onClickLikeStatusChanged(SpecificCircleInfo specificCircleInfo);
        void jumpToLoginPage();
    }

    abstract class MVPPresenter extends BBSBasePresenter<MVPView> {

        public MVPPresenter(MVPView mvpView) {
            super(mvpView);
        }

        public abstract void onClickLikeBtn(String tid, String pid, boolean isLiked);
    }
}
