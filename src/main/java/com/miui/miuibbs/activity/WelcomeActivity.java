/*
 * Launch screen that either asks for first-run consent or shows a splash logo, and then possibly a
 * splash ad, before opening BbsActivity. Accepting consent, or granting READ_PHONE_STATE when
 * asked, goes straight to BbsActivity. The ad is fetched and mLogoRunnable is posted only when the
 * permission is already held. The ad response fills mAdInfo, which mLogoRunnable, onRestart and
 * startMainPage read. onStop cancels the runnables on mHandler and onRestart picks the flow back
 * up.
 */
package com.miui.miuibbs.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;
import com.miui.miuibbs.constant.Analytics;
import com.miui.miuibbs.business.advertisement.AdData;
import com.miui.miuibbs.model.SplashAdInfo;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.GsonUtil;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.util.PermissionUtil;
import com.miui.miuibbs.util.PrivacyAgreementUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.utility.AdManager;
import com.miui.miuibbs.utility.AnalyticsWrapper;
import com.miui.miuibbs.utility.DeviceManager;
import com.miui.miuibbs.utility.Util;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.Map;

public class WelcomeActivity extends FullScreenActivity {
    private static final String TAG = "WelcomeActivity";

    /**
     * Milliseconds the logo stays up before mLogoRunnable picks the ad or the main page; an ad
     * response that lands later is stored but never shown.
     */
    private static final int LOGO_DURATION = 1000;
    /**
     * It is reset in onCreate. A nonzero value means this launch's ad countdown has started, and
     * onRestart then resumes the timer instead of showing the ad again.
     */
    private static long mAdStartViewTime = 0;

    /**
     * Stays null unless the ad response held at least one entry; each later branch treats null as
     * no ad.
     */
    private SplashAdInfo mAdInfo;
    private Handler mHandler = new Handler();
    Runnable mAdRunnable = new Runnable() {
        @Override
        public void run() {
            startMainPage(ViewMode.AD_TIMEOUT);
        }
    };

