package com.miui.miuibbs.utility;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.business.advertisement.AdInfo;
import com.miui.miuibbs.model.SplashAdInfo;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.restful.RestfulUtil;
import com.miui.miuibbs.util.UriUtil;

import java.util.Map;

/**
 * Fetches ads from the ad path (Path2/AD). The reply is a JSON array of ads, which callers parse
 * into AdInfo or SplashAdInfo; an empty array means no ad.
 */
public class AdManager {
    private static final int DEFAULT_TIMEOUT = 2500;

    private static AdManager mInstance;

    private Context mContext;
    /**
     * Whether the pop-up ad may show on the next return to the app.
     */
    private boolean mShowPopAdvNextTime = true;

    private AdManager(Context context) {
        mContext = context;
    }

    public static AdManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AdManager(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * One splash ad; timeoutMills bounds the single attempt.
     */
    public void fetchSplashAds(int timeoutMills, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        Map<String, String> params = UriUtil.queryBuilder()
                .put("type", "splash")
                .put("select", RestfulUtil.getSelection(SplashAdInfo.class, 1))
                .build();
        fetchAdvertisements(params, timeoutMills, listener, errorListener);
    }

    /**
     * One ad of type, limited to a topic and/or a forum when tid or fid is given.
     */
    public void fetchAds(String type, String tid, String fid, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        Map<String, String> params = UriUtil.queryBuilder()
                .put("type", type)
                .put("select", RestfulUtil.getSelection(AdInfo.class, 1))
                .put("availableThreads.id", tid)
                .put("availableForums.id", fid)
                .build();
        fetchAdvertisements(params, DEFAULT_TIMEOUT, listener, errorListener);
    }

    /**
     * Adds the common parameters and the client info (hashed IMEI and network type, as JSON) and
     * sends the request without a cookie and without retries.
     */
    private void fetchAdvertisements(Map<String, String> params, int timeout,
                                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        ClientInfo clientInfo = new ClientInfo(DeviceManager.getInstance(mContext).getImeiMd5(),
                ConnectivityReceiver.getNetworkType(mContext));
        Map<String, String> reqParams = new UriUtil.QueryBuilder<Map<String, String>>(params)
                .put("random", "1")
                .put("available", "1")
                .put("limit", "1")
                .put("clientInfo", new Gson().toJson(clientInfo))
                .build();
        String url = UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_AD), reqParams).toString();
        CookieRequest request = new CookieRequest(url, null, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ((BbsApplication) mContext).getQueue().add(request);
    }

    public void setShowPopAdvNextTime(boolean showPopAdvNextTime) {
        mShowPopAdvNextTime = showPopAdvNextTime;
    }

    /**
     * Read and reset: a false set by setShowPopAdvNextTime holds for one query only.
     */
    public boolean isShowPopAdvNextTime() {
        boolean show = mShowPopAdvNextTime;
        mShowPopAdvNextTime = true;
        return show;
    }
}
