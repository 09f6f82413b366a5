/*
 * Declares the contract between the main tab screen and its presenter: the view takes the global
 * tab config, and the presenter is bound to that view.
 */
package com.miui.miuibbs.business.maintab;

import com.miui.miuibbs.base.BBSBasePresenter;
import com.miui.miuibbs.base.IBBSView;
import com.miui.miuibbs.business.maintab.newtablayout.IndexTab;

public interface BBSContract {

    interface MVPView extends IBBSView {
        void setGlobalTab(IndexTab indexTab);
    }

    abstract class MVPPresenter extends BBSBasePresenter<MVPView> {
        public MVPPresenter(MVPView mvpView) {
            super(mvpView);
        }
    }
}
