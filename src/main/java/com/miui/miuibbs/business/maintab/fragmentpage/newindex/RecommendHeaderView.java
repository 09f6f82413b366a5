/*
 * Builds a feed header that holds an endlessly looping banner pager with indicator dots, a
 * vertically switching hot-line ticker and a horizontal tab strip. createBannerImageViews filters
 * and numbers the slides, then builds one page per slide plus copies of the last and first slides
 * at each end. initPlay attaches the adapter and lands on page 1, and startPlay has mHandler run
 * mTask to advance one page every DELAY_TIME ms. The task, page listener and touch listener all
 * share mImageCount and mCurrentPageIndex. Touches pause play and resume it on release, page
 * selection moves the dots and records exposures, and updateCurrentPage swaps a copy page for its
 * real twin.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.newindex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.miui.miuibbs.R;
import com.miui.miuibbs.business.advertisement.AdData;
import com.miui.miuibbs.business.configmanager.ConfigManager;
import com.miui.miuibbs.fragment.ImageSlidePagerAdapter;
import com.miui.miuibbs.business.maintab.BbsActivity;
import com.miui.miuibbs.business.maintab.HorizontalColumnView;
import com.miui.miuibbs.business.maintab.fragmentpage.newindex.newindexbean.HotHeadLine;
import com.miui.miuibbs.business.maintab.newtablayout.IndexTab;
import com.miui.miuibbs.constant.Analytics;
import com.miui.miuibbs.provider.IndexSlideInfo;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.BBSMiStatInterface;
import com.miui.miuibbs.util.GlideUtil;
import com.miui.miuibbs.util.PxUtil;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.utility.AnalyticsWrapper;
import com.miui.miuibbs.widget.BannerImageView;
import com.miui.miuibbs.widget.UpDownSwitchView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Views are looked up only in onFinishInflate, so the header must be inflated from a layout
 * holding image_slide, image_slide_indicator, llHotWordContainer, uDSVHotLine and tab_list.
 */
public class RecommendHeaderView extends LinearLayout {
    private Context mContext;
    private LinearLayout llIndicatorContainer;
    private LinearLayout llHotWordContainer;
    private UpDownSwitchView uDSVHotLine;
    private ViewPager viewPager;
    private HorizontalColumnView gvTabListView;

    private ImageSlidePagerAdapter mPagerAdapter;

    /**
     * Pages given to the pager adapter; addBannerImageViews clears and refills this list in place
     * and never replaces it, so it stays the object passed to the adapter.
     */
    private List<BannerImageView> mImageViews = new ArrayList<>();
    private List<ImageView> mIndicatorImageDots = new ArrayList<>();

    /**
     * Slides that passed the URL filter, in display order; mImageCount is its size and every
     * position lookup reaches it through getRealPosition.
     */
    private List<IndexSlideInfo> mIndexSlideInfos = new ArrayList<>();
    private boolean mIsAutoPlay;
    private int mImageCount;
    /**
     * A pager position, not a slide index: with N slides and N > 1 the real pages are 1..N, while
     * 0 and N + 1 are wraparound copies.
     */
    private int mCurrentPageIndex;
    private static final int CHECK_TIME = 2000;
    private static final int DELAY_TIME = 3000;
    private static final int MSG_START_PLAY = 100;

    private long mLastAdExposeTime;// 广告曝光时间戳
    /**
     * initPlay replaces this default with the ad config's banner exposure timeout when that config
     * is present.
     */
    private long mBannerExposureTimeout = 1000; // 曝光超时

    /**
     * Touch-down coordinates, compared on ACTION_UP to tell a tap (under 20 px of travel on both
     * axes) from a swipe.
     */
    private int mYDown, mXDown;

    /**
     * One ad record serves every ad slide: all ad click and view reports use its ex value and
     * monitor URLs, whichever slide is shown.
     */
    private AdData mAdData;

    public RecommendHeaderView(Context context) {
        super(context);
    }

