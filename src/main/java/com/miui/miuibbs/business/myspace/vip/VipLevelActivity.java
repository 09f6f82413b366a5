/*
 * Shows the user's VIP level screen: an avatar with progress, the level name, a grid of privileges
 * and a list of task progress toward the next level. onCreate builds the views and the progress
 * animator, then loads the cookie and asks VipLevelPresenter for data. updateView fills the
 * adapters from the result and starts the animation. One animated value running from 0 to 128
 * drives both the avatar's progress and the progress list adapter. Scrolling fades the action bar
 * from transparent to white, and the bar switches its icons and text colours when alpha crosses
 * 250.
 */
package com.miui.miuibbs.business.myspace.vip;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.SwipeBaseActivity;
import com.miui.miuibbs.business.maintab.CustomActionBar;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.utility.LoadCookieAsyncTask;
import com.miui.miuibbs.utility.Util;
import com.miui.miuibbs.widget.NoScrollGridView;
import com.miui.miuibbs.widget.NoScrollListView;

import java.util.List;
import java.util.Map;

/**
 * Display detailed information of VipLevel.
 */
public class VipLevelActivity extends SwipeBaseActivity implements View.OnClickListener, VipLevelContract.MVPView {
    /**
     * Opened when the action bar's right title is clicked.
     */
    private static final String LEVEL_DESC_URL = "http://www.forum.example/thread-11654063-1-1.html";

    /**
     * Right shift that scales the progress by the animated value (0..128)
     */
    static final int ANIMATOR_VALUE = 7;

    /**
     * updateView hides the next-level text when the next level equals this string.
     */
    private static final String TOP_LEVEL_FLAG = "--";

    private CustomActionBar customActionBar;
    private ScrollView svScrollView;
    private NoScrollGridView gvGridView;
    private TextView tvVIPLevel;
    private NoScrollListView lvListView;
    private LinearLayout llShowAll;
    private VipLevelAvatarImageView ivAvatar;
    private TextView tvNextLevel;
    private VipPrivilegeListAdapter mAdapter;
    private VipProgressListAdapter mProgressAdapter;
    private ValueAnimator mAnimator;
    private float mTransStartY = 20;        //自行决定透明度变化
    /**
     * mTransStartY is the scroll offset in pixels where the action bar starts to fade in;
     * mTransEndY, read from R.dimen.slide_height in onCreate, is where the bar becomes fully
     * opaque.
     */
    private float mTransEndY;
    private RequestQueue mQueue;
    private VipLevelPresenter mPresenter;
    /**
     * Sum of finishForAnimation over the progress list, which updateProgressValue scales by the
     * animated value; mMax below is the matching sum of totals.
     */
    private int mLevelProgress;
    private int mMax;
    private VipLevelResult mResult;
    /**
     * Cookie task and its cached result; once mCookie is set, later loads go straight to the
     * presenter.
     */
    private LoadCookieAsyncTask mLoadCookieTask;
    private Map<String, String> mCookie;

