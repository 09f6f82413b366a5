/*
 * Fetches VIP level data for one view. sendRequest builds a request for a single path key,
 * attaches the given map as cookies and runs it through a NetworkModel that parses into
 * VipLevelResult, with the base class's mCallback. onRequestSuccess passes non-null results for
 * that path to the view. Errors are ignored, and onDestroy cancels pending requests.
 */
package com.miui.miuibbs.business.myspace.vip;

import com.miui.miuibbs.base.BBSBaseResult;
import com.miui.miuibbs.base.NetworkModel;
import com.miui.miuibbs.base.NetworkRequestBean;

import java.util.Map;

public class VipLevelPresenter extends VipLevelContract.MVPPresenter {

    private NetworkModel mVipLevelModel = new NetworkModel(VipLevelResult.class);

    public VipLevelPresenter(VipLevelContract.MVPView mvpView) {
        super(mvpView);
    }

    public void sendRequest(Map<String, String> params) {
        NetworkRequestBean tRequest = NetworkRequestBean.create("Path2/USER_VIP_LEVEL");
        tRequest.addCookie(params);
        mVipLevelModel.execute(tRequest, mCallback);
    }

    @Override
    protected void onRequestSuccess(NetworkRequestBean request, BBSBaseResult result) {
        if (result == null) {
            return;
        }
        // Results for any other path key are dropped, so the cast below only sees this request's
        // type.
        if ("Path2/USER_VIP_LEVEL".equals(request.getPathKey())) {
            VipLevelResult tResult = (VipLevelResult) result;
            mView.updateView(tResult);
        }
    }

    @Override
    protected void onError(String pathKey, int statusCode, String desc, boolean hasCache) {

    }

    @Override
    public void onDestroy() {
        mVipLevelModel.cancelAll();
    }
}
