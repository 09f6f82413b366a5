/*
 * Main screen: a tab bar over a view pager holding the recommend, forum and feedback pages, plus a
 * compose button and a new-message indicator. onCreate wires the tabs, the home icon that opens my
 * space, the right action button, and a cursor loader whose result switches the home icon. Page
 * changes from the pager rebuild the right action and show the compose button only on the forum
 * page. A search intent can pick a page or open a URL, a return from background shows the pop-up
 * ad over the container, and back must be pressed twice within two seconds to leave.
 */
package com.miui.miuibbs.activity;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.miui.miuibbs.FeedbackEntryFragment;
import com.miui.miuibbs.R;
import com.miui.miuibbs.constant.Analytics;
import com.miui.miuibbs.fragment.ForumFragment;
import com.miui.miuibbs.fragment.RecommendFragment;
import com.miui.miuibbs.myspace.MySpaceActivity;
import com.miui.miuibbs.provider.BbsProvider;
import com.miui.miuibbs.qrcode.ScanQrcodeActivity;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.utility.Util;
import com.miui.miuibbs.widget.TabActionBar;
import com.xiaomi.market.sdk.UpdateResponse;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.market.sdk.XiaomiUpdateListener;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.concurrent.TimeUnit;

public class BbsActivity extends AppCompatBaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        ViewPager.OnPageChangeListener {

    /**
     * Tag reported to page statistics through getTag.
     */
    private static final String TAG = "BbsActivity";

    // pressing back button twice within 2 seconds before exit
    private static final long BACK_PRESSED_INTERVAL = TimeUnit.SECONDS.toMillis(2);

    private static final int NEW_MESSAGE_LOADER_ID = 0;

    /**
     * Pager positions follow the order in which onCreate adds the tabs; handleSearchIntent and the
     * compose-button logic rely on that order.
     */
    private static final int RECOMMEND_FRAGMENT_POSITION = 0;
    private static final int FORUM_FRAGMENT_POSITION = 1;
    private static final int FEEDBACK_FRAGMENT_POSITION = 2;

    private TabActionBar mTabActionBar;
    private ViewPager mViewPager;
    private FloatingActionButton mButton;
    private View mContainer;
    /**
     * Starting at zero makes the first back press always fall outside the interval.
     */
    private long mLastBackTime = 0;
    private View mBackTopHint;

