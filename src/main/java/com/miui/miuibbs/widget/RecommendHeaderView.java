/*
 * Shows a header with a search bar, a grid of navigation tabs and an auto-playing, looping image
 * banner. initImage builds one indicator dot per slide and mCount + 2 banner pages, padding the
 * real slides with a copy of the last slide in front and a copy of the first slide behind;
 * initPlay then attaches the pager and starts playback. The mTask runnable advances the page on
 * the main handler, and the page listener snaps off the padding pages once a scroll settles. The
 * touch listener stops playback on a press and starts a TimeThread that resumes it after a quiet
 * spell. Taps record analytics and open the tapped slide's URL.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.constant.Analytics;
import com.miui.miuibbs.fragment.ImageSlidePagerAdapter;
import com.miui.miuibbs.fragment.TabAdapter;
import com.miui.miuibbs.business.advertisement.AdData;
import com.miui.miuibbs.provider.IndexSlideInfo;
import com.miui.miuibbs.provider.TabInfo;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.utility.AnalyticsWrapper;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class RecommendHeaderView extends LinearLayout {
    private Context mContext;
    private ViewPager mViewPager;
    private TextView mSearchView;
    private TextView mNetWorkHintView;
    private GridView mTabListView;
    private TabAdapter mTabAdapter;
    private LinearLayout mIndicatorLayout;
    private List<BannerImageView> mImageViews = new ArrayList<>();
    private List<ImageView> mIndicatorDot = new ArrayList<>();
    private ImageSlidePagerAdapter mPagerAdapter;
    private boolean mIsAutoPlay;
    /**
     * Pager page index, 0 to mCount + 1; pages 1 to mCount are the real slides and the two ends
     * are padding copies.
     */
    private int mCurrentItem;
    private long mLastTouchTime;
    private List<IndexSlideInfo> mIndexSlideInfos;
    /**
     * Milliseconds between automatic page advances.
     */
    private final static int DELAY_TIME = 3000;
    /**
     * Milliseconds that must pass after the last release before autoplay resumes.
     */
    private final static int CHECK_TIME = 2000;
    /**
     * Number of real slides; the pager holds mCount + 2 pages.
     */
    private int mCount;
    private Handler mHandler = new Handler();
    private AdData mAdData;

    // 增加slide触屏判断
    private long mTouchTime;
    private int mDownX, mDownY;
    /**
     * Keeps TimeThread polling; volatile because it is written by both the touch handler and the
     * background thread.
     */
    private volatile boolean yTag;
    /**
     * Non-null only while a countdown thread runs; it is read and set under this view's monitor,
     * so a release never starts a second thread.
     */
    private TimeThread mTimeThread;

    /**
     * Advances one page and reposts itself while mIsAutoPlay holds. With mCount = 3 the index goes
     * 1, 2, 3, 4, and page 4 is the padding copy of slide 0. Normally the idle handler has already
     * snapped page 4 back to 1; if not, the next run computes 4 % 4 + 1 = 1, shows it without
     * animation and posts at once, so the move to 2 follows without waiting DELAY_TIME.
     */
    private final Runnable mTask = new Runnable() {
        @Override
        public void run() {
            if (mIsAutoPlay) {
                mCurrentItem = mCurrentItem % (mCount + 1) + 1;
                if (mCurrentItem == 1) {
                    mViewPager.setCurrentItem(mCurrentItem, false);
                    mHandler.post(mTask);
                } else {
                    mViewPager.setCurrentItem(mCurrentItem);
                    mHandler.postDelayed(mTask, DELAY_TIME);
                }
            }
        }
    };

    private final Runnable mRestartTask = new Runnable() {

        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            if (currentTime - mLastTouchTime > DELAY_TIME) {
                startPlay();
            }
            mLastTouchTime = currentTime;
        }
    };

    ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Page p lights dot p - 1, so the padding pages 0 and mCount + 1 light none; the snap
            // to the real page that follows selects its dot.
            for (int i = 0; i < mIndicatorDot.size(); i++) {
                if (i == position - 1) {
                    mIndicatorDot.get(i).setSelected(true);
                    // The event key ends in the dot index after "_0", for example "_02" for the
                    // third dot.
                    MiStatInterface.recordCountEvent(Analytics.Category.BANNER_RECOMMEND, Analytics.Key.VIEW + "_0" + i);
                } else {
                    mIndicatorDot.get(i).setSelected(false);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            //翻页滑动时禁用外层下拉刷新
            if (getParent() != null && getParent().getParent() != null) {
                // The cast requires the grandparent to be a PtrFrameLayout; any other grandparent
                // throws ClassCastException.
                PtrFrameLayout ptrFrameLayout = (PtrFrameLayout) getParent().getParent();
                ptrFrameLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
            }
            switch (state) {
                // 0 is ViewPager.SCROLL_STATE_IDLE: once a swipe settles on a padding page, jump
                // without animation to the real page it copies (page 0 to page mCount, page mCount
                // + 1 to page 1), then sync mCurrentItem so mTask continues from there.
                case 0:
                    if (mViewPager.getCurrentItem() == 0) {
                        mViewPager.setCurrentItem(mCount, false);
                    } else if (mViewPager.getCurrentItem() == mCount + 1) {
                        mViewPager.setCurrentItem(1, false);
                    }
                    mCurrentItem = mViewPager.getCurrentItem();
                    break;

                // 1 is SCROLL_STATE_DRAGGING: clearing mIsAutoPlay makes an already posted mTask
                // return without reposting, so a manual swipe is not followed by an automatic one.
                case 1:
                    mIsAutoPlay = false;
                    //slip
                    MiStatInterface.recordCountEvent(Analytics.Category.BANNER_RECOMMEND, Analytics.Key.SLIDE);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Returns false in every case, so swipes and clicks still reach the pager after this listener
     * has seen them.
     */
    View.OnTouchListener mOnTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    synchronized (RecommendHeaderView.this) {
                        stopPlay();
                        // Holds off the countdown while the finger is down.
                        mTouchTime = Long.MAX_VALUE;
                    }
                    // The down position is kept to tell a tap from a swipe on release.
                    mDownX = (int) event.getX();
                    mDownY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    synchronized (RecommendHeaderView.this) {
                        // The first release starts a countdown thread; later releases while it
                        // runs only move its start time forward.
                        if (mTimeThread == null) {
                            mTouchTime = System.currentTimeMillis();
                            yTag = true;
                            mTimeThread = new TimeThread();
                            mTimeThread.start();
                        } else {
                            mTouchTime = System.currentTimeMillis();
                        }
                    }
                    int upX = (int) event.getX();
                    int upY = (int) event.getY();
                    // Movement under 20 pixels on both axes counts as a tap on the current slide.
                    if ((Math.abs(mDownX - upX) < 20 && Math.abs(mDownY - upY) < 20)) {
                        // Map the page to its slide: page 0 is the last slide, page mCount + 1 is
                        // slide 0, any other page p is slide p - 1; with mCount = 3, page 2 opens
                        // slide 1.
                        int item = 0;
                        if (mCurrentItem == 0) {
                            item = mCount - 1;
                        } else if (mCurrentItem == mCount + 1) {
                            item = 0;
                        } else if (mCurrentItem > 0) {
                            item = mCurrentItem - 1;
                        }
                        // Ad slides report to the AdData click trackers, so setAdData must have
                        // been called before an ad slide is tapped; other slides count a click
                        // keyed by slide index.
                        if (mIndexSlideInfos.get(item).getAd()) {
                            new AnalyticsWrapper("CLICK", mAdData.getEx(), mAdData.getClickMonitorUrls()).getTracker(getContext());
                        } else {
                            MiStatInterface.recordCountEvent(Analytics.Category.BANNER_RECOMMEND, Analytics.Key.CLICK + "_0" + item);
                        }
                        ActionUtil.viewUrl(v.getContext(), mIndexSlideInfos.get(item).getUrl());
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // The list took the gesture; the countdown restarts as on a release.
                    synchronized (RecommendHeaderView.this) {
                        mTouchTime = System.currentTimeMillis();
                    }
                    break;
            }
            return false;
        }
    };

    public RecommendHeaderView(Context context) {
        super(context);
    }

    public RecommendHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain all of these ids; the pager adapter is created here but attached
        // to the pager only in initPlay.
        mContext = getContext();
        // mImageViews is cleared and refilled in place, never replaced, so the list object handed
        // to the adapter below stays the one initImage fills.
        mImageViews.clear();
        mNetWorkHintView = (TextView) findViewById(R.id.network_hint);
        mSearchView = (TextView) findViewById(R.id.search_bar);
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiStatInterface.recordCountEvent(Analytics.Category.SEARCH, Analytics.Key.CLICK_RECOMMEND);
                ActionUtil.viewSearch(mContext);
            }
        });
        mViewPager = (ViewPager) findViewById(R.id.image_slide);
        mPagerAdapter = new ImageSlidePagerAdapter(mImageViews);

        mIndicatorLayout = (LinearLayout) findViewById(R.id.image_slide_indicator);

        mTabListView = (GridView) findViewById(R.id.tab_list);
        mTabAdapter = new TabAdapter(mContext);
        mTabListView.setAdapter(mTabAdapter);
        mTabListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null items are ignored; otherwise the item is read as a Cursor row, and the
                // event key uses the 1-based position.
                if (parent.getAdapter().getItem(position) != null) {
                    MiStatInterface.recordCountEvent(Analytics.Category.NAVIGATION_RECOMMEND, Analytics.Key.CLICK + "_0" + (position + 1));
                    TabInfo tabInfo = new TabInfo((Cursor) parent.getAdapter().getItem(position));
                    ActionUtil.viewUrl(mContext, tabInfo.getUrl());
                }
            }
        });

        mIndicatorLayout.removeAllViews();
    }


    /**
     * The list must not be empty: the first dot is selected unconditionally, so an empty list
     * throws IndexOutOfBoundsException. For three slides the pages built show slides 2, 0, 1, 2,
     * 0.
     */
    public void initImage(final List<IndexSlideInfo> indexSlideInfos) {
        mIndexSlideInfos = indexSlideInfos;

        mIndicatorLayout.removeAllViews();
        mCount = indexSlideInfos.size();

        // A new list replaces the old dots, which were removed from the layout just above.
        mIndicatorDot = new ArrayList<ImageView>();
        for (int i = 0; i < mCount; i++) {
            ImageView iv_dot = new ImageView(mContext);
            LayoutParams params = new LayoutParams(
                    (int) getResources().getDimension(R.dimen.slide_indicator_dot_height), (int) getResources().getDimension(R.dimen.slide_indicator_dot_height));
            params.leftMargin = (int) getResources().getDimension(R.dimen.slide_indicator_dot_padding_right);

            iv_dot.setImageResource(R.drawable.indicator_dot);
            iv_dot.setSelected(false);
            mIndicatorLayout.addView(iv_dot, params);

            mIndicatorDot.add(iv_dot);
        }

        mIndicatorDot.get(0).setSelected(true);
        mImageViews.clear();

        for (int i = 0; i <= mCount + 1 && indexSlideInfos.size() > 0; i++) {
            BannerImageView banner = new BannerImageView(mContext);
            ImageView iv = banner.getImageView();
            TextView adHint = banner.getAdHint();
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            // The front padding page shows the last slide, so swiping back from slide 0 wraps
            // around.
            if (i == 0 && mCount > 0) {
                final int index = mCount - 1;
                final String url = indexSlideInfos.get(index).getUrl();
                ImageUtils.loadImage(iv, indexSlideInfos.get(index).getImage(), R.drawable.solid_gray_line);
                if (indexSlideInfos.get(index).getAd()) {
                    adHint.setVisibility(View.VISIBLE);
                } else {
                    adHint.setVisibility(View.GONE);
                }
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (indexSlideInfos.get(index).getAd()) {
                            new AnalyticsWrapper("CLICK", mAdData.getEx(), mAdData.getClickMonitorUrls()).getTracker(getContext());
                        } else {
                            MiStatInterface.recordCountEvent(Analytics.Category.BANNER_RECOMMEND, Analytics.Key.CLICK + "_0" + index);
                        }
                        ActionUtil.viewUrl(v.getContext(), url);
                    }
                });
            } else if (i == mCount + 1) {
                final String url = indexSlideInfos.get(0).getUrl();
                ImageUtils.loadImage(iv, indexSlideInfos.get(0).getImage(), R.drawable.solid_gray_line);
                if (indexSlideInfos.get(0).getAd()) {
                    adHint.setVisibility(View.VISIBLE);
                } else {
                    adHint.setVisibility(View.GONE);
                }
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (indexSlideInfos.get(0).getAd()) {
                            new AnalyticsWrapper("CLICK", mAdData.getEx(), mAdData.getClickMonitorUrls()).getTracker(getContext());
                        } else {
                            MiStatInterface.recordCountEvent(Analytics.Category.BANNER_RECOMMEND, Analytics.Key.CLICK + "_00");
                        }
                        ActionUtil.viewUrl(v.getContext(), url);
                    }
                });
            } else if (i > 0) {
                final int index = i - 1;
                final String url = indexSlideInfos.get(index).getUrl();
                ImageUtils.loadImage(iv, indexSlideInfos.get(index).getImage(), R.drawable.solid_gray_line);
                if (indexSlideInfos.get(index).getAd()) {
                    adHint.setVisibility(View.VISIBLE);
                } else {
                    adHint.setVisibility(View.GONE);
                }
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (indexSlideInfos.get(index).getAd()) {
                            new AnalyticsWrapper("CLICK", mAdData.getEx(), mAdData.getClickMonitorUrls()).getTracker(getContext());
                        } else {
                            MiStatInterface.recordCountEvent(Analytics.Category.BANNER_RECOMMEND, Analytics.Key.CLICK + "_0" + index);
                        }
                        ActionUtil.viewUrl(v.getContext(), url);
                    }
                });
            }
            mImageViews.add(banner);
        }
    }

    /**
     * Call after initImage, since page 1 is the first real slide only once the padding pages
     * exist. Removing any queued mTask first keeps a repeated call from running two advance
     * chains.
     */
    public void initPlay() {
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setFocusable(true);
        mViewPager.setCurrentItem(1);
        mCurrentItem = 1;

        mViewPager.addOnPageChangeListener(mPageChangeListener);
        mViewPager.setOnTouchListener(mOnTouchListener);
        mHandler.removeCallbacks(mTask);
        startPlay();
    }

    /**
     * The first advance comes DELAY_TIME (3 s) after the call; mTask reposts itself from there.
     */
    public void startPlay() {
        mIsAutoPlay = true;
        mHandler.postDelayed(mTask, DELAY_TIME);
    }

    /**
     * Clears the flag and drops the queued advance, so the banner stays put until startPlay runs
     * again.
     */
    public void stopPlay() {
        mIsAutoPlay = false;
        mHandler.removeCallbacks(mTask);
    }

    public void isNetWorkHintVisible(boolean isVisible) {
        mNetWorkHintView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public TabAdapter getTabAdapter() {
        return mTabAdapter;
    }

    public void setAdData(AdData adData) {
        mAdData = adData;
    }

    /**
     * Polls under the view's monitor until CHECK_TIME (2 s) has passed since mTouchTime, then
     * resumes playback and clears mTimeThread so the next release starts a fresh thread. While a
     * finger is down mTouchTime is Long.MAX_VALUE, which makes the difference negative and keeps
     * the wait going. startPlay runs on this thread and only sets the flag and posts mTask to the
     * main handler.
     */
    class TimeThread extends Thread {
        @Override
        public void run() {
            while (yTag) {
                synchronized (RecommendHeaderView.this) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - mTouchTime >= CHECK_TIME) {
                        startPlay();
                        yTag = false;
                        mTimeThread = null;
                        break;
                    }
                }
            }

        }
    }

}