    Runnable mLogoRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAdInfo == null) {
                startMainPage(null);
            } else {
                initAdViews(mAdInfo);
            }
        }
    };
    private Response.Listener<String> mAdResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // Null or empty data, or an activity Util.isActivityAvailable rejects, leaves mAdInfo
            // untouched.
            JsonArray data = GsonUtil.getJsonArray(response);
            if (Util.isActivityAvailable(WelcomeActivity.this) && data != null && data.size() != 0) {
                // Only the first array element is parsed; any others are ignored.
                mAdInfo = new Gson().fromJson(data.get(0), SplashAdInfo.class);
            }

        }
    };

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static value outlives earlier instances in the same process, so without this reset
        // onRestart could resume a countdown that belonged to a previous launch.
        mAdStartViewTime = 0;
        if (Util.needCtaPrompt(this)) {
            setContentView(R.layout.activity_prompt);
            TextView alertTitle = (TextView) findViewById(R.id.alert_title);
            alertTitle.setText(getString(R.string.cta_dialog_title));
            TextView alertMessage = (TextView) findViewById(R.id.alert_message);
            alertMessage.setText(Html.fromHtml(getString(R.string.cta_message)));
            alertMessage.setMovementMethod(LinkMovementMethod.getInstance());
            Button negativeButton = (Button) findViewById(R.id.negative_button);
            Button positiveButton = (Button) findViewById(R.id.positive_button);

            positiveButton.setText(getString(R.string.cta_dialog_ok));
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.setCtaPrompt(WelcomeActivity.this, false);
                    // The same consent answers the privacy agreement the later screens check.
                    PrivacyAgreementUtil.setPrivacyAgreementLocal();
                    PrivacyAgreementUtil.privacyAgree();
                    ((BbsApplication) getApplication()).initServices();
                    // When this reports a request in progress, the flow continues in
                    // onRequestPermissionsResult with request code 0.
                    boolean requesting = PermissionUtil.checkAndRequestPermission(WelcomeActivity.this, Manifest.permission.READ_PHONE_STATE, 0);
                    if (!requesting) {
                        DeviceManager.getInstance(WelcomeActivity.this).getImeiMd5();
                        // The consent path opens the main page without fetching a splash ad.
                        startMainPage(null);
                    }
                }
            });

            negativeButton.setText(getString(R.string.cta_dialog_cancel));
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining stores nothing; only the positive button calls setCtaPrompt.
                    finish();
                }
            });
        } else {
            setContentView(R.layout.activity_splash);
            // While the permission dialog is pending, neither the ad fetch nor the logo timer
            // starts, and a later grant goes straight to the main page, so such a launch shows no
            // ad.
            boolean requesting = PermissionUtil.checkAndRequestPermission(this, Manifest.permission.READ_PHONE_STATE, 0);
            if (!requesting) {
                DeviceManager.getInstance(this).getImeiMd5();
                AdManager.getInstance(this).fetchSplashAds(2000, mAdResponseListener, null);
                mHandler.postDelayed(mLogoRunnable, LOGO_DURATION);
            }
            DeviceManager.getInstance(this).initForumDeviceId();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the background after onStop cancelled the runnables. With no ad it opens the
        // main page; a started countdown is reposted with the full duration; otherwise the ad is
        // shown. A 5000 ms ad left after 3000 ms gets a fresh 5000 ms.
        boolean hasPermission = PermissionUtil.checkPermission(this, Manifest.permission.READ_PHONE_STATE);
        // Without the permission, or with consent still pending, nothing is reposted and the
        // prompt or the permission callback moves the screen on.
        if (hasPermission && !Util.needCtaPrompt(this)) {
            if (mAdInfo == null) {
                startMainPage(null);
            } else if (mAdStartViewTime != 0) {
                startAdTimeCount(mAdInfo.getDuration());
            } else {
                initAdViews(mAdInfo);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Keeps a timer from opening BbsActivity while the app is in the background; onRestart
        // posts again.
        mHandler.removeCallbacks(mAdRunnable);
        mHandler.removeCallbacks(mLogoRunnable);
    }

    /**
     * A non-null mode comes only from the skip button or the ad timeout, both set up by
     * initAdViews, so mAdInfo is set then. A null mode skips analytics. View time is now minus
     * mAdStartViewTime: an ad shown at 10000 and skipped at 12500 gives 2500 ms.
     */
    private void startMainPage(ViewMode mode) {
        if (mode != null) {
            Map<String, String> extraInfo = mAdInfo.getAnalyticsAttribute();
            switch (mode) {
                case AD_TIMEOUT:
                    MiStatInterface.recordCountEvent(Analytics.Category.AD, Analytics.Key.AD_TIMEOUT, extraInfo);
                    break;
                case AD_IGNORE:
                    MiStatInterface.recordCountEvent(Analytics.Category.AD, Analytics.Key.AD_IGNORE, extraInfo);
                    break;
            }
            long time = System.currentTimeMillis() - mAdStartViewTime;
            MiStatInterface.recordCalculateEvent(Analytics.Category.AD, Analytics.Key.AD_VIEW_DURATION, time, extraInfo);
        }

        startActivity(new Intent(this, BbsActivity.class));
        // Finishing removes the splash from the back stack, so Back in BbsActivity does not return
        // here.
        finish();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_trans_idle);
    }

    private void initAdViews(SplashAdInfo adInfo) {
        ImageView image = (ImageView) findViewById(R.id.image);
        Button mSkip = (Button) findViewById(R.id.skip);
        // The skip control is made visible only once an ad is actually shown.
        mSkip.setVisibility(View.VISIBLE);
        final AdData splashAdData = adInfo.getData();
        mSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMainPage(ViewMode.AD_IGNORE);
            }
        });
        final String landingPageUrl = splashAdData.getLandingPageUrl();
        // With no landing URL the image is not clickable.
        if (!TextUtils.isEmpty(landingPageUrl)) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both timers are cancelled so the timeout cannot also open BbsActivity after
                    // the landing page; this path records a click but no view duration.
                    mHandler.removeCallbacks(mAdRunnable);
                    mHandler.removeCallbacks(mLogoRunnable);
                    new AnalyticsWrapper("CLICK", splashAdData.getEx(), splashAdData.getViewMonitorUrls()).getTracker(WelcomeActivity.this);
                    MiStatInterface.recordCountEvent(Analytics.Category.AD, Analytics.Key.AD_CLICK, adInfo.getAnalyticsAttribute());
                    ActionUtil.viewUrl(WelcomeActivity.this, landingPageUrl, (Intent.FLAG_ACTIVITY_NEW_TASK));
                    finish();
                }
            });
        }
        // Only the first image URL is loaded; a null or empty list leaves the image as laid out.
        if (splashAdData.getImgUrls() != null && splashAdData.getImgUrls().length > 0) {
            ImageUtils.loadImage(image, splashAdData.getImgUrls()[0], 0);
        }
        // View tracking fires on each call, so a return through onRestart before the countdown
        // started counts another view.
        new AnalyticsWrapper("VIEW", adInfo.getData().getEx(), adInfo.getData().getViewMonitorUrls()).getTracker(this);
        MiStatInterface.recordCountEvent(Analytics.Category.AD, Analytics.Key.AD_VIEW, adInfo.getAnalyticsAttribute());
        startAdTimeCount(adInfo.getDuration());

    }

    /**
     * A duration of 0 falls back to 5000 ms, and 3000 stays 3000. The timestamp marks the
     * countdown as started for onRestart and startMainPage.
     */
    private void startAdTimeCount(long duration) {
        mHandler.postDelayed(mAdRunnable, duration == 0 ? 5000 : duration);
        mAdStartViewTime = System.currentTimeMillis();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0:
                // An empty result array counts as a denial; a grant goes to the main page without
                // fetching an ad.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DeviceManager.getInstance(this).getImeiMd5();
                    startMainPage(null);
                    break;
                }
                String permission = getString(R.string.permission_display_device);
                UiUtil.showToast(this, getString(R.string.permission_denied, permission));
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so neither the splash nor the prompt can be dismissed by it; the
        // prompt's cancel button is the way out.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Chooses only which count event startMainPage records; both modes also record the view
     * duration.
     */
    private enum ViewMode {AD_IGNORE, AD_TIMEOUT}
}
