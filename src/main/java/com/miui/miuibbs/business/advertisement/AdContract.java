/*
 * Pairs the advertisement view contract with its presenter base. The view receives either one
 * AdData to show or a no-data signal, and presenters bind to that view through BBSBasePresenter.
 */
package com.miui.miuibbs.business.advertisement;

import com.miui.miuibbs.base.BBSBasePresenter;
import com.miui.miuibbs.base.IBBSView;

public interface AdContract {

    interface MVPView extends IBBSView {

        void updateAdView(AdData adData);

        void hasNoAdData();

    }

    abstract class MVPPresenter extends BBSBasePresenter<MVPView> {

        public MVPPresenter(MVPView mvpView) {
            super(mvpView);
        }
    }

}
