/*
 * Builds and queues advertisement requests, and decides where ad placeholders go inside paged
 * lists. Every request helper ends in fetchAdvertisements, which adds a JSON client-info
 * parameter, builds the advertising URI and queues a cookie-carrying Volley request with the given
 * timeout and no retries. The singleton holds the stream offsets read once from the app config.
 * insertAdIntoList uses them to place placeholder items and returns a carry-over count that the
 * caller passes back for the next page.
 */
package com.miui.miuibbs.business.advertisement;

import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.base.BBSBaseResult;
import com.miui.miuibbs.business.configmanager.AdConfig;
import com.miui.miuibbs.business.configmanager.ConfigManager;
import com.miui.miuibbs.model.SplashAdInfo;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.restful.RestfulUtil;
import com.miui.miuibbs.util.PreferencesUtil;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.ClientInfo;
import com.miui.miuibbs.utility.ConnectivityReceiver;
import com.miui.miuibbs.utility.DeviceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdManager {
    /**
     * Created lazily on the first getInstance call, so the offsets reflect the config at that
     * moment and are not reread.
     */
    private static AdManager mInstance;

    public static final int CLOSE_LEFT_OFFSET = -1;
    /**
     *  广告偏移
     */
    private int mAdOffsetBegin, mAdOffsetInterval;
    /**
     * 是否显示弹窗广告
     */
    private static boolean isShowPopAdvNextTime = true;

    private AdManager() {
        AdConfig tAdConfig = ConfigManager.getInstance().getAppConfig().getAdConfig();
        mAdOffsetBegin = tAdConfig.getStreamOffsetBegin();
        // A begin offset of 2 or less falls back to the default. A non-positive interval also
        // falls back, which keeps the division and modulo in insertAdIntoList away from zero.
        if (mAdOffsetBegin <= 2) {
            mAdOffsetBegin = AdConfig.DEFAULT_STREAM_OFFSET_BEGIN;
        }
        mAdOffsetInterval = tAdConfig.getStreamOffsetInterval();
        if (mAdOffsetInterval <= 0) {
            mAdOffsetInterval = AdConfig.DEFAULT_STREAM_OFFSET_INTERVAL;
        }
    }

    public static AdManager getInstance() {
        if (null == mInstance) {
            mInstance = new AdManager();
        }
        return mInstance;
    }

    /**
     * Asks for one random available splash ad, with the field selection built from SplashAdInfo,
     * and passes the caller's timeout straight through.
     */
    public static void fetchSplashAds(int timeoutMills, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("type", "splash");
        requestParams.put("random", "1");
        requestParams.put("available", "1");
        requestParams.put("select", RestfulUtil.getSelection(SplashAdInfo.class, 1));
        requestParams.put("limit", String.valueOf(1));
        fetchAdvertisements(requestParams, timeoutMills, listener, errorListener);
    }

    public void fetchThreadAds(String type, String tid, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        // Filters by thread id only; the forum id is passed as null, so no forum filter is added.
        fetchAds(type, tid, null, listener, errorListener);
    }

    public static void fetchAds(String type, String tid, String fid, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("type", type);
        requestParams.put("random", "1");
        requestParams.put("available", "1");
        requestParams.put("select", RestfulUtil.getSelection(AdInfo.class, 1));
        requestParams.put("limit", String.valueOf(1));
        // Null ids are left out entirely, but an empty string would still be sent as a filter
        // value.
        if (null != tid) {
            requestParams.put("availableThreads.id", tid);
        }
        if (null != fid) {
            requestParams.put("availableForums.id", fid);
        }
        fetchAdvertisements(requestParams, listener, errorListener);
    }

    public static void fetchAdvertisements(Map<String, String> params, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        // Default timeout of 2500 ms for callers that give none.
        fetchAdvertisements(params, 2500, listener, errorListener);
    }

    public static void fetchAdvertisements(Map<String, String> params, int timeout,
                                    Response.Listener<String> listener, Response.ErrorListener errorListener) {
        ClientInfo clientInfo = new ClientInfo(
                DeviceManager.getInstance().getImeiMd5(),//md5 of imei
                ConnectivityReceiver.getNetworkType(BbsApplication.getContext())
        );
        Map<String, String> reqParams = new UriUtil.QueryBuilder(params)
                .put("clientInfo", new Gson().toJson(clientInfo))
                .build();
        Uri url = UriUtil.buildUri("/restful/advertising", reqParams);
        CookieRequest request = new CookieRequest(url.toString(), null, listener, errorListener);

        // With zero retries there is a single attempt bounded by timeout, and the backoff
        // multiplier never applies.
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        BbsApplication.getContext().getQueue().add(request);
    }


    public static void setShowPopAdvNextTime(boolean showPopAdvNextTime) {
        isShowPopAdvNextTime = showPopAdvNextTime;
    }

    public static boolean isShowPopAdvNextTime() {
        // Reading the flag also resets it to true, so a false set through setShowPopAdvNextTime
        // suppresses the pop-up for exactly one check.
        boolean tShowPopAdvNextTime = isShowPopAdvNextTime;
        isShowPopAdvNextTime = true;
        return tShowPopAdvNextTime;
    }

    public int getAdOffsetBegin() {
        return mAdOffsetBegin;
    }

    public int getAdOffsetInterval() {
        return mAdOffsetInterval;
    }

    /**
     * 向指定集合中插入广告信息
     * @param adRightOffset offset left over from the previous page
     * @param isFirstPage 是否是该tab的第一页
     * @return the offset to pass in for the next page
     */
    public <T extends BBSBaseResult> int insertAdIntoList(List<T> list, Class<T> className,
                                                          String adType, int adRightOffset,
                                                          boolean isFirstPage) {
        // Ads count as enabled when the preference has never been written.
        boolean tAdIsOpen = PreferencesUtil.getDefaultPreferences(BbsApplication.getContext())
                .getBoolean("enable_thread_ad", true);
        if (isFirstPage) {
            // A first page always counts from zero, whatever offset the caller passed.
            adRightOffset = 0;
        }
        if (!"mi_market".equals("english") && null != list && !list.isEmpty()) {
            int tListSize = list.size();

            // A first page shorter than the begin offset gets no ad and returns 0.
            if (isFirstPage && (tListSize - mAdOffsetBegin) < 0) {
                return adRightOffset;
            }
            // With begin 5 and interval 4, a first page's first ad goes at index 5. A later page,
            // after a previous call returned 3, gets its first ad at 4 - 3 = 1, so four items
            // still separate the two ads across the page break.
            int tFirstAdInsertIndex = isFirstPage ? mAdOffsetBegin :
                    mAdOffsetInterval - adRightOffset;
            // A later page too short to reach the next ad gets none; its items carry over.
            if (tListSize < tFirstAdInsertIndex) {
                return adRightOffset + tListSize;
            }
            // Continuing with a first page of 12: (12 - 5) / 4 + 1 = 2 ads, and 7 % 4 = 3 items
            // follow the last ad, which is the value returned for the next page.
            int tAdInsertCount = (tListSize - tFirstAdInsertIndex) / mAdOffsetInterval + 1;
            adRightOffset = (tListSize - tFirstAdInsertIndex) % mAdOffsetInterval;
            for (int i = 0; i < tAdInsertCount; i++) {
                try {
                    // Placeholders are created by reflection, so T needs an accessible no-arg
                    // constructor. If creation fails, the exception is printed and that ad is
                    // skipped.
                    T tInfo = className.newInstance();
                    if (StringUtils.isEmpty(adType)) {
                        // With no explicit type, only the first ad of a first page is tagged
                        // tab1-1; every other ad is tab1.
                        if (isFirstPage && 0 == i) {
                            tInfo.adType = "tab1-1";
                        } else {
                            tInfo.adType = "tab1";
                        }
                    } else {
                        tInfo.adType = adType;
                    }
                    // when ads are disabled, only the first-page ad is still inserted
                    if (!tAdIsOpen && !"tab1-1".equals(tInfo.adType)) {
                        continue;
                    }
                    // Adding i to the current time keeps ids distinct within one call.
                    tInfo.id = tInfo.adType + "_" + (System.currentTimeMillis() + i);
                    if (0 == i) {
                        list.add(tFirstAdInsertIndex, tInfo);
                    } else {
                        // Each earlier ad shifts later items by one, hence steps of interval + 1.
                        // In the example the second ad lands at 5 + 5 * 1 = 10, leaving four items
                        // between the ads.
                        int tNextAdInsertIndex = tFirstAdInsertIndex +
                                (mAdOffsetInterval + 1/* to exclude one ad */) * i;
                        // When the computed index reaches the end, the ad is appended and the
                        // method returns at once, so no further ads from this call are added.
                        if (tNextAdInsertIndex >= list.size()) {
                            list.add(tInfo);
                            return adRightOffset;
                        }
                        list.add(tNextAdInsertIndex, tInfo);
                    }
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return adRightOffset;
    }
}
