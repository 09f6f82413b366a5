/*
 * Pairs the personal space view, which redraws from a MySpaceResult and a login flag, with an
 * abstract presenter tied to that view through BBSBasePresenter. The presenter holds the user info
 * and login status, sends requests, and reacts to login and response success.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.myspace;

import com.miui.miuibbs.base.BBSBasePresenter;
import com.miui.miuibbs.base.IBBSView;
import com.miui.miuibbs.provider.MyInfo;

interface MySpaceContract {

    interface MVPView extends IBBSView {
        void updateView(MySpaceResult mySpaceResult, boolean isLogin);
    }

    abstract class MVPPresenter extends BBSBasePresenter<MVPView> {

        public MVPPresenter(MVPView mvpView) {
            super(mvpView);
        }

        abstract void setMyInfo(MyInfo myInfo);

        abstract MyInfo getMyInfo();

        abstract void refreshLoginStatus();

        abstract boolean getLoginStatus();

        abstract void sendRequest();

        abstract void postMessageIfFunctionAreaFlagChange(boolean flag);

        abstract void onLoginSuccess();

        abstract void onResponseSuccess();
    }

}