    @Override
    public String getTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_detail);

        setWindowTransparent();
        mQueue = ((BbsApplication) getApplication()).getQueue();

        mAdapter = new VipPrivilegeListAdapter(this);
        mProgressAdapter = new VipProgressListAdapter(this);
        // initView attaches the adapters to the grid and list, so it must run after they are
        // created.
        initView();
        initAnimator();

        // The presenter must exist before loadCookieAndLoadData, because both its direct path and
        // its callback call mPresenter.sendRequest.
        mPresenter = new VipLevelPresenter(this);
        loadCookieAndLoadData();

        mTransEndY = getContext().getResources().getDimensionPixelSize(R.dimen.slide_height);
    }

    private void setWindowTransparent() {
        setFitsSystemWindows(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // Lets the content draw behind the status and navigation bars, which are then made
            // transparent below.
            int option = 256 | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void initView() {
        svScrollView = (ScrollView) findViewById(R.id.svScrollView);
        gvGridView = (NoScrollGridView) findViewById(android.R.id.list);
        gvGridView.setAdapter(mAdapter);
        lvListView = (NoScrollListView) findViewById(R.id.lvProgressList);
        lvListView.setAdapter(mProgressAdapter);
        lvListView.setDividerHeight(0);
        customActionBar = (CustomActionBar) findViewById(R.id.customActionBar);
        tvVIPLevel = (TextView) findViewById(R.id.tvVIPLevel);
        ivAvatar = (VipLevelAvatarImageView) findViewById(R.id.ivAvatar);
        gvGridView = (NoScrollGridView) findViewById(android.R.id.list);
        llShowAll = (LinearLayout) findViewById(R.id.llShowAll);
        tvNextLevel = (TextView) findViewById(R.id.tvNextLevel);
        llShowAll.setOnClickListener(this);

        customActionBar.setLeftTitle(R.string.vip_level_left_title);
        customActionBar.setRightTitle(R.string.vip_level_right_desc);

        customActionBar.setLeftTitleColor(R.color.white);
        customActionBar.setRightTitleColor(R.color.white);
        customActionBar.showLeftWhiteIcon();

        customActionBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //该地址为什么在配置表中？
                ActionUtil.viewUrl(VipLevelActivity.this,LEVEL_DESC_URL);
            }
        });

        customActionBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        customActionBar.setBackgroundColor(Color.TRANSPARENT);
        customActionBar.setNeedTranslucent();

        // Recomputes the bar's alpha on every scroll of the scroll view.
        svScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int tScrollY = svScrollView.getScrollY();
                int transAlpha = getTransAlpha(tScrollY);

                if (customActionBar != null) {
                    customActionBar.setBackgroundColor(ColorUtils.setAlphaComponent(Color.WHITE, transAlpha));

                    //透明度达到250以上
                    if (transAlpha >= 250 && mBottomLineIsGone) {
                        mBottomLineIsGone = false;

                        //小米手机状态栏由白色变为深色
                        UiUtil.setMiuiStatusBarLightMode(getWindow(), true);

                        customActionBar.setBottomLineVisible(true);
                        customActionBar.setLeftIcon(R.drawable.left_array_normal);
                        customActionBar.setLeftTitleColor(R.color.color_black_60);
                        customActionBar.setRightTitleColor(R.color.color_black_60);

                    } else if (transAlpha < 250 && !mBottomLineIsGone){
                        mBottomLineIsGone = true;

                        UiUtil.setMiuiStatusBarLightMode(getWindow(), false);
                        customActionBar.setBottomLineVisible(false);
                        customActionBar.setLeftIcon(R.drawable.action_bar_back_white);
                        customActionBar.setLeftTitleColor(R.color.white);
                        customActionBar.setRightTitleColor(R.color.white);
                    }
                }

            }
        });
    }

    /**
     * True while the transparent style is applied (no bottom line, white icon and text); it starts
     * true to match the bar as initView sets it up.
     */
    private boolean mBottomLineIsGone = true;

    /**
     * Maps the scroll offset to an alpha from 0 to 255 for the action bar background.
     */
    private int getTransAlpha(int scrollY) {
        int transAlpha;
        if (mTransStartY != 0) {
            if (scrollY <= mTransStartY) {
                transAlpha = 0;

            } else if (scrollY >= mTransEndY) {
                transAlpha = 255;
            } else {
                // For example, with mTransEndY at 220 px and a scroll of 120, (120 - 20) / (220 -
                // 20) * 255 gives 127.
                transAlpha = (int) ((scrollY - mTransStartY) / (mTransEndY - mTransStartY) * 255);
            }
        } else {    //起始位置为0
            if (scrollY >= mTransEndY) {
                transAlpha = 255;
            } else {
                transAlpha = (int) ((mTransEndY - scrollY) / (mTransEndY) * 255);
            }
        }

        return transAlpha;
    }


    private void initAnimator() {
        // One pass runs from 0 to 128 over 1.5 seconds after a 0.3 second delay; 128 matches the
        // right shift by ANIMATOR_VALUE, so the last frame shows the full progress.
        mAnimator = ValueAnimator.ofInt(0, 128);
        mAnimator.setDuration(1500);
        mAnimator.setStartDelay(300);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                updateProgressValue(currentValue);
            }
        });
    }

    public void startAnimator() {
        // Resets the avatar progress first, so every run, including the one from onStart, starts
        // from empty.
        ivAvatar.setProgress(0);
        mAnimator.start();
    }

    private void updateProgressValue(int currentValue) {
        // For example, with mLevelProgress 50 and an animated value of 64, 50 * 64 = 3200, and
        // shifting right by 7 gives 25, half the progress.
        ivAvatar.setProgress((mLevelProgress * currentValue) >> ANIMATOR_VALUE);
        mProgressAdapter.updateProgressAnimator(currentValue);
    }

    private void loadCookieAndLoadData() {
        if (mCookie != null) {
            mPresenter.sendRequest(mCookie);
        } else {
            // A new cookie task starts only when Util.isAsyncTaskAvailable reports false for the
            // current one, so repeated calls do not stack tasks.
            if (!Util.isAsyncTaskAvailable(mLoadCookieTask)) {
                mLoadCookieTask = new LoadCookieAsyncTask() {
                    @Override
                    protected void onPostExecute(Object o) {
                        if (!isCancelled()) {
                            // The cookie is stored and the request sent only if the task was not
                            // cancelled and this Activity is still available.
                            if (Util.isActivityAvailable(VipLevelActivity.this)) {
                                mCookie = (Map<String, String>) o;
                                mPresenter.sendRequest(mCookie);
                            }
                        }
                    }
                };

                mLoadCookieTask.execute(this);
            }
        }
    }


    @Override
    public void updateView(VipLevelResult result) {
        if (result != null) {

            // Stored so onStart can replay the animation and isAllowShowAll can count the
            // privileges.
            mResult = result;
            //我的提示区域的更新
            mAdapter.setDataList(result.privilege);
            if (result.nextLevel != null) {
                mProgressAdapter.setDataList(result.nextLevel.progressList);        //更新任务进度的列表
            }

            //更多以展开
            llShowAll.setVisibility(isAllowShowAll() ? View.VISIBLE : View.GONE);
            tvVIPLevel.setText(result.level);
            VipPrivilegeListAdapter.loadImage(ivAvatar, result.avatar, -1);     //更新头像


            //进度区域的更新
            VipLevelResult.NextLevel tNextLevel = result.nextLevel;
            if (tNextLevel != null) {

                if (TOP_LEVEL_FLAG.equals(tNextLevel.level)) {
                    tvNextLevel.setVisibility(View.GONE);

                } else {
                    tvNextLevel.setText(getString(R.string.vip_level_next_level, tNextLevel.level));
                }

                //进度列表的动画数据重新初始化，并且开始进度条动画
                initAvatarAnimatorData(tNextLevel.progressList);
                startAnimator();
            }
        }
    }

    /**
     * 初始化头像的动画
     */
    private void initAvatarAnimatorData(List<VipLevelResult.Progress> list) {
        // Both sums restart at 0 so a second result does not add to the first; null entries are
        // skipped, but the list itself must not be null.
        mLevelProgress = 0;
        mMax = 0;
        for (VipLevelResult.Progress tProgress : list) {
            if (tProgress != null) {
                // Called before finishForAnimation and totalForAnimation are read for the sums.
                tProgress.initAnimationData();
                mLevelProgress += tProgress.finishForAnimation;
                mMax += tProgress.totalForAnimation;
            }
        }

        // The fully animated mLevelProgress is drawn against this total.
        ivAvatar.setMaxProgress(mMax);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // On the first start mResult is still null, so updateView starts the animation instead;
        // later starts, such as returning to the screen, replay it.
        if (mResult != null) {
            startAnimator();
        }
    }

    @Override
    public void onClick(View v) {
        int tId = v.getId();
        switch (tId) {
            case R.id.llShowAll:
                if (isAllowShowAll()) {
                    // Expands the grid to show all privileges and hides the row, so it can be used
                    // only once per result.
                    mAdapter.showMore();
                    v.setVisibility(View.GONE);
                }
                break;
        }
    }

    private boolean isAllowShowAll() {
        return (mResult != null && mResult.privilege != null && mResult.privilege.size() > 8);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean isDestroy() {
        return false;
    }

    @Override
    public void dataParseError(String pathKey, String reason) {

    }

    @Override
    public void networkError(String pathKey, String status) {

    }

    @Override
    public boolean needProgress(String pathKey, boolean empty) {
        return false;
    }

    @Override
    public void showProgress(String pathKey) {

    }

    @Override
    public void hideProgress(String pathKey) {

    }

    @Override
    public void openBusinessPage() {

    }
}