    public RecommendHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContext = getContext();
        viewPager = (ViewPager) findViewById(R.id.image_slide);
        // The adapter is created here but attached to the pager only in initPlay.
        mPagerAdapter = new ImageSlidePagerAdapter(mImageViews);
        llIndicatorContainer = (LinearLayout) findViewById(R.id.image_slide_indicator);
        llHotWordContainer = (LinearLayout) findViewById(R.id.llHotWordContainer);
        uDSVHotLine = (UpDownSwitchView) findViewById(R.id.uDSVHotLine);
        gvTabListView = (HorizontalColumnView)findViewById(R.id.tab_list);
        uDSVHotLine.setTextSize(R.dimen.fontSizePx40);
        uDSVHotLine.setTextColor(R.color.color_black_45);
        uDSVHotLine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ticker reports the URL of the entry on screen; an empty URL makes the tap do
                // nothing.
                String tJumpUrl = uDSVHotLine.getCurrentUrl();
                if (StringUtils.notEmpty(tJumpUrl)) {
                    ActionUtil.viewUrl(getContext(), tJumpUrl);
                }
            }
        });
    }

    /**
     * 填充热搜页面
     *
     * @param hotLineList
     */
    public void setHotLineList(List<HotHeadLine> hotLineList) {
        // A null or empty list returns early and leaves the ticker's earlier entries in place;
        // null items inside are skipped.
        if (hotLineList != null && !hotLineList.isEmpty()) {
            ArrayList<UpDownSwitchView.UpDownSwitchBean> tHotList = new ArrayList<>();
            for (HotHeadLine hotItem : hotLineList) {
                if (hotItem != null) {
                    tHotList.add(new UpDownSwitchView.UpDownSwitchBean(hotItem.text, "", hotItem.url, hotItem.hot));
                }
            }
            uDSVHotLine.setScrollList(tHotList);
            uDSVHotLine.updateUpScrollView();
        }
    }
    /**
     * 填充tab页面
     *
     * @param indexTab
     */
    public void setHorizontalColumnList(IndexTab indexTab){
             gvTabListView.setDataList( indexTab,RecommendFragment.TAG);
    }
    public void setAdData(AdData adData) {
        mAdData = adData;
    }

    /**
     * Sets the suffix used in each slide's statistics keys: ads get "ad", other slides a running
     * number after "_0" that counts non-ad slides only. For [ad, normal, normal] the suffixes are
     * "ad", "_01" and "_02", giving keys such as "clickad" and "view_01"; the tenth non-ad slide
     * gets "_010".
     */
    private void insertExposurePositionForSlideInfos() {
        int tIndex = 0;
        for (IndexSlideInfo info : mIndexSlideInfos) {
            if (info != null) {
                if (info.isAd()) {
                    info.exposurePosition = "ad";
                } else {
                    tIndex++;
                    info.exposurePosition = "_0" + String.valueOf(tIndex);;
                }
            }
        }
    }

    public void createBannerImageViews(List<IndexSlideInfo> indexSlideInfos) {
        // Null or empty input returns before stopPlay, so the banners and autoplay already running
        // stay as they were.
        if (indexSlideInfos == null || indexSlideInfos.isEmpty()) {
            return;
        }

        // Autoplay stops first so mTask does not advance while mImageCount and the page list are
        // rebuilt.
        stopPlay();

        // Null entries and entries with an empty URL are dropped, so mImageCount counts only
        // slides with a link and can reach zero.
        mIndexSlideInfos.clear();
        for (IndexSlideInfo info : indexSlideInfos) {
            if (info != null && StringUtils.notEmpty(info.getUrl())) {
                mIndexSlideInfos.add(info);
            }
        }

        insertExposurePositionForSlideInfos(); // 给数据插入下exposurePosition 字段，收集点击和曝光信息时
                                               // 不再做处理，以免造成多余信息

        mImageCount = mIndexSlideInfos.size();

        initIndicatorDot();

        // Example: 3 slides give 5 pages, namely a copy of slide 3, slides 1 to 3, then a copy of
        // slide 1; one slide gives one page and no loop. The pager itself is not touched here, so
        // initPlay must follow for the new pages to show.
        int tItemCount = mImageCount <= 1 ? mImageCount : mImageCount + 2;// 多于一张时首尾各加一页用于循环滚动
        addBannerImageViews(tItemCount);
    }

    /**
     * One dot per slide, created only for two or more slides; the first is selected to match page
     * 1, where initPlay lands.
     */
    private void initIndicatorDot() {
        mIndicatorImageDots.clear();
        llIndicatorContainer.removeAllViews();
        if (mImageCount > 1) {
            for (int i = 0; i < mImageCount; i++) {
                addIndicatorImageView();
            }
            mIndicatorImageDots.get(0).setSelected(true);
        }
    }

    private void addIndicatorImageView() {
        ImageView ivDot = new ImageView(mContext);
        // Each dot is a square of side slide_indicator_dot_height with a left margin;
        // onPageSelected toggles its selected state to mark the current slide.
        LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.slide_indicator_dot_height), (int) getResources()
                .getDimension(R.dimen.slide_indicator_dot_height));
        tParams.leftMargin = (int) getResources().getDimension(R.dimen.slide_indicator_dot_padding_right);
        ivDot.setImageResource(R.drawable.indicator_dot);
        ivDot.setSelected(false);
        llIndicatorContainer.addView(ivDot, tParams);

        mIndicatorImageDots.add(ivDot);
    }

    private void addBannerImageViews(int count) {
        mImageViews.clear();
        for (int i = 0; i < count; i++) {
            BannerImageView tBannerImageView = getBannerImageView(i);
            // Entries with no URL are left out before this point, so every entry gets a page.
            if (tBannerImageView == null) { // 遇到没有有效url的数据时停止继续添加
                return;
            }

            mImageViews.add(tBannerImageView);
        }
    }

    /**
     * Maps a pager position to its slide with getRealPosition, so a copy page gets its own view of
     * the same slide. Returns null only for a null slide or an empty URL.
     */
    private BannerImageView getBannerImageView(int position) {
        int tIndex = getRealPosition(position);
        BannerImageView bivSlide = null;
        final IndexSlideInfo tIndexSlideInfo = mIndexSlideInfos.get(tIndex);
        if (tIndexSlideInfo == null || StringUtils.isEmpty(tIndexSlideInfo.getUrl())) {
            return null;
        }
        // 加载banner图片
        bivSlide = new BannerImageView(mContext);
        final String tUrl = tIndexSlideInfo.getUrl();
        final int width = PxUtil.getScreenWidth(getContext());
        final int height = getContext().getResources().getDimensionPixelSize(R.dimen.slide_height);
        // Ad slides show the ad hint and load through a custom target, sized screen width by
        // slide_height, so a pixel can be sampled; other slides hide the placeholder and load
        // straight into the image view.
        if (tIndexSlideInfo.isAd()) {
            bivSlide.tvAdHint.setVisibility(View.VISIBLE);
            final BannerImageView view = bivSlide;
            GlideUtil.loadDrawableImage(getContext(), tIndexSlideInfo.getImage(), new SimpleTarget<Bitmap>(width,height) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // The pixel at x 10, y 5 becomes the placeholder background colour shown
                    // behind the ad image.
                    int pixelColor = resource.getPixel(10, 5);// 选择左上角一个位置作为img占位颜色的bitmap
                    view.imageView.setImageBitmap(resource);
                    view.setPlaceHolderBackground(pixelColor);
                    view.setPlaceHolderVisible(true);
                }
            });
        } else {
            bivSlide.tvAdHint.setVisibility(View.GONE);
            bivSlide.setPlaceHolderVisible(false);
            GlideUtil.loadDrawableImage(getContext(), bivSlide.imageView, tIndexSlideInfo.getImage(), width, height);
        }
        bivSlide.imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ad clicks are reported through the shared mAdData before the URL opens; every
                // click is then counted under "banner_index" with the slide's suffix.
                if (tIndexSlideInfo.isAd()) {
                    new AnalyticsWrapper("CLICK", mAdData.getEx(), mAdData.getClickMonitorUrls()).getTracker(mContext);
                }
                ActionUtil.viewUrl(mContext, tUrl);
                String key = "click" + tIndexSlideInfo.exposurePosition;
                BBSMiStatInterface.recordCountEvent("banner_index", key);
            }
        });
        return bivSlide;
    }

    /**
     * 该方法并不做开始轮播操作，仅仅为viewpager装载PageChangeListener
     */
    public void initPlay() {
        // The adapter is set only when it differs, so repeated calls leave it in place;
        // notifyDataSetChanged below picks up the rebuilt page list.
        if (viewPager.getAdapter() != mPagerAdapter) {
            viewPager.setAdapter(mPagerAdapter);
        }
        if (ConfigManager.getInstance().getAppConfig() != null && ConfigManager.getInstance().getAppConfig().getAdConfig() != null) {
            mBannerExposureTimeout = ConfigManager.getInstance().getAppConfig().getAdConfig().getBannerExposureTimeout();
        }
        mPagerAdapter.notifyDataSetChanged();
        viewPager.setFocusable(true);
        // Page 1 is the first real slide when the pages loop; mCurrentPageIndex is set by hand so
        // the task and tap handling start from it before any scroll callback.
        viewPager.setCurrentItem(1);
        mCurrentPageIndex = 1;
        // Removing before adding keeps a single listener when initPlay is called more than once.
        viewPager.removeOnPageChangeListener(mPageChangeListener);
        viewPager.addOnPageChangeListener(mPageChangeListener);
        viewPager.setOnTouchListener(mOnTouchListener);
        // A pending advance is cancelled but mIsAutoPlay is left unchanged; only startPlay
        // schedules the next one.
        mHandler.removeCallbacks(mTask);
    }

    public void startPlay() {
        // Does nothing while already playing or with fewer than two slides, so repeated calls
        // never queue a second task.
        if (!mIsAutoPlay && mImageCount > 1) {
            stopPlay();
            mIsAutoPlay = true;
            mHandler.postDelayed(mTask, DELAY_TIME);
        }
    }

    public void stopPlay() {
        mIsAutoPlay = false;
        mHandler.removeCallbacks(mTask);
        // Also drops a pending MSG_START_PLAY, cancelling a resume that a finger release had
        // requested.
        mHandler.removeMessages(MSG_START_PLAY);
    }

    private final Runnable mTask = new Runnable() {

        @Override
        public void run() {
            // The task reposts itself only while mIsAutoPlay is true, so clearing the flag, as
            // dragging does, ends the chain at its next run.
            if (mIsAutoPlay) {
                // Steps through 1..N + 1, where N + 1 is the trailing copy of slide 1. With N = 3
                // it goes 1→2→3→4 with animation; if the index is still 4 when the task runs, it
                // becomes 1, the jump is made without animation and the task reposts at once so
                // the step to 2 scrolls normally.
                mCurrentPageIndex = (mCurrentPageIndex % (mImageCount + 1)) + 1;
                if (mCurrentPageIndex == 1) {
                    viewPager.setCurrentItem(mCurrentPageIndex, false);
                    mHandler.post(mTask);
                } else {
                    viewPager.setCurrentItem(mCurrentPageIndex);
                    mHandler.postDelayed(mTask, DELAY_TIME);
                }
            }
        }
    };

    /**
     * Carries only MSG_START_PLAY from the touch listener; returning false lets the Handler's own
     * handleMessage run afterwards as well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_START_PLAY) {
                startPlay();
            }
            return false;
        }
    });

    ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Dot i is selected when it equals the slide index of the position, so a copy page
            // lights the dot of the slide it repeats: with N = 3, page 0 lights dot 2 and page 4
            // lights dot 0.
            for (int i = 0; i < mIndicatorImageDots.size(); i++) {
                if (i == (position - 1 + mImageCount) % mImageCount) {
                    mIndicatorImageDots.get(i).setSelected(true);
                } else {
                    mIndicatorImageDots.get(i).setSelected(false);
                }
            }
            // Exposures count only on real pages, since a copy page is swapped for its twin, which
            // is counted when it is selected in turn; with one slide, every selection counts.
            if (mImageCount <= 1 || (position != 0 && position != mImageCount + 1)) {
                updateAdExposure(position);
                recordBannerExposure(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The grandparent is cast to PtrFrameLayout and disabled while the pager scrolls, so a
            // sideways swipe does not start a pull-to-refresh; it is enabled again at rest.
            if (getParent() != null && getParent().getParent() != null) {
                ((PtrFrameLayout) getParent().getParent()).setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
            }
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    // Dragging clears the autoplay flag so the queued task stops reposting, and
                    // leaves a copy page before the finger pulls it further.
                    mIsAutoPlay = false;
                    updateCurrentPage();
                    BBSMiStatInterface.recordCountEvent("banner_index", "slide");
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    // At rest a copy page is replaced by its real twin, which keeps both swipes
                    // and autoplay looping.
                    updateCurrentPage();
                    break;
            }
        }
    };

    OnTouchListener mOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    stopPlay();
                    mXDown = (int) event.getX();
                    mYDown = (int) event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    int xUp = (int) event.getX();
                    int yUp = (int) event.getY();
                    // A tap opens the slide shown, found from mCurrentPageIndex; the listener
                    // returns false, so the pager still gets every event.
                    if (mImageCount > 0 && Math.abs(mXDown - xUp) < 20 && Math.abs(mYDown - yUp) < 20) {
                        int index = getRealPosition(mCurrentPageIndex);
                        final IndexSlideInfo tSlideInfo = mIndexSlideInfos.get(index);
                        if (tSlideInfo == null) {
                            break;
                        }
                        if (tSlideInfo.isAd()) {
                            new AnalyticsWrapper("CLICK", mAdData.getEx(), mAdData.getClickMonitorUrls()).getTracker(mContext);
                        }
                        ActionUtil.viewUrl(mContext, mIndexSlideInfos.get(index).getUrl());
                        String key = "click" + tSlideInfo.exposurePosition;
                        // Counted under Analytics.Category.BANNER_RECOMMEND rather than the
                        // "banner_index" category used by the image click listener.
                        BBSMiStatInterface.recordCountEvent(Analytics.Category.BANNER_RECOMMEND, key);
                    }
                    // At most one MSG_START_PLAY stays queued; it is sent on every release, tap or
                    // swipe, and startPlay then waits DELAY_TIME before the next advance.
                    if (mHandler.hasMessages(MSG_START_PLAY)) {
                        mHandler.removeMessages(MSG_START_PLAY);
                    }
                    mHandler.sendEmptyMessage(MSG_START_PLAY);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    public void updateUpScrollWord() {
        uDSVHotLine.updateUpScrollView();
    }

    public void restartUpScrollWord() {
        uDSVHotLine.restartScroll();
    }

    public void cancelUpScrollWord() {
        uDSVHotLine.cancelScroll();
    }

    /**
     * 更新广告曝光事件
     *
     * @param position
     */
    private void updateAdExposure(int position) {
        // Ad views are reported only while the hosting BbsActivity shows its first page, or in any
        // other context.
        if (!(mContext instanceof BbsActivity) || ((BbsActivity) mContext).mIsVisibleFirstPage) {
            IndexSlideInfo tIndexSlideInfo = mIndexSlideInfos.get(getRealPosition(position));
            if (tIndexSlideInfo != null && tIndexSlideInfo.isAd()) {
                // At most one report per mBannerExposureTimeout ms; mLastAdExposeTime changes only
                // when a report is sent.
                if (System.currentTimeMillis() - mLastAdExposeTime >= mBannerExposureTimeout) {
                    Rect tVisibleRect = new Rect();
                    getGlobalVisibleRect(tVisibleRect);
                    // The visible rectangle is compared with the view's full on-screen extent; for
                    // a 400 px tall header, the visible part must be taller than 200 px.
                    int tVisibleTop = tVisibleRect.top;
                    int tVisibleBottom = tVisibleRect.bottom;
                    int[] tLocation = new int[2];
                    getLocationOnScreen(tLocation);
                    int tTop = tLocation[1];
                    int tBottom = tTop + getHeight();

                    // 与可见区域相交，且可见高度超过一半
                    if (tTop < tVisibleBottom && tBottom > tVisibleTop && tVisibleBottom - tVisibleTop > (getHeight() / 2)) {
                        new AnalyticsWrapper("VIEW", mAdData.getEx(), mAdData.getViewMonitorUrls()).getTracker(mContext);
                        mLastAdExposeTime = System.currentTimeMillis();
                    }
                }
            }

        }
    }

    private void recordBannerExposure(int position) {
        // Returning on an empty list keeps getRealPosition from taking a modulo by zero.
        if (mIndexSlideInfos == null || mIndexSlideInfos.isEmpty()) {
            return;
        }
        final IndexSlideInfo tSlideInfo = mIndexSlideInfos.get(getRealPosition(position));
        if (tSlideInfo != null) {
            String key = "view" + tSlideInfo.exposurePosition;
            BBSMiStatInterface.recordCountEvent("banner_index", key);
        }
    }

    /**
     * Maps a copy page to its twin: with N = 3, page 0 becomes 3 and page 4 becomes 1, other pages
     * stay. Moving without animation hides the swap, since both pages show the same slide.
     */
    private void updateCurrentPage() {
        mCurrentPageIndex = viewPager.getCurrentItem();
        if (mCurrentPageIndex == 0) {
            mCurrentPageIndex = mImageCount;
        } else if (mCurrentPageIndex == mImageCount + 1) {
            mCurrentPageIndex = 1;
        }
        viewPager.setCurrentItem(mCurrentPageIndex, false);
    }

    /**
     * Pager position to slide index, with position 1 as slide 0; with N = 3, 0→2, 1→0, 3→2 and
     * 4→0. mImageCount must be positive.
     */
    private int getRealPosition(int position) {
        return (position - 1 + mImageCount) % mImageCount;
    }
}
