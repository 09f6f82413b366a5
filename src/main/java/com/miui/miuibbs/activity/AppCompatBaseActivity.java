/*
 * Base for the app's screens, tying each one to shared services over its lifecycle. onCreate
 * builds the TitleActionBar and registers a network-status listener that onDestroy removes.
 * onResume and onPause record page views and flip mIsHide, and onResume fires
 * onSwitchFromBackground once when the intent names this class under show_ad_activity. The ad
 * window is made lazily by initAdvPopWindow, dismissed in onStop and released in onDestroy, and it
 * swallows back presses while showing. Subclasses override the empty network and background hooks,
 * and getFloatingHintContainer to host the hint view.
 */
package com.miui.miuibbs.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.miui.miuibbs.base.eventbus.intent.IntentMessageManager;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEventListener;
import com.miui.miuibbs.util.Build;
import com.miui.miuibbs.util.CompatUtils;
import com.miui.miuibbs.utility.IAdvertisement;
import com.miui.miuibbs.widget.TitleActionBar;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.util.HashMap;

/**
 * Base activity
 */
public abstract class AppCompatBaseActivity extends AppCompatActivity implements ITag,IAdvertisement {

    /**
     * Built from the support action bar in onCreate, so setTitle must not be called before
     * onCreate has run.
     */
    private TitleActionBar mTitleActionBar;
    /**
     * Null until initAdvPopWindow runs, and null again once onDestroy releases it.
     */
    private AdvertisePopWindow mAdPopWindow;
    //记录是否在后台条件值
    protected boolean mIsHide = false;
    /**
     * Whether onResume/onPause record this page; a screen that records its pages itself clears it.
     */
    protected boolean mRecordedPage = true;
    /**
     * Created on the first showHint and reused afterwards; it stays in whichever container it was
     * first added to.
     */
    private TextView mHintView;
    /**
     * Relays events keyed net_status_change to the network hooks. A net_status value other than
     * connected or disconnected, or no value at all, is ignored.
     */
    private IntentResultEventListener mNetStatusChangeListener =
            new IntentResultEventListener() {
        @Override
        public void handleIntentResult(HashMap<String, String> params) {
            String tNetStatus = params.get("net_status");
            if ("connected".equals(tNetStatus)) {
                onNetworkConnected();
            } else if ("disconnected".equals(tNetStatus)) {
                onNetworkDisconnected();
            }
        }

        @Override
        public String getKeyIdentifier() {
            return "net_status_change";
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleActionBar = new TitleActionBar(getSupportActionBar());
        // The manager keeps this listener until onDestroy unregisters it, so the two calls must
        // stay paired.
        IntentMessageManager.getInstance().registerEvent(mNetStatusChangeListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IntentMessageManager.getInstance().unRegisterEvent(mNetStatusChangeListener);
        if (mAdPopWindow != null) {
            mAdPopWindow.destory();
            mAdPopWindow = null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Init navigation style
        CompatUtils.initNavigationStyle(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Fonts are wrapped by Calligraphy only off MIUI builds; on MIUI the base context is used
        // unchanged.
        super.attachBaseContext(!Build.IS_MIUI ? CalligraphyContextWrapper.wrap(newBase) : newBase);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mIsHide is true only between onPause and the next onResume.
        mIsHide = false;
        if (mRecordedPage) {
            MiStatInterface.recordPageStart(this, getTag());
        }
        //取得当前ACTIVITY的类名
        String showAdvActivity = getComponentName().getClassName();
        //读取INTENT中的提示信息
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            String showActivityName = bundle.getString("show_ad_activity");
            // Example: an intent whose show_ad_activity extra equals this class's full name runs
            // onSwitchFromBackground. A missing extra yields null and never matches.
            if (showAdvActivity.equals(showActivityName)) {
                onSwitchFromBackground();

                //重置intent中的showActivityName为空
                bundle.putString("show_ad_activity",null);
                // Clearing the extra and writing the bundle back into the intent keeps later
                // onResume calls from firing the hook again for the same intent.
                getIntent().putExtras(bundle);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsHide = true;
        if (mRecordedPage) {
            MiStatInterface.recordPageEnd();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAdPopWindow != null) {
            // The window is only dismissed here, not released, so initAdvPopWindow can reuse it
            // after the screen returns.
            mAdPopWindow.dismiss();
        }
    }

    public TitleActionBar getTitleActionBar() {
        return mTitleActionBar;
    }

    @Override
    public void setTitle(int resId) {
        super.setTitle(resId);
        mTitleActionBar.setTitle(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTitleActionBar.setTitle(title);
    }

    //初始化弹出广告效果
    @Override
    public void initAdvPopWindow(){
        if (mAdPopWindow == null) {
            // The window is created once, and each call fetches the advertisement again.
            mAdPopWindow = new AdvertisePopWindow(this);
        }
        mAdPopWindow.fetchAdvertisement();
    }

    //展示弹出广告
    @Override
    public void showAdvPopWindow(View container){
        // Needs initAdvPopWindow first. Without it, or while the window is already showing, the
        // call does nothing.
        if(mAdPopWindow != null && !mAdPopWindow.isShowing()){
            mAdPopWindow.showIfAvailable(container);
        }
    }

    //切换APP的操作
    protected void onSwitchFromBackground(){}

    public void onNetworkConnected() {
    }

    public void onNetworkDisconnected() {
    }

    /**
     * Where the floating hint goes; a screen without one (null) shows no hint.
     */
    public android.view.ViewGroup getFloatingHintContainer() {
        return null;
    }

    public void showNetWorkHint() {
        showHint(getString(com.miui.miuibbs.R.string.no_network_hint));
    }

    private void showHint(String hint) {
        android.view.ViewGroup container = getFloatingHintContainer();
        if (container == null) {
            return;
        }
        // The first call creates the view and adds it at full width with 16 px of vertical
        // padding; later calls only change its text and visibility.
        if (mHintView == null) {
            mHintView = new TextView(this);
            mHintView.setGravity(android.view.Gravity.CENTER);
            mHintView.setPadding(0, 16, 0, 16);
            container.addView(mHintView, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mHintView.setText(hint);
        mHintView.setVisibility(View.VISIBLE);
    }

    public void hideHint() {
        if (mHintView != null) {
            mHintView.setVisibility(View.GONE);
        }
    }

    /**
     * The text of the hint on screen, null when none shows.
     */
    public String getHintString() {
        return mHintView != null && mHintView.getVisibility() == View.VISIBLE ? mHintView.getText().toString() : null;
    }

    public void setHintOnClickListener(View.OnClickListener listener) {
        // Has no effect until showHint has created the view, so call it after a hint has been
        // shown.
        if (mHintView != null) {
            mHintView.setOnClickListener(listener);
        }
    }

    /**
     * Shows or hides the no-network hint to match the network now, without animating.
     */
    public void updateHintStatusNoAnimation() {
        if (com.miui.miuibbs.util.NetWorkStatusManager.getInstance().isNotNetworkConnected()) {
            showNetWorkHint();
        } else if (getString(com.miui.miuibbs.R.string.no_network_hint).equals(getHintString())) {
            hideHint();
        }
    }

    /**
     * Whether the content view leaves room for the system bars.
     */
    public void setFitsSystemWindows(boolean fitSystemWindows) {
        android.view.ViewGroup content = (android.view.ViewGroup) findViewById(android.R.id.content);
        // The first child of android.R.id.content is the root set by setContentView. Before that
        // there is no child and nothing changes.
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fitSystemWindows);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//广告显示时拦截系统返回事件
            // Returning true consumes the back key while the ad is shown, so the screen is not
            // left.
            if (mAdPopWindow != null && mAdPopWindow.isShowing()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
