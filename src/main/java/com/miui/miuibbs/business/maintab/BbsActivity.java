/*
 * Hosts the main screen: a view pager of tab fragments under a bottom tab layout whose titles,
 * colors, icons and red dots come from an IndexTabHandler built from the global tab config.
 * onCreate either hands off to the welcome screen or builds the views, the adapter and the hint
 * view, then asks BBSPresenter for the config. Each reply or error lands in setGlobalTab, which
 * creates the five custom tab views the first time and updates them after that.
 * mCurrentSelectedPosition is the shared record of the selected tab, kept in step by
 * onPageSelected, onNewIntent and the deferred deep-link handling. The post button needs a login
 * before it opens the circle chooser.
 */
package com.miui.miuibbs.business.maintab;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.AppCompatBaseActivity;
import com.miui.miuibbs.activity.WelcomeActivity;
import com.miui.miuibbs.base.eventbus.intent.IntentMessageManager;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEventListener;
import com.miui.miuibbs.base.fragment.BBSBaseFragment;
import com.miui.miuibbs.business.circle.circlemanager.CircleManagerActivity;
import com.miui.miuibbs.business.configmanager.ConfigManager;
import com.miui.miuibbs.business.maintab.fragmentpage.myspace.MySpaceEntryFragment;
import com.miui.miuibbs.business.maintab.fragmentpage.newindex.RecommendFragment;
import com.miui.miuibbs.business.maintab.newtablayout.IndexTab;
import com.miui.miuibbs.business.maintab.newtablayout.IndexTabHandler;
import com.miui.miuibbs.business.maintab.newtablayout.NewTabItemView;
import com.miui.miuibbs.provider.ForumRecommendInfo;
import com.miui.miuibbs.qrcode.ScanQrcodeActivity;
import com.miui.miuibbs.util.BBSMiStatInterface;
import com.miui.miuibbs.util.CompatUtils;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.PrivacyAgreementUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.ConfirmAccountTask;
import com.miui.miuibbs.utility.Util;
import com.miui.miuibbs.widget.BbsViewPager;
import com.xiaomi.market.sdk.UpdateResponse;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.market.sdk.XiaomiUpdateListener;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class BbsActivity extends AppCompatBaseActivity implements ViewPager.OnPageChangeListener, BBSContract.MVPView {

    private static final String TAG = "BbsActivity";

    /**
     * Two presses of back within 2000 ms close the screen.
     */
    private static final long BACK_PRESSED_INTERVAL = TimeUnit.SECONDS.toMillis(2);

    private ViewGroup vgContainer;

    private BbsViewPager viewPager;
    private TabLayout tabLayout;
    private FloatingActionButton btnPost;

    private View vBackTopHint;

    private BBSPresenter mBBSPresenter;
    private IndexTabHandler mIndexTabHandler;

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Time of the last back press that showed the exit hint. At zero, the first press always shows
     * the hint.
     */
    private long mLastBackTime = 0L;

    /**
     * Index of the selected tab, also used to pick the post target and to restore tab colors. It
     * is updated before the pager moves in onNewIntent and setGlobalTab.
     */
    public int mCurrentSelectedPosition = 0;
    public boolean mIsVisibleFirstPage;

    private BbsTabFragmentAdapter mFragmentAdapter;
    public BBSBaseFragment mCurrentFragment;

    /**
     * Set once initBottomTabsView has built the custom tabs, so that later config replies update
     * them in place.
     */
    private boolean mHasInitTabLayout = false;

    /**
     * Set by the first deep link handled, either from onNewIntent or the launch intent, so the
     * deferred block in setGlobalTab does not switch pages again.
     */
    private boolean mHasHandledLaunchLink = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the privacy agreement is still pending, the welcome screen takes over and this
        // activity finishes without building any views or registering listeners.
        if (PrivacyAgreementUtil.needPrivacyAgreement()) {
            Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
            startActivity(welcomeIntent);
            finish();
        } else {
            if (!"mi_market".equals("english")) {
                checkUpdate();
            }
            setContentView(R.layout.activity_bbs_tab);
            // each tab's page brings its own title bar, so the window's bar stays out of sight
            getSupportActionBar().hide();
            setFitsSystemWindows(false);
            // On API 21 and above, content is laid out behind the status and navigation bars, and
            // both bars are made transparent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = getWindow().getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(option);
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }

            // initView must run first, because the adapter and hint setup use the views it looks
            // up.
            initView();
            initMainTabAdapter();
            initBackTopHint();

            // A handler without config is set so that color lookups in onNewIntent and
            // onPageSelected have something to call before the first config reply arrives.
            mIndexTabHandler = new IndexTabHandler(null);

            btnPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tab 1 opens the chooser on the user's own circles; every other tab opens it
                    // on all circles.
                    if (mCurrentSelectedPosition == 1) {
                        startChooseCircleActivityForResult(true);
                        BBSMiStatInterface.recordCountEvent("post_circle", "click");
                    } else {
                        startChooseCircleActivityForResult(false);
                        BBSMiStatInterface.recordCountEvent("post_circlepages", "click");
                    }
                }
            });

            ((BbsApplication) getApplication()).setBbsActivityExist(true);
            mRecordedPage = false;

            mBBSPresenter = new BBSPresenter(this);
            // The reply arrives later in setGlobalTab, which is where the bottom tabs get their
            // custom views.
            mBBSPresenter.sendGlobalTabRequest();
            ConfigManager.getInstance().updateAppConfig();
            // The listener registered here is removed again in onDestroy.
            registerUpdateBottomRedStatusEvent();

            PrivacyAgreementUtil.privateCheck();
        }
    }

    private void registerUpdateBottomRedStatusEvent() {
        IntentMessageManager.getInstance().registerEvent(mUpdateBottomRedStatus);
    }

    private void updateBottomHotStatus(int position, boolean isShowRed) {
        // Positions outside 0 to tabCount-1, such as -1, are ignored. With 5 tabs, 4 is accepted
        // and 5 is not.
        if (position > -1 && position < tabLayout.getTabCount()) {
            TabLayout.Tab tTabItem = tabLayout.getTabAt(position);
            if (tTabItem.getCustomView() instanceof NewTabItemView) {
                NewTabItemView tItemView = (NewTabItemView) tTabItem.getCustomView();
                tItemView.setNewMessageVisible(position, isShowRed);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getData() != null) {
            // The old tab is set back to its normal color first, because the new index is stored
            // before the pager moves.
            setBottomTabTextColor(mCurrentSelectedPosition,
                    mIndexTabHandler.getTitleNormalColor(mCurrentSelectedPosition));
            // The page index is stored before setCurrentItem, so onPageSelected sees no change and
            // skips recoloring. The selected color is therefore applied by hand below.
            mCurrentSelectedPosition = FormatUtil.parseInt(UriUtil.parsePageFromUri(intent.getData()));
            mHasHandledLaunchLink = true;
            if (viewPager != null) {
                viewPager.setCurrentItem(mCurrentSelectedPosition);
                setBottomTabTextColor(mCurrentSelectedPosition,
                        mIndexTabHandler.getTitleSelectedColor(mCurrentSelectedPosition));
            }
        }
    }

    /**
     * Runs after a login started from the post button succeeds, and repeats that button's choice
     * of chooser based on the current tab.
     */
    private ConfirmAccountTask.SimpleMyInfoCallback mSimpleMyInfoCallback = new ConfirmAccountTask.SimpleMyInfoCallback(this) {
        @Override
        public void onResponseSuccess() {
            if (mCurrentSelectedPosition == 1) {
                startChooseCircleActivityForResult(true);
            } else {
                startChooseCircleActivityForResult(false);
            }
        }
    };

    private IntentResultEventListener mUpdateBottomRedStatus = new IntentResultEventListener() {
        @Override
        public void handleIntentResult(HashMap<String, String> params) {
            // The tab index is parsed with -1 as the fallback value passed in, and
            // updateBottomHotStatus drops that value as out of range.
            int tBottomPosition = FormatUtil.parseInt(params.get("tab_position"), 10, -1);
            boolean tShowRed = FormatUtil.parseBoolean(params.get("show_tab_red_dot"));
            updateBottomHotStatus(tBottomPosition, tShowRed);
        }

        @Override
        public String getKeyIdentifier() {
            // Only messages published under this key reach handleIntentResult.
            return "red_dot_status_change";
        }
    };

    private void initView() {
        vgContainer = (ViewGroup) findViewById(R.id.container);

        viewPager = (BbsViewPager) findViewById(R.id.view_pager);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        btnPost = (FloatingActionButton) findViewById(R.id.compose_action_button);
    }

    private void initMainTabAdapter() {
        // The adapter is built on the platform fragment manager of the activity that owns the
        // pager.
        Activity tActivity = CompatUtils.getActivity(viewPager);
        mFragmentAdapter = new BbsTabFragmentAdapter(tActivity.getFragmentManager());
        viewPager.setAdapter(mFragmentAdapter);
        // setupWithViewPager creates plain tabs from the adapter. initBottomTabsView later removes
        // them and adds custom ones.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager.addOnPageChangeListener(this);
        // With the default index 0, this is the first page's fragment. onResume and onPause
        // forward to it from then on.
        mCurrentFragment = mFragmentAdapter.getFragmentAtPosition(mCurrentSelectedPosition);
        // Selecting a tab moves the pager to the matching page.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    private void initBottomTabsView(final IndexTabHandler indexTabHandler) {
        mIndexTabHandler = indexTabHandler;
        tabLayout.removeAllTabs();
        // The bar always has 5 tabs, with index i used for both the tab and its handler entry.
        for (int i = 0; i < 5; i++) {
            TabLayout.Tab tTabItem = tabLayout.newTab();
            NewTabItemView tItemView = new NewTabItemView(BbsActivity.this);
            tItemView.setItemText(mIndexTabHandler.getTitle(i));
            tItemView.setItemTextColor(mIndexTabHandler.getTabItemTextColor(i));
            tItemView.setNewMessageVisible(i, indexTabHandler.hasNewMessage(i));
            mIndexTabHandler.loadGlobalDrawable(tItemView.getImageView(), i);
            tTabItem.setCustomView(tItemView);
            // The parent is the tab's own view, which exists only once setCustomView has attached
            // the item view. So the tag and click listener are set after that call.
            View tItemParent = (View) tTabItem.getCustomView().getParent();
            tItemParent.setTag(Integer.valueOf(i));
            tItemParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tPosition = (Integer) v.getTag();
                    // Tapping the tab that is already selected is passed to its fragment instead
                    // of reselecting it.
                    if (tPosition == mCurrentSelectedPosition) {
                        mCurrentFragment.clickHasSelectedItem();
                    } else {
                        TabLayout.Tab tab = tabLayout.getTabAt(tPosition);
                        if (tab != null) {
                            tab.select();
                        }
                    }
                }
            });
            tabLayout.addTab(tTabItem);
        }
        mHasInitTabLayout = true;
        // The tab bar background comes from the handler, so it changes with each config reply.
        mIndexTabHandler.setBackground(tabLayout);
    }

    private void updateBottomTabsView(IndexTabHandler indexTabHandler) {
        mIndexTabHandler = indexTabHandler;
        // Reuses the 5 tabs made by initBottomTabsView and rewrites their text, color, red dot and
        // icon from the new handler.
        for (int i = 0; i < 5; i++) {
            TabLayout.Tab tTabItem = tabLayout.getTabAt(i);
            if (tTabItem.getCustomView() instanceof NewTabItemView) {
                NewTabItemView tItemView = (NewTabItemView) tTabItem.getCustomView();
                tItemView.setItemText(mIndexTabHandler.getTitle(i));
                tItemView.setItemTextColor(mIndexTabHandler.getTabItemTextColor(i));
                tItemView.setNewMessageVisible(i, indexTabHandler.hasNewMessage(i));
                mIndexTabHandler.loadGlobalDrawable(tItemView.getImageView(), i);
            }
        }
        mIndexTabHandler.setBackground(tabLayout);
    }

    private void initBackTopHint() {
        // The hint view is inflated into the container and hidden. Other code reaches it through
        // getBackTopHint.
        vBackTopHint = getLayoutInflater().inflate(R.layout.toast_layout, vgContainer, false);
        vgContainer.addView(vBackTopHint);
        vBackTopHint.setVisibility(View.GONE);
    }

    private void startChooseCircleActivityForResult(boolean isMyCircle) {
        // Logged-in users go straight to the chooser with request code 20. Everyone else is sent
        // to login, and mSimpleMyInfoCallback opens the chooser once login succeeds.
        if (BbsAccountManager.getInstance().isLogin()) {
            Intent tIntent = new Intent(this, CircleManagerActivity.class);
            tIntent.putExtra("new_thread", true);
            tIntent.putExtra("is_my_circle", isMyCircle);
            startActivityForResult(tIntent, 20);
        } else {
            BbsAccountManager.getInstance().loginAccount(this, mSimpleMyInfoCallback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data stop here and never reach the base class.
        if (data == null) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Recolors only on a real change. A position already stored by onNewIntent or setGlobalTab
        // is skipped here.
        if (position != mCurrentSelectedPosition) {
            setBottomTabTextColor(mCurrentSelectedPosition,
                    mIndexTabHandler.getTitleNormalColor(mCurrentSelectedPosition));
            setBottomTabTextColor(position, mIndexTabHandler.getTitleSelectedColor(position));
        }
        mCurrentSelectedPosition = position;
        mIsVisibleFirstPage = (mCurrentSelectedPosition == 0);
        clearRedAtCurrentPosition();
        // The fragment at page 0 is told whether it is now visible, so its ad statistics and
        // carousel follow the selection. It also sets the status bar mode first.
        BBSBaseFragment tFragment = mFragmentAdapter.getFragmentAtPosition(0);
        if (tFragment instanceof RecommendFragment) {
            RecommendFragment tRecommendFragment = (RecommendFragment) tFragment;
            tRecommendFragment.statisticsAdAndPlayCarousel(mCurrentSelectedPosition == 0);
            UiUtil.setMiuiStatusBarLightMode(getWindow(), tRecommendFragment.statusTextColorIsNotWhite());
        }
        mCurrentFragment = mFragmentAdapter.getFragmentAtPosition(mCurrentSelectedPosition);
        // The status bar mode set above is kept only when the new page is the recommend page.
        // My-space pages use false, and other pages use true and record their ad exposure.
        if (mCurrentFragment instanceof MySpaceEntryFragment) {
            mCurrentFragment.statisticsAdExposure();
            UiUtil.setMiuiStatusBarLightMode(getWindow(), false);
        } else if (!(mCurrentFragment instanceof RecommendFragment)) {
            mCurrentFragment.statisticsAdExposure();
            UiUtil.setMiuiStatusBarLightMode(getWindow(), true);
        }

        // the post button is shown only on tabs 1 and 3
        if (1 == viewPager.getCurrentItem()
                || 3 == viewPager.getCurrentItem()) {
            if (btnPost.getVisibility() != View.VISIBLE) {
                btnPost.setVisibility(View.VISIBLE);
                btnPost.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_in));
            }
        } else {
            btnPost.setVisibility(View.GONE);
        }
    }

    private void setBottomTabTextColor(int position, int color) {
        // Nothing is done before any tabs exist. An out-of-range position is clamped: with 5 tabs,
        // -1 becomes 0 and 7 becomes 4.
        if (tabLayout.getTabCount() == 0) {
            return;
        }
        if (position < 0) {
            position = 0;
        } else if (position >= tabLayout.getTabCount()) {
            position = tabLayout.getTabCount() - 1;
        }
        View viewItem = tabLayout.getTabAt(position).getCustomView();
        if (viewItem instanceof NewTabItemView) {
            NewTabItemView tNewTabItemView = (NewTabItemView) viewItem;
            tNewTabItemView.setItemTextColor(color);
        }
    }

    private void clearRedAtCurrentPosition() {
        // Clears the red dot of the tab just selected. It assumes a tab exists at
        // mCurrentSelectedPosition.
        View viewItem = tabLayout.getTabAt(mCurrentSelectedPosition).getCustomView();
        if (viewItem instanceof NewTabItemView) {
            NewTabItemView tNewTabItemView = (NewTabItemView) viewItem;
            tNewTabItemView.clearRed(mCurrentSelectedPosition);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateHintStatusNoAnimation();
        if (mCurrentFragment != null) {
            mCurrentFragment.updateWhenActivityResume();
        }
        // mIsVisibleFirstPage is true only while the activity is resumed and showing page 0.
        // onPause clears it.
        mIsVisibleFirstPage = (mCurrentSelectedPosition == 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCurrentFragment != null) {
            mCurrentFragment.updateWhenActivityPause();
        }
        mIsVisibleFirstPage = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((BbsApplication) getApplication()).setBbsActivityExist(false);
        // Removes the update listener set in checkUpdate, so its callbacks no longer reach this
        // finished activity.
        if (!"mi_market".equals("english")) {
            XiaomiUpdateAgent.setUpdateListener(null);
        }
        IntentMessageManager.getInstance().unRegisterEvent(mUpdateBottomRedStatus);
    }

    private void checkUpdate() {
        // The library's own popup is turned off, and the listener shows the app's dialog only for
        // status 0, and only while this activity is still usable.
        XiaomiUpdateAgent.setUpdateAutoPopup(false);
        XiaomiUpdateAgent.setUpdateListener(new XiaomiUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0:
                        if (Util.isActivityAvailable(BbsActivity.this)) {
                            UiUtil.showUpdateDialog(BbsActivity.this);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        XiaomiUpdateAgent.update(this);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public View getBackTopHint() {
        return vBackTopHint;
    }

    @Override
    public void showProgress(String pathKey) {

    }

    @Override
    public void hideProgress(String pathKey) {

    }

    @Override
    public boolean needProgress(String pathKey, boolean isRefresh) {
        return false;
    }

    @Override
    public void networkError(String pathKey, String msg) {

    }

    @Override
    public void dataParseError(String pathKey, String msg) {

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean isDestroy() {
        // Counts as destroyed once finishing has begun, not only after destruction.
        return isFinishing() || CompatUtils.isActivityDestroyed(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 1 covers the camera permission for QR scanning. An empty or denied
            // result shows a toast, and a grant opens the scanner.
            case 1:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    String permission = getString(R.string.permission_display_camera);
                    UiUtil.showToast(getString(R.string.permission_denied, permission));
                } else {
                    startActivity(new Intent(this, ScanQrcodeActivity.class));
                }
                break;

        }
    }

    @Override
    public void openBusinessPage() {

    }

    @Override
    public void onBackPressed() {

        // Example: a press at 10000 ms shows the hint. A press at 11500 ms, 1500 ms later, exits.
        // A press at 12500 ms, 2500 ms later, shows the hint again.
        if (System.currentTimeMillis() - mLastBackTime > BACK_PRESSED_INTERVAL) {
            UiUtil.showToast(R.string.ensure_exit);
            mLastBackTime = System.currentTimeMillis();
        } else {
            ((BbsApplication) getApplication()).setBbsActivityExist(false);
            super.onBackPressed();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            // Dragging hides the post button with a fade-out animation. Settling shows it again
            // only if the pager's current item is 1 or 3.
            case ViewPager.SCROLL_STATE_DRAGGING:
                if (btnPost.getVisibility() == View.VISIBLE) {
                    btnPost.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_out));
                    btnPost.setVisibility(View.GONE);
                }
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                if (1 == viewPager.getCurrentItem()
                        || 3 == viewPager.getCurrentItem()) {
                    if (btnPost.getVisibility() != View.VISIBLE) {
                        btnPost.setVisibility(View.VISIBLE);
                        btnPost.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_in));
                    }
                } else {
                    btnPost.setVisibility(View.GONE);
                }
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                break;
        }
    }

    @Override
    public void onNetworkConnected() {
        // The tab config is requested again after reconnecting. The hint is hidden only when it is
        // the no-network hint, so other hints stay.
        mBBSPresenter.sendGlobalTabRequest();
        if (getString(R.string.no_network_hint).equals(getHintString())) {
            hideHint();
            setHintOnClickListener(null);
        }
    }

    @Override
    public ViewGroup getFloatingHintContainer() {
        return null;
    }

    @Override
    public void onNetworkDisconnected() {
        showNetWorkHint();
    }

    private static class UpdateForumDataTask extends AsyncTask<ForumRecommendInfo, Void, Object> {

        /**
         * The task holds the activity only softly, so a collected activity turns the work into a
         * no-op.
         */
        private SoftReference<BbsActivity> mContextRef;

        public UpdateForumDataTask(BbsActivity activity) {
            mContextRef = new SoftReference<>(activity);
        }

        @Override
        protected Object doInBackground(ForumRecommendInfo... params) {
            Boolean inserted;
            // A cleared reference, missing parameters or a null first item gives false. Otherwise
            // only params[0] is inserted and the result is true, whatever insert returns.
            if (mContextRef == null
                    || mContextRef.get() == null
                    || params == null
                    || params.length == 0) {
                inserted = false;
            } else {
                ContentResolver tResolver = mContextRef.get().getContentResolver();
                ForumRecommendInfo tInfo = params[0];
                if (tInfo == null) {
                    inserted = false;
                } else {
                    ContentValues tValues = tInfo.toContentValues();
                    tResolver.insert(ForumRecommendInfo.getDbUri(), tValues);
                    inserted = true;
                }
            }
            return inserted;
        }

        @Override
        protected void onPostExecute(Object o) {
        }
    }

    @Override
    public void setGlobalTab(IndexTab indexTab) {
        // Builds a handler even for null config, because a failed request also lands here. The
        // first call creates the tabs and every later call only updates them.
        IndexTabHandler tIndexTabHandler = new IndexTabHandler(indexTab);
        if (mHasInitTabLayout) {
            updateBottomTabsView(tIndexTabHandler);
        } else {
            initBottomTabsView(tIndexTabHandler);
        }
        // Posted so it runs after the tab layout has processed the tabs just added or updated.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // The launch intent is read on the first config response only, so a VIEW deep
                // link selects its page once and later responses keep the current tab.
                if (!mHasHandledLaunchLink
                        && getIntent() != null
                        && Intent.ACTION_VIEW.equals(getIntent().getAction())
                        && getIntent().getData() != null) {
                    mCurrentSelectedPosition = FormatUtil.parseInt(UriUtil.parsePageFromUri(getIntent().getData()));
                    mHasHandledLaunchLink = true;
                    viewPager.setCurrentItem(mCurrentSelectedPosition);
                }
                // Reapplies the selected color, because the handler just rewrote every tab's text
                // color.
                setBottomTabTextColor(mCurrentSelectedPosition,
                        mIndexTabHandler.getTitleSelectedColor(mCurrentSelectedPosition));
            }
        });
    }
}
