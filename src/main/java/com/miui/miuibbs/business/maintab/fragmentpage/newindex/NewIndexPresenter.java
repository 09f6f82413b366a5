/*
 * Loads the three data sources of the index page: a cached header, one banner ad and a paged
 * recommend list. It then pushes each result to the view. Each send method tags its request with a
 * path key and runs it on its own NetworkModel with the inherited mCallback. The success and error
 * handlers dispatch on that same key, so keys and handlers must stay in step. Recommend pages
 * build up in mIndexRecommendInfoList, with ads inserted by AdManager. A registered "delete_id"
 * event removes an ad entry from that list, and onDestroy cancels requests and unregisters the
 * event.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.newindex;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miui.miuibbs.base.BBSBaseResult;
import com.miui.miuibbs.base.NetworkModel;
import com.miui.miuibbs.base.NetworkRequestBean;
import com.miui.miuibbs.base.eventbus.intent.IntentMessageManager;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEventListener;
import com.miui.miuibbs.business.advertisement.AdData;
import com.miui.miuibbs.business.advertisement.AdInfo;
import com.miui.miuibbs.business.advertisement.AdManager;
import com.miui.miuibbs.business.maintab.fragmentpage.newindex.newindexbean.NewIndexBean;
import com.miui.miuibbs.provider.IndexRecommendInfo;
import com.miui.miuibbs.restful.RestfulUtil;
import com.miui.miuibbs.util.GsonUtil;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.ClientInfo;
import com.miui.miuibbs.utility.ConnectivityReceiver;
import com.miui.miuibbs.utility.DeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewIndexPresenter extends NewIndexContract.MVPPresenter {
    private NetworkModel mIndexListModel;
    private NetworkModel mBannerADModel;
    private NetworkModel mNewIndexHeaderModel;
    private ArrayList<IndexRecommendInfo> mIndexRecommendInfoList = new ArrayList<IndexRecommendInfo>();
    /**
     * The value AdManager returns from one page is fed into the next page's insertion, so ad
     * placement carries over between pages.
     */
    private int mAdLeftOffset = 0;

    private IntentResultEventListener mDeleteAdItemListener = new IntentResultEventListener() {
        @Override
        public void handleIntentResult(HashMap<String, String> pIntentValueList) {
            String tAdId = pIntentValueList.get("ad_id");
            removeAdFromList(tAdId);
            mView.setIndexList(mIndexRecommendInfoList);
        }

        @Override
        public String getKeyIdentifier() {
            return "delete_id";
        }
    };

    private void registerDeleteAdEvent() {
        IntentMessageManager.getInstance().registerEvent(mDeleteAdItemListener);
    }

    /**
     * Only the first entry that is an ad (non-empty ad type) with a matching id is removed. An
     * empty list or an empty id does nothing.
     */
    private void removeAdFromList(String pAdId) {
        if (!mIndexRecommendInfoList.isEmpty()) {
            if (!StringUtils.isEmpty(pAdId)) {
                for (IndexRecommendInfo tInfo : mIndexRecommendInfoList) {
                    if (StringUtils.notEmpty(tInfo.adType) && pAdId.equals(tInfo.id)) {
                        mIndexRecommendInfoList.remove(tInfo);
                        // Breaking right after the removal is required, because continuing the
                        // for-each loop over a list that was just changed would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
            }
        }
    }

    public NewIndexPresenter(NewIndexContract.MVPView pView) {
        super(pView);
        mNewIndexHeaderModel = new NetworkModel(NewIndexBean.class);
        mBannerADModel = new NetworkModel(AdInfo.class);
        mIndexListModel = new NetworkModel(IndexRecommendInfo.class);
        // Registering here means onDestroy must run, or the manager keeps this presenter reachable
        // through the listener.
        registerDeleteAdEvent();
    }


    public void sendIndexHeaderRequest() {
        NetworkRequestBean tIndexHeaderRequest = NetworkRequestBean.create("Path2/NEW_INDEX");
        tIndexHeaderRequest.shouldCache();
        tIndexHeaderRequest.shouldNotShowErrorPage();
        mNewIndexHeaderModel.execute(tIndexHeaderRequest, mCallback);
    }

    public void sendBannerADRequest() {
        // Asks for one random available ad of type "tab1-banner", with the hashed device id and
        // network type sent as JSON client info.
        String tUrl = UriUtil.buildUri("/restful/advertising").toString();

        ClientInfo clientInfo = new ClientInfo(DeviceManager.getInstance().getImeiMd5(),
                ConnectivityReceiver.getNetworkType());

        NetworkRequestBean tIndexHeaderRequest = NetworkRequestBean.create("/restful/advertising", tUrl);
        tIndexHeaderRequest.addParam("type", "tab1-banner");
        tIndexHeaderRequest.addParam("random", "1");
        tIndexHeaderRequest.addParam("available", "1");
        tIndexHeaderRequest.addParam("select", RestfulUtil.getSelection(AdInfo.class, 1));
        tIndexHeaderRequest.addParam("limit", String.valueOf(1));
        tIndexHeaderRequest.addParam("clientInfo", new Gson().toJson(clientInfo));

        // The list flag routes the response to onRequestListSuccess, where only the first ad is
        // used.
        tIndexHeaderRequest.shouldIsListRequest();
        tIndexHeaderRequest.shouldNotShowErrorPage();
        mBannerADModel.execute(tIndexHeaderRequest, mCallback);

    }

    /**
     * isRefresh travels with the request and comes back in onRequestListSuccess, where true drops
     * the pages gathered so far.
     */
    public void sendIndexListRequest(int pageNumber, boolean isRefresh) {
        NetworkRequestBean tIndexListRequest = NetworkRequestBean.create("Path2/INDEX_RECOMMEND");
        tIndexListRequest.addParam("page", String.valueOf(pageNumber));
        tIndexListRequest.shouldIsListRequest();
        tIndexListRequest.setIsRefresh(isRefresh);
        tIndexListRequest.shouldCache();
        tIndexListRequest.shouldUseSelfListUrl();
        mIndexListModel.execute(tIndexListRequest, mCallback);
    }

    @Override
    protected void onRequestSuccess(NetworkRequestBean pRequest, BBSBaseResult pResult) {
        // A null result clears the banner only for the header request; other keys are silently
        // ignored.
        if (pResult == null) {
            if ("Path2/NEW_INDEX".equals(pRequest.getPathKey())) {
                mView.setBannerImageList(null);
            }
            return;
        }

        // The path check guards the cast: only the header model was created for NewIndexBean.
        if ("Path2/NEW_INDEX".equals(pRequest.getPathKey())) {
            NewIndexBean tNewIndexBean = (NewIndexBean) pResult;
            mView.setHeaderHotList(tNewIndexBean.headlineList);
            mView.setSearchList(tNewIndexBean.searchList);
            //轮播图片处理
            mView.setBannerImageList(tNewIndexBean.banners);
            // 分类信息处理
            if (tNewIndexBean.indexTab != null) {
                // A missing indexTab leaves the current column list unchanged rather than clearing
                // it.
                mView.setHorizontalColumnList(tNewIndexBean.indexTab);
            }
        }
    }


    @Override
    protected void onRequestListSuccess(NetworkRequestBean pRequest, String pResultListString, String pNextPageUrl) {
        //判空
        if (StringUtils.isEmpty(pResultListString)) {
            if ("Path2/INDEX_RECOMMEND".equals(pRequest.getPathKey())) {
                mView.getIndexListError();
            } else if ("/restful/advertising".equals(pRequest.getPathKey())) {
                mView.onBannerAdLoadFinished(null);
            }
            return;
        }

        if ("Path2/INDEX_RECOMMEND".equals(pRequest.getPathKey())) {
            List<IndexRecommendInfo> listUser = GsonUtil.fromJsonToArrayList(pResultListString,
                    new TypeToken<List<IndexRecommendInfo>>() {
                    }.getType(), IndexRecommendInfo.class);
            //首页推荐信息处理
            if (pRequest.isRefresh()) {
                mIndexRecommendInfoList.clear();
            }

            // Ads are inserted into the new page before it is appended, and the offset returned is
            // kept for the next page.
            mAdLeftOffset = AdManager.getInstance().insertAdIntoList(listUser, IndexRecommendInfo.class, null, mAdLeftOffset, pRequest.isRefresh());
            mIndexRecommendInfoList.addAll(listUser);
            mView.setIndexList(mIndexRecommendInfoList);
            // addAll has already copied the references, so clearing the page list does not affect
            // the stored entries.
            listUser.clear();

        } else if ("/restful/advertising".equals(pRequest.getPathKey())) {
            List<AdInfo> adList = GsonUtil.fromJsonToArrayList(pResultListString,
                    new TypeToken<List<AdInfo>>() {
                    }.getType(), AdInfo.class);
            AdData adData = null;
            // A null or empty ad list yields a null AdData, which the view receives the same way
            // as a failure.
            if (adList != null && !adList.isEmpty()) {
                AdInfo adInfo = adList.get(0);
                adData = adInfo.getData();
            }
            mView.onBannerAdLoadFinished(adData);
            if (adList != null) {
                adList.clear();
            }
        }
    }


    @Override
    protected void onError(String pPathKey, int errorCode, String errorDesc, boolean pUseCache) {
        // Each key maps to the same fallback as an empty result: a list error, a null banner ad or
        // a null banner image list.
        if ("Path2/INDEX_RECOMMEND".equals(pPathKey)) {
            mView.getIndexListError();
        } else if ("/restful/advertising".equals(pPathKey)) {
            mView.onBannerAdLoadFinished(null);
        } else if ("Path2/NEW_INDEX".equals(pPathKey)) {
            mView.setBannerImageList(null);
        }
    }

    @Override
    public void onDestroy() {
        // All three models are cancelled so that no pending request reports back to the view after
        // destruction.
        mBannerADModel.cancelAll();
        mIndexListModel.cancelAll();
        mNewIndexHeaderModel.cancelAll();
        IntentMessageManager.getInstance().unRegisterEvent(mDeleteAdItemListener);
    }

}