    private static final String KEY_POST = "post";
    private static final String KEY_FEEDBACK = "feedback";

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!"default channel".equals("english")) {
            checkUpdate();
        }

        setContentView(R.layout.activity_bbs);

        ActionBar actionBar = getSupportActionBar();
        mTabActionBar = new TabActionBar(actionBar);

        mContainer = findViewById(R.id.container);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);


        // The cast requires the container view in activity_bbs to be a FrameLayout.
        FrameLayout container = (FrameLayout) mContainer;
        // The hint is inflated without a parent, added last to the pager container and hidden.
        // Other code reaches it through getBackTopHint.
        mBackTopHint = getLayoutInflater().inflate(R.layout.toast_layout, null);
        container.addView(mBackTopHint);
        mBackTopHint.setVisibility(View.GONE);


        mTabActionBar.setViewPager(mViewPager);
        mTabActionBar.addFragmentTab(RecommendFragment.TAG,
                actionBar.newTab().setText(R.string.recommad_fragment_title), RecommendFragment.class);
        mTabActionBar.addFragmentTab(ForumFragment.TAG,
                actionBar.newTab().setText(R.string.forum_fragment_title), ForumFragment.class);
        mTabActionBar.addFragmentTab(FeedbackEntryFragment.TAG,
                actionBar.newTab().setText(R.string.feedback_fragment_title), FeedbackEntryFragment.class);
        // Starts the tab bar on the first page, matching the pager's initial item.
        mTabActionBar.onPageSelected(0);

        mTabActionBar.setIcon(R.drawable.ic_user_info);
        mTabActionBar.setOnHomeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages 0 and 1 record a click event under their own category, and the feedback
                // page records none; every page then opens my space.
                if (mViewPager.getCurrentItem() == 0) {
                    MiStatInterface.recordCountEvent(Analytics.Category.RECOMMEND, Analytics.Key.CLICK_LEFT_ICON);
                } else if (mViewPager.getCurrentItem() == 1){
                    MiStatInterface.recordCountEvent(Analytics.Category.FORUM, Analytics.Key.CLICK_LEFT_ICON);
                }
                startActivity(new Intent(BbsActivity.this, MySpaceActivity.class));
            }
        });
        // This sets the right action before any page change; onPageSelected replaces it whenever
        // the pager moves.
        if ("default channel".equals("english")) {
            mTabActionBar.setImageAction(R.drawable.ic_search);
            mTabActionBar.setOnActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionUtil.viewSearch(BbsActivity.this);
                }
            });
        } else {
            mTabActionBar.setImageAction(R.drawable.ic_check_in);
            mTabActionBar.setOnActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionUtil.viewCheckIn(BbsActivity.this);
                }
            });
        }

        // The compose button opens ChooseForumActivity so the user can pick where to post.
        mButton = (FloatingActionButton) findViewById(R.id.compose_action_button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiStatInterface.recordCountEvent(Analytics.Category.FORUM, Analytics.Key.CLICK_POST);
                startActivity(new Intent(BbsActivity.this, ChooseForumActivity.class));
            }
        });

        // Results arrive in onLoadFinished, which swaps the home icon.
        getLoaderManager().initLoader(NEW_MESSAGE_LOADER_ID, null, this);

        // A search intent at creation can choose the page or open a link; see handleSearchIntent.
        if (getIntent() != null && Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            handleSearchIntent();
        }
    }

    private void handleSearchIntent() {
        Uri uri = getIntent().getData();
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return;
        }
        // Example: data of feedback jumps to page 2. Data of post jumps to page 1 and clicks the
        // compose button, opening the forum chooser. Anything else, such as a web address, goes to
        // ActionUtil.viewUrl.
        if (KEY_FEEDBACK.equals(uri.toString())) {
            mViewPager.setCurrentItem(FEEDBACK_FRAGMENT_POSITION);
        } else if (KEY_POST.equals(uri.toString())) {
            mViewPager.setCurrentItem(FORUM_FRAGMENT_POSITION);
            mButton.performClick();
        } else {
            ActionUtil.viewUrl(this, uri.toString());
        }
    }

    private void checkUpdate() {
        // The agent's own pop-up is turned off so the listener decides what to show. Status 0
        // shows the app's dialog only while Util.isActivityAvailable accepts this activity, and
        // every other status is ignored.
        XiaomiUpdateAgent.setUpdateAutoPopup(false);
        XiaomiUpdateAgent.setUpdateListener(new XiaomiUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
                switch(updateStatus) {
                    // update available
                    case 0:
                        if(Util.isActivityAvailable(BbsActivity.this)){
                            UiUtil.showUpdateDialog(BbsActivity.this);
                        }
                        break;
                    default:
                        break;

                }
            }
        });
        // Starts the check; the result comes back through the listener set above.
        XiaomiUpdateAgent.update(this);
    }

    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    public TabActionBar getTabActionBar() {
        return mTabActionBar;
    }

    public View getBackTopHint() {
        return mBackTopHint;
    }

    @Override
    protected void onSwitchFromBackground(){
        // Fetches the ad and shows it over the pager container whenever onResume finds this screen
        // named as the return target.
        initAdvPopWindow();
        showAdvPopWindow(mContainer);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // camera permission request
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, ScanQrcodeActivity.class));
                } else {
                    String permission = getString(R.string.permission_display_camera);
                    UiUtil.showToast(this, getString(R.string.permission_denied, permission));
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at t ms shows the toast and stores t. A press at t+1500 falls within
        // 2000 ms and exits. A press at t+2500 shows the toast again and restarts the window.
        if (System.currentTimeMillis() - mLastBackTime > BACK_PRESSED_INTERVAL) {
            UiUtil.showToast(this, getString(R.string.ensure_exit));
            mLastBackTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case NEW_MESSAGE_LOADER_ID:
                // Selects message rows whose new column equals 1; any such row means there are new
                // messages.
                loader = new CursorLoader(this, BbsProvider.sBaseMsgUri, null,
                        "new=?",
                        new String[] {
                                String.valueOf(1),
                        },null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case NEW_MESSAGE_LOADER_ID:
                // A null cursor or a cursor with no rows restores the plain user icon.
                if (data != null && data.getCount() > 0) {
                    mTabActionBar.setIcon(R.drawable.ic_new_msg);
                } else {
                    mTabActionBar.setIcon(R.drawable.ic_user_info);
                }
                break;
        }
    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // On this path page 0 gets the check-in icon and every other page gets search.
        mTabActionBar.setImageAction((position == 0 && !"default channel".equals("english")) ? R.drawable.ic_check_in : R.drawable.ic_search);
        // Each page change installs a new listener that captures the selected position, so clicks
        // act for that page. Page 0 records under recommend and opens check-in; any other page
        // records under forum and opens search.
        mTabActionBar.setOnActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("default channel".equals("english")) {
                    ActionUtil.viewSearch(BbsActivity.this);
                } else {
                    if (position == 0) {
                        MiStatInterface.recordCountEvent(Analytics.Category.RECOMMEND, Analytics.Key.CLICK_RIGHT_ICON);
                        ActionUtil.viewCheckIn(BbsActivity.this);
                    } else {
                        MiStatInterface.recordCountEvent(Analytics.Category.FORUM, Analytics.Key.CLICK_RIGHT_ICON);
                        ActionUtil.viewSearch(BbsActivity.this);
                    }
                }

            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                // Dragging hides the compose button with the fab_out animation, but only if it is
                // showing, so repeated drag events don't replay it.
                if (mButton.getVisibility() == View.VISIBLE) {
                    Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_out);
                    mButton.startAnimation(animation1);
                    mButton.setVisibility(View.GONE);
                }
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                // While settling, the button returns with fab_in only when the pager's current
                // item is the forum page; otherwise it stays hidden.
                if (FORUM_FRAGMENT_POSITION == mViewPager.getCurrentItem()) {
                    mButton.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_in);
                    mButton.startAnimation(animation);
                } else {
                    mButton.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }
}
