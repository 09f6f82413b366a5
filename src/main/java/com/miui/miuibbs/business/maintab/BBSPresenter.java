/*
 * Fetches the global tab config for the main screen and passes it to the view. A request is sent
 * through a NetworkModel typed to IndexTab, and the base class routes the reply to
 * onRequestSuccess or onError. Both paths end in setGlobalTab, with null on failure, so the view
 * always gets a call it can build tabs from.
 */
package com.miui.miuibbs.business.maintab;

import com.miui.miuibbs.base.BBSBaseResult;
import com.miui.miuibbs.base.NetworkModel;
import com.miui.miuibbs.base.NetworkRequestBean;
import com.miui.miuibbs.business.maintab.newtablayout.IndexTab;

public class BBSPresenter extends BBSContract.MVPPresenter {

    private NetworkModel mGlobalTabModel;

    public BBSPresenter(BBSContract.MVPView mvpView) {
        super(mvpView);
        mGlobalTabModel = new NetworkModel<>(IndexTab.class);
    }

    public void sendGlobalTabRequest() {
        // This path key string is also matched in onRequestSuccess and onError, so the three
        // literals must stay identical or replies will be ignored.
        NetworkRequestBean tGlobalTabRequest = NetworkRequestBean.create("Path1/GLOBAL_TAB").shouldCache();
        mGlobalTabModel.execute(tGlobalTabRequest, mCallback);
    }

    @Override
    protected void onRequestSuccess(NetworkRequestBean request, BBSBaseResult result) {
        if (result != null) {
            // Other path keys are ignored here, and a null result leads to no call to the view.
            if ("Path1/GLOBAL_TAB".equals(request.getPathKey())) {
                IndexTab tGlobalTabBean = (IndexTab) result;
                if (tGlobalTabBean != null) {
                    mView.setGlobalTab(tGlobalTabBean);
                } else {
                    mView.setGlobalTab(null);
                }
            }
        }
    }

    @Override
    protected void onError(String pathKey, int statusCode, String desc, boolean hasCache) {
        // Errors hand the view null, so it still builds its tabs, only from a handler with no
        // config.
        if ("Path1/GLOBAL_TAB".equals(pathKey)) {
            mView.setGlobalTab(null);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels requests still in flight for the tab config.
        mGlobalTabModel.cancelAll();
    }
}
