package com.miui.miuibbs.utility;

import android.content.Context;

import com.android.volley.Response;

/**
 * Fetches ads from the ad path (/restful/advertising). The reply is a JSON array of ads, which
 * callers parse into AdInfo or SplashAdInfo; an empty array means no ad. The requests and the
 * pop-up ad flag are those of business.advertisement.AdManager, reached through its static
 * methods so that its stream-ad offsets are not read here.
 */
public class AdManager {
    private static AdManager mInstance;

    private AdManager() {
    }

    public static AdManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AdManager();
        }
        return mInstance;
    }

    /**
     * One splash ad; timeoutMills bounds the single attempt.
     */
    public void fetchSplashAds(int timeoutMills, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        com.miui.miuibbs.business.advertisement.AdManager.fetchSplashAds(timeoutMills, listener, errorListener);
    }

    /**
     * One ad of type, limited to a topic and/or a forum when tid or fid is given.
     */
    public void fetchAds(String type, String tid, String fid, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        com.miui.miuibbs.business.advertisement.AdManager.fetchAds(type, tid, fid, listener, errorListener);
    }

    public void setShowPopAdvNextTime(boolean showPopAdvNextTime) {
        com.miui.miuibbs.business.advertisement.AdManager.setShowPopAdvNextTime(showPopAdvNextTime);
    }

    /**
     * Read and reset: a false set by setShowPopAdvNextTime holds for one query only.
     */
    public boolean isShowPopAdvNextTime() {
        return com.miui.miuibbs.business.advertisement.AdManager.isShowPopAdvNextTime();
    }
}
