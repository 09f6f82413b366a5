/*
 * Base screen class that builds a shared layout around a subclass's content view: a custom action
 * bar, a content area (full-screen or below the bar), an empty/error panel, a progress overlay and
 * a floating notification bar. onCreate runs a fixed sequence: privacy check, saved-state or
 * intent parsing, window setup, action bar setup, createView, then bbsCreate. Each later lifecycle
 * callback does its own work and then calls the matching bbs* hook. The IBBSView methods switch
 * visibility between content, empty panel and progress. A registered listener forwards network
 * status events to onNetworkConnected and onNetworkDisconnected until onDestroy unregisters it.
 */
package com.miui.miuibbs.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.ITag;
import com.miui.miuibbs.activity.WelcomeActivity;
import com.miui.miuibbs.base.IBBSView;
import com.miui.miuibbs.base.eventbus.intent.IntentMessageManager;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEventListener;
import com.miui.miuibbs.base.notification.NotificationType;
import com.miui.miuibbs.base.notification.YellowBar;
import com.miui.miuibbs.business.advertisement.AdView;
import com.miui.miuibbs.business.maintab.CustomActionBar;
import com.miui.miuibbs.util.BBSMiStatInterface;
import com.miui.miuibbs.util.CompatUtils;
import com.miui.miuibbs.util.PrivacyAgreementUtil;
import com.miui.miuibbs.util.UiUtil;

