/*
 * Pairs a view that receives a VipLevelResult through updateView with an abstract presenter bound
 * to that view by the shared base presenter.
 */
package com.miui.miuibbs.business.myspace.vip;

import com.miui.miuibbs.base.BBSBasePresenter;
import com.miui.miuibbs.base.IBBSView;

public interface VipLevelContract {

    interface MVPView extends IBBSView {

        void updateView(VipLevelResult result);

    }

    abstract class MVPPresenter extends BBSBasePresenter<MVPView> {

        public MVPPresenter(MVPView mvpView) {
            super(mvpView);
        }
    }
}
