/*
 * Requests one advertisement for a given ad type, optionally filtered by thread or forum id, and
 * reports the outcome to the ad view. sendAdListRequest builds the same query as
 * AdManager.fetchAds but sends it through a NetworkModel. The list callback parses the response as
 * AdInfo items and passes only the first item's AdData to updateAdView. An empty response, an
 * empty parsed list, a missing first item or its data, or an error on the advertising path all end
 * in hasNoAdData.
 */
package com.miui.miuibbs.business.advertisement;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miui.miuibbs.base.BBSBaseResult;
import com.miui.miuibbs.base.NetworkModel;
import com.miui.miuibbs.base.NetworkRequestBean;
import com.miui.miuibbs.restful.RestfulUtil;
import com.miui.miuibbs.util.GsonUtil;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.ClientInfo;
import com.miui.miuibbs.utility.ConnectivityReceiver;
import com.miui.miuibbs.utility.DeviceManager;

import java.util.List;

public class AdPresenter extends AdContract.MVPPresenter {

    private NetworkModel mAdModel;

    public AdPresenter(AdContract.MVPView mvpView) {
        super(mvpView);
        // The model is typed to AdInfo, but list results are parsed here in onRequestListSuccess.
        mAdModel = new NetworkModel<>(AdInfo.class);
    }

    public void sendAdListRequest(String adType, String tid, String fid) {
        String tUrl = UriUtil.buildUri("/restful/advertising").toString();
        ClientInfo clientInfo = new ClientInfo(
                DeviceManager.getInstance().getImeiMd5(),//md5 of imei
                ConnectivityReceiver.getNetworkType()
        );
        NetworkRequestBean tAdRequestBean = NetworkRequestBean.create("/restful/advertising", tUrl);
        tAdRequestBean.addParam("type", adType);
        tAdRequestBean.addParam("random", "1");
        tAdRequestBean.addParam("available", "1");
        tAdRequestBean.addParam("select", RestfulUtil.getSelection(AdInfo.class, 1));
        tAdRequestBean.addParam("limit", String.valueOf(1));
        tAdRequestBean.addParam("clientInfo", new Gson().toJson(clientInfo));
        // Unlike AdManager.fetchAds, empty ids are skipped here as well as null ones.
        if (StringUtils.notEmpty(tid)) {
            tAdRequestBean.addParam("availableThreads.id", tid);
        }
        if (StringUtils.notEmpty(fid)) {
            tAdRequestBean.addParam("availableForums.id", fid);
        }
        tAdRequestBean.shouldIsListRequest();
        tAdRequestBean.shouldUseSelfListUrl();
        mAdModel.execute(tAdRequestBean, mCallback);
    }

    @Override
    protected void onRequestSuccess(NetworkRequestBean request, BBSBaseResult result) {

    }

    @Override
    protected void onRequestListSuccess(NetworkRequestBean request, String resultListString, String nextPageUrl) {
        if (StringUtils.isEmpty(resultListString)) {
            mView.hasNoAdData();
            return;
        }
        // Responses are matched by the path key the request was created with, so other list
        // results reaching this presenter are ignored.
        if ("/restful/advertising".equals(request.getPathKey())) {
            List<AdInfo> tAdList = GsonUtil.fromJsonToArrayList(resultListString,
                    new TypeToken<List<AdInfo>>() {
            }.getType(), AdInfo.class);
            if (null == tAdList || tAdList.isEmpty()) {
                mView.hasNoAdData();
                return;
            }
            // Only the first ad is shown; a null entry, or one without data, counts as no ad.
            if (null != tAdList.get(0) && null != tAdList.get(0).getData()) {
                mView.updateAdView(tAdList.get(0).getData());
            } else {
                mView.hasNoAdData();
            }
        }
    }

    @Override
    protected void onError(String pathKey, int statusCode, String desc, boolean hasCache) {
        // Errors report no data whether or not a cached copy exists.
        if ("/restful/advertising".equals(pathKey)) {
            mView.hasNoAdData();
        }
    }

    @Override
    public void onDestroy() {
        mAdModel.cancelAll();
    }
}