import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BBSBaseActivity extends AppCompatActivity implements ITag, IBBSView {

    /**
     * Called once in onCreate with the container chosen by isFullContentScreen. The returned view
     * is added to that container, so it must not already have a parent.
     */
    protected abstract View createView(ViewGroup container, Bundle savedInstanceState);

    /**
     * Runs after defaultCustomActionBar, so a subclass can override the default bottom line, icon
     * and back click.
     */
    protected abstract void initCustomActionBar();

    /**
     * Assigned in onCreate; it stays null when beforeContentView returned true.
     */
    public CustomActionBar customActionBar;

    private FrameLayout flContainer;

    private FrameLayout flBelowActionBarContainer;

    private RelativeLayout rlEmpty;

    private TextView tvEmptyHint;

    private FrameLayout flFloatingHintParent;
    private YellowBar yellowBar;

    private FrameLayout flProgressBar;
    /**
     * Never changed in this class, so every resume records a page start under getTag() and every
     * pause records a page end.
     */
    private boolean mRecordedPage = true;
    private IntentResultEventListener mNetStatusChangeListener = new IntentResultEventListener() {
        @Override
        public void handleIntentResult(HashMap<String, String> params) {
            // Reads the "net_status" value. "connected" and "disconnected" call the matching
            // hooks; any other value or a missing key is ignored.
            String tNetStatus = params.get("net_status");
            if ("connected".equals(tNetStatus)) {
                onNetworkConnected();
            } else if ("disconnected"
                    .equals(tNetStatus)) {
                onNetworkDisconnected();
            }
        }

        @Override
        public String getKeyIdentifier() {
            // Key under which IntentMessageManager delivers network status changes to this
            // listener.
            return "net_status_change";
        }
    };

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CompatUtils.initNavigationStyle(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SwipeBackHelper.onCreate(this);
        // When beforeContentView returns true, the activity is already finishing. No layout is
        // set, no hooks run and the listener is not registered.
        if (!beforeContentView()) {
            setContentView(R.layout.bbs_base_activity_layout);
            // Saved state takes priority: after recreation, ParseRecoverData gets the bundle and
            // the Intent is not parsed again.
            if (savedInstanceState != null) {
                ParseRecoverData(savedInstanceState);
            } else {
                Intent tIntent = getIntent();
                if (tIntent != null) {
                    parseIntentData(tIntent);
                }
            }
            initType();
            customActionBar = (CustomActionBar) findViewById(R.id.customActionBar);
            defaultCustomActionBar();
            initCustomActionBar();
            flContainer = (FrameLayout) findViewById(R.id.flContainer);
            flBelowActionBarContainer = (FrameLayout) findViewById(R.id.flBelowActionBarContainer);
            rlEmpty = (RelativeLayout) findViewById(R.id.list_empty);
            tvEmptyHint = (TextView) findViewById(R.id.empty_hint);
            flFloatingHintParent = (FrameLayout) findViewById(R.id.flFloatingHintParent);
            flProgressBar = (FrameLayout) findViewById(R.id.flProgressBar);
            initFloatingHint();
            // Exactly one of the two containers holds the content and is made visible.
            // openBusinessPage later relies on the same isFullContentScreen choice.
            if (isFullContentScreen()) {
                flContainer.addView(createView(flContainer, savedInstanceState));
                flContainer.setVisibility(View.VISIBLE);
                flBelowActionBarContainer.setVisibility(View.GONE);
            } else {
                flBelowActionBarContainer.addView(createView(flBelowActionBarContainer,
                        savedInstanceState));
                flBelowActionBarContainer.setVisibility(View.VISIBLE);
                flContainer.setVisibility(View.GONE);
            }
            rlEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickEmptyLayout();
                }
            });
            if (isCanSwipe()) {
                // Limits where a swipe-back gesture may start to the edge fraction 0.1.
                SwipeBackHelper.getCurrentPage(this).setSwipeEdgePercent(0.1f);
            }

            // Registered last before bbsCreate, so network callbacks only reach a fully built
            // screen. onDestroy unregisters it.
            IntentMessageManager.getInstance().registerEvent(mNetStatusChangeListener);
            bbsCreate(savedInstanceState);
        }
    }

    /**
     * Returning true stops onCreate from building anything. The default returns true, after
     * starting the welcome screen and finishing, while the privacy agreement is still pending.
     */
    protected boolean beforeContentView() {
        // 隐私条款还未同意时，先跳转到隐私条款页面
        if (PrivacyAgreementUtil.needPrivacyAgreement()) {
            Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
            startActivity(welcomeIntent);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Hook for restoring state; it is called only with a non-null bundle and does nothing by
     * default.
     */
    protected void ParseRecoverData(@Nullable Bundle savedInstanceState) {

    }

    protected void parseIntentData(Intent intent) {

    }

    protected void bbsCreate(Bundle savedInstanceState) {

    }

    private void initType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // These layout flags and transparent bars apply only on API 21 and later; the light
            // status bar mode below is applied on every version.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            getWindow().getDecorView().setSystemUiVisibility(option);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        UiUtil.setMiuiStatusBarLightMode(getWindow(), true);
    }

    private void defaultCustomActionBar() {
        customActionBar.setBottomLineVisible(true);
        customActionBar.showLeftBlackIcon();
        customActionBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected boolean isFullContentScreen() {
        return false;
    }

    protected boolean isCanSwipe() {
        return true;
    }

    public void setCustomActionBarVisible(boolean isVisible) {
        customActionBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isCanSwipe()) {
            SwipeBackHelper.onPostCreate(this);
        }
    }

    private void initFloatingHint() {
        yellowBar = new YellowBar(this);
        flFloatingHintParent.addView(yellowBar);
    }

    public void initYellowBarTypes(NotificationType... types) {
        yellowBar.initYellowBarTypes(types);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The Calligraphy wrapper is applied only when the IS_MIUI flag is false; otherwise the
        // base context is used as is.
        super.attachBaseContext(com.miui.miuibbs.util.Build.IS_MIUI ? newBase : CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    protected void onStart() {
        super.onStart();
        bbsStart();
    }

    protected void bbsStart() {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // 恢复onPause时暂停的Glide加载
        if (Glide.with(getApplicationContext()).isPaused()) {
            Glide.with(getApplicationContext()).resumeRequests();
        }

        if (mRecordedPage) {
            BBSMiStatInterface.recordPageStart(this, getTag());
        }
        bbsResume();
    }

    protected void bbsResume() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // 页面不可见时暂停Glide的加载
        Glide.with(getApplicationContext()).pauseRequests();
        if (mRecordedPage) {
            BBSMiStatInterface.recordPageEnd();
        }
        bbsPause();
    }

    protected void bbsPause() {

    }

    /**
     * With true, the framework back handling runs; if it throws IllegalStateException, the
     * overridden onBackPressed runs instead. With false, the overridden onBackPressed runs
     * directly, and it simply finishes.
     */
    public void onBackPressed(boolean needToBackStack) {
        if (needToBackStack) {
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                BBSBaseActivity.this.onBackPressed();
            }
        } else {
            this.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        bbsStop();
    }

    protected void bbsStop() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IntentMessageManager.getInstance().unRegisterEvent(mNetStatusChangeListener);
        SwipeBackHelper.onDestroy(this);
        bbsDestroy();
    }

    protected void bbsDestroy() {

    }


    /**
     * Replaces the default back handling and always finishes, skipping any fragment back stack;
     * onBackPressed(true) reaches the framework behaviour.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    protected void onNetworkConnected() {
    }

    protected void onNetworkDisconnected() {
    }

    @Override
    public void dataParseError(String pathKey, String msg) {
        // Parse errors and network errors both show the empty panel with the message and hide both
        // containers. A tap on the panel goes to onClickEmptyLayout.
        rlEmpty.setVisibility(View.VISIBLE);
        tvEmptyHint.setText(msg);
        flContainer.setVisibility(View.GONE);
        flBelowActionBarContainer.setVisibility(View.GONE);
    }

    protected abstract void onClickEmptyLayout();

    @Override
    public void networkError(String pathKey, String msg) {
        rlEmpty.setVisibility(View.VISIBLE);
        tvEmptyHint.setText(msg);
        flContainer.setVisibility(View.GONE);
        flBelowActionBarContainer.setVisibility(View.GONE);
    }

    @Override
    public void openBusinessPage() {
        // Shows only the container chosen in onCreate and hides the empty panel. It leaves the
        // progress overlay alone; hideProgress removes that.
        if (isFullContentScreen()) {
            flContainer.setVisibility(View.VISIBLE);
        } else {
            flBelowActionBarContainer.setVisibility(View.VISIBLE);
        }
        rlEmpty.setVisibility(View.GONE);
    }

    @Override
    public boolean needProgress(String pathKey, boolean isRefresh) {
        return false;
    }

    @Override
    public void showProgress(String pathKey) {
        // While loading, the empty panel and both containers are hidden, so openBusinessPage must
        // be called afterwards to show content again.
        flProgressBar.setVisibility(View.VISIBLE);
        rlEmpty.setVisibility(View.GONE);
        flContainer.setVisibility(View.GONE);
        flBelowActionBarContainer.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress(String pathKey) {
        flProgressBar.setVisibility(View.GONE);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean isDestroy() {
        // Also true once finishing has started, so callers can stop work before onDestroy runs.
        return (isFinishing() || CompatUtils.isActivityDestroyed(this));
    }

    public void statisticsAdExposure() {
        statisticsAdExposure(null);
    }

    /**
     * With an AdView, only that view is tracked. With null, each AdView among the list's attached
     * children has its exposure flag reset and is tracked again. Nothing happens unless
     * getAdParentListView is overridden to return a list.
     */
    public void statisticsAdExposure(AdView adView) {
        ListView parentList = getAdParentListView();
        if (parentList != null) {
            if (adView != null) {
                adView.track(parentList);
            } else {
                // getChildCount counts only rows currently attached to the ListView, so ads
                // scrolled off screen are not tracked here.
                int count = parentList.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = parentList.getChildAt(i);
                    if (v instanceof AdView) {
                        ((AdView) v).setAdExposure(false);
                        ((AdView) v).track(parentList);
                    }
                }
            }
        }
    }

    public ListView getAdParentListView() {
        return null;
    }
}
