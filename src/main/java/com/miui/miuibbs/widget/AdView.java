/*
 * Layout that fetches one advertisement and shows it through AdViewTemplate. The host calls init
 * to inflate the template layouts, then update to request ads. The response listener stores the
 * first ad in mAdInfo and then either fills the template or hides the view. Once an ad is held,
 * clicks open its link, and track reports an exposure when the view scrolls into the given bounds.
 * Both record through MiStat for template "5.2" and through AnalyticsWrapper otherwise.
 */
package com.miui.miuibbs.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.miui.miuibbs.business.advertisement.AdData;
import com.miui.miuibbs.business.advertisement.AdInfo;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.GsonUtil;
import com.miui.miuibbs.utility.AdManager;
import com.miui.miuibbs.utility.AnalyticsWrapper;
import com.miui.miuibbs.utility.Util;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

public class AdView extends RelativeLayout {
    private AdData mAdInfo;
    /**
     * True while the current ad counts as on screen, so track reports one view event per entry
     * into the bounds rather than one per scroll step.
     */
    private boolean mExposed;

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context) {
        super(context);
    }

    /**
     * Must run before an ad arrives, because updateAdView looks up the template views this
     * inflates.
     */
    public void init() {
        AdViewTemplate.inflateAdView(this);
    }

    public void update(String type, String tid, String fid) {
        AdManager.getInstance(getContext()).fetchAds(type, tid, fid, mAdDataListener, null);
    }

    private Response.Listener<String> mAdDataListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            JsonArray jsonArray = GsonUtil.getJsonArray(response);
            if (jsonArray == null || jsonArray.size() == 0) {
                clearAdView();
            } else {
                Gson gson = new Gson();
                mAdInfo = gson.fromJson(jsonArray.get(0), AdInfo.class).getData();
                if (Util.isActivityAvailable((Activity) getContext())) {
                    if (mAdInfo == null) {
                        clearAdView();
                    } else {
                        updateAdView();
                    }
                }
            }
        }
    };

    private void updateAdView() {
        AdViewTemplate.updateAdView(this, mAdInfo);
        setVisibility(VISIBLE);
        setOnClickListener(mMuiAdClickListener);
    }

    private void clearAdView() {
        AdViewTemplate.updateAdView(this, null);
        setVisibility(View.GONE);
    }

    private View.OnClickListener mMuiAdClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mAdInfo != null) {
                if ("5.2".equals(mAdInfo.getTemplate())) {
                    MiStatInterface.recordCountEvent("miShop_ad",
                            "CLICK", null);
                } else {
                    AnalyticsWrapper wrapper = new AnalyticsWrapper("CLICK",
                            mAdInfo.getEx(), mAdInfo.getClickMonitorUrls());
                    wrapper.getTracker(getContext());
                }
                if (mAdInfo.getActionUrl() != null) {
                    ActionUtil.viewUrl(v.getContext(), mAdInfo.getActionUrl(), 0);
                } else if(mAdInfo.getLandingPageUrl() != null) {
                    ActionUtil.viewUrl(v.getContext(), mAdInfo.getLandingPageUrl(), 0);
                }
            }
        }
    };

    public void track(Rect scrollBounds) {
        if (mAdInfo != null) {
            int loc[] = new int[2];
            getLocationOnScreen(loc);
            int top = loc[1];
            int bottom = top + getHeight();
            int boundsTop = scrollBounds.top;
            int boundsBottom = scrollBounds.bottom;

            // Overlap test in screen coordinates: with top 100 and height 200 the view spans 100
            // to 300, so against bounds 0 to 250 it overlaps and one view event is recorded.
            if (!mExposed && top < boundsBottom && bottom > boundsTop) {
                mExposed = true;
                if ("5.2".equals(mAdInfo.getTemplate())) {
                    MiStatInterface.recordCountEvent("miShop_ad",
                            "VIEW", null);
                } else {
                    AnalyticsWrapper wrapper = new AnalyticsWrapper("VIEW",
                            mAdInfo.getEx(), mAdInfo.getViewMonitorUrls());
                    wrapper.getTracker(getContext());
                }
            }

            // The flag resets only once the view lies fully outside the bounds. A view whose top
            // equals boundsBottom neither counts as exposed nor resets.
            if (mExposed && (top > boundsBottom || bottom < boundsTop)) {
                mExposed = false;
            }
        }
    }
}
