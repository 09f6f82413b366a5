/*
 * Shows a full-screen, focusable popup with a transparent background. fetchAdvertisement and
 * showIfAvailable may run in either order: an ad that arrives first waits in mAdInfo for
 * showIfAvailable, while a showIfAvailable call that comes first leaves its parent in
 * mPendingParent for mAdListener to use. show loads the first image, makes a tap open the landing
 * page with click tracking, and reports a view. destory clears this state and drops the activity,
 * so later replies are ignored.
 */
package com.miui.miuibbs.activity;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.miui.miuibbs.R;
import com.miui.miuibbs.constant.AdConstant;
import com.miui.miuibbs.business.advertisement.AdData;
import com.miui.miuibbs.model.SplashAdInfo;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.GsonUtil;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.utility.AdManager;
import com.miui.miuibbs.utility.AnalyticsWrapper;
import com.miui.miuibbs.utility.Util;

/**
 * Ad shown over a screen when the app comes back from the background. fetchAdvertisement asks for
 * the ad; showIfAvailable shows it at once if it has arrived, otherwise as soon as it arrives.
 */
public class AdvertisePopWindow extends PopupWindow {
    /**
     * Set to null by destory; mAdListener and show both check it.
     */
    private AppCompatBaseActivity mActivity;
    private ImageView mImage;
    /**
     * First ad of the latest reply, or null until one arrives.
     */
    private SplashAdInfo mAdInfo;
    /**
     * Parent from a showIfAvailable call made before the ad arrived; it is used once and then
     * cleared.
     */
    private View mPendingParent;

    public AdvertisePopWindow(AppCompatBaseActivity activity) {
        // The popup fills the screen, and the last argument makes it focusable.
        super(LayoutInflater.from(activity).inflate(R.layout.pop_advertise, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mActivity = activity;
        // A transparent background, so only the ad layout is visible over the screen.
        setBackgroundDrawable(new ColorDrawable(0));
        View root = getContentView();
        mImage = (ImageView) root.findViewById(R.id.ad_image);
        root.findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Drops an ad from an earlier fetch, so only a fresh one is shown.
     */
    public void fetchAdvertisement() {
        mAdInfo = null;
        mPendingParent = null;
        // No error listener is passed, so a failed fetch just leaves mAdInfo null and a pending
        // parent unused.
        AdManager.getInstance(mActivity).fetchSplashAds(AdConstant.SWITCH_AD_REQ_TIMEOUT, mAdListener, null);
    }

    public void showIfAvailable(View parent) {
        // show still does nothing when the ad has no data or no image URL.
        if (mAdInfo != null) {
            show(parent);
        } else {
            mPendingParent = parent;
        }
    }

    public void destory() {
        mPendingParent = null;
        mAdInfo = null;
        if (isShowing()) {
            dismiss();
        }
        // Drops the activity so a reply arriving later returns early in mAdListener.
        mActivity = null;
    }

    private Response.Listener<String> mAdListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // A reply after destory, or while the activity is going away, is dropped.
            if (mActivity == null || !Util.isActivityAvailable(mActivity)) {
                return;
            }
            JsonArray data = GsonUtil.getJsonArray(response);
            // An empty or unreadable reply leaves mAdInfo null, so a pending parent keeps waiting.
            if (data != null && data.size() != 0) {
                mAdInfo = new Gson().fromJson(data.get(0), SplashAdInfo.class);
                if (mAdInfo != null && mAdInfo.getData() != null && mPendingParent != null) {
                    // The parent is cleared before showing, so one showIfAvailable call shows the
                    // ad at most once.
                    View parent = mPendingParent;
                    mPendingParent = null;
                    show(parent);
                }
            }
        }
    };

    private void show(View parent) {
        // A parent without a window token is not attached to a window yet, so the popup cannot be
        // placed on it.
        if (mActivity == null || !Util.isActivityAvailable(mActivity) || parent == null
                || parent.getWindowToken() == null) {
            return;
        }
        final AdData adData = mAdInfo.getData();
        if (adData == null || adData.getImgUrls() == null || adData.getImgUrls().length == 0) {
            return;
        }
        // Only the first image URL is shown.
        ImageUtils.loadImage(mImage, adData.getImgUrls()[0], 0);
        final String landingPageUrl = adData.getLandingPageUrl();
        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a landing page, a tap only closes the popup; with one, the click is
                // reported before the page opens.
                if (!TextUtils.isEmpty(landingPageUrl)) {
                    new AnalyticsWrapper("CLICK", adData.getEx(), adData.getClickMonitorUrls()).getTracker(v.getContext());
                    ActionUtil.viewUrl(v.getContext(), landingPageUrl);
                }
                dismiss();
            }
        });
        showAtLocation(parent, Gravity.CENTER, 0, 0);
        // The view is reported only after the popup has actually been shown.
        new AnalyticsWrapper("VIEW", adData.getEx(), adData.getViewMonitorUrls()).getTracker(mActivity);
    }
}
