/*
 * Fragment for the recommend tab: a pull-to-refresh list of recommended posts under a header that
 * holds a banner carousel, hot headlines and a column strip, with a search box in the action bar.
 * refreshData asks NewIndexPresenter for page one of the list, the header data and a banner ad.
 * The presenter answers through the MVPView callbacks (setIndexList, setBannerImageList,
 * onBannerAdLoadFinished and the others). The carousel is built only after both the banner images
 * and the ad reply have arrived. Scroll, tap and visibility events drive the carousel, the status
 * bar style and the analytics counters.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.newindex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.base.fragment.BBSBaseFragment;
import com.miui.miuibbs.business.advertisement.AdData;
import com.miui.miuibbs.business.advertisement.AdView;
import com.miui.miuibbs.business.maintab.BbsActivity;
import com.miui.miuibbs.business.maintab.SearchLayout;
import com.miui.miuibbs.business.maintab.fragmentpage.newindex.newindexbean.HotHeadLine;
import com.miui.miuibbs.business.maintab.fragmentpage.newindex.newindexbean.SearchListItem;
import com.miui.miuibbs.business.maintab.fragmentpage.newindex.newindexbean.SlideItem;
import com.miui.miuibbs.business.maintab.newtablayout.IndexTab;
import com.miui.miuibbs.constant.Analytics;
import com.miui.miuibbs.provider.IndexRecommendInfo;
import com.miui.miuibbs.provider.IndexSlideInfo;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.BBSMiStatInterface;
import com.miui.miuibbs.util.GlideUtil;
import com.miui.miuibbs.util.PreferencesUtil;
import com.miui.miuibbs.util.PxUtil;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.widget.CustomListView;
import com.miui.miuibbs.widget.IRefreshView;
import com.miui.miuibbs.widget.OnScrollEdgeListener;
import com.miui.miuibbs.widget.RefreshListView;
import com.miui.miuibbs.widget.UpDownSwitchView;

import java.util.ArrayList;
import java.util.List;

public class RecommendFragment extends BBSBaseFragment implements NewIndexContract.MVPView {
    public static final String TAG = RecommendFragment.class.getSimpleName();

    /**
     * Wraps the ListView; getRefreshableView() is the inner list that holds the header and the
     * adapter.
     */
    private RefreshListView mRefreshListView;
    private IndexRecommendAdapter indexRecommendAdapter;
    /**
     * Slides shown in the carousel. It is replaced on each successful banner-image load, and the
     * ad slide may then be inserted into it.
     */
    private List<IndexSlideInfo> mIndexSlideInfos = new ArrayList<IndexSlideInfo>();
    /**
     * Last list page requested. It is reset to 0 and then pre-incremented, so a refresh asks for
     * page 1 and each load-more asks for the next page.
     */
    private int mIndexPage = 0;
    /**
     * True while the pending list request comes from a refresh rather than a load-more. Only then
     * is the carousel restarted when the result arrives.
     */
    private boolean mIsRefresh = true;
    private IndexSlideInfo mAdInfo;

    // 封装了头广告以及TAB列表
    private RecommendHeaderView recommendHeaderView;
    /**
     * These two flags gate onBannerLoadFinished: the carousel is built only when both are true.
     * refreshData clears them so a new refresh waits for fresh results.
     */
    private boolean mBannerImageLoadFinished;
    private boolean mBannerAdLoadFinished;

    // 推荐ListView向上滑动时隐藏状态栏，变为主题色；滑动到最顶端时状态栏切换成透明，文字为白色
    private boolean mStatusTextColorIsWhite = true;

    /**
     * Visible range captured when a touch scroll starts; the idle handler compares against it to
     * find newly shown rows.
     */
    private int mCurrentFirstVisibleItem;
    private int mCurrentLastVisibleItem;
    // 记录重新调用onResume时间
    private long mRecommendStartViewTime;
    private BbsActivity mBBSActivity;
    private SearchLayout searchLayout;
    private NewIndexPresenter mNewIndexPresenter;

    @Override
    public void onBannerAdLoadFinished(AdData adData) {
        // The flag is set even when there is no ad, so the carousel can still be built from the
        // images alone.
        mBannerAdLoadFinished = true;
        if (adData == null) {
            // Clearing the previous ad keeps a stale ad from the last refresh out of the new slide
            // list.
            mAdInfo = null;
            onBannerLoadFinished();
            return;
        }
        mAdInfo = new IndexSlideInfo();
        // Takes the first image URL, or null when there is none. A null image makes
        // onBannerLoadFinished leave the ad out.
        mAdInfo.setImage(adData.getImgUrls().length > 0 ? adData.getImgUrls()[0] : null);
        mAdInfo.setUrl(adData.getLandingPageUrl());
        mAdInfo.setAd(true);
        mAdInfo.ex = adData.getEx();
        mAdInfo.clickMonitorUrls = adData.getClickMonitorUrls();
        //记录到广告页面中
        recommendHeaderView.setAdData(adData);
        onBannerLoadFinished();
    }

    @Nullable
    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
        // Cached for the listeners and callbacks below; the cast assumes the host is always a
        // BbsActivity.
        mBBSActivity = (BbsActivity) getActivity();
        // Must run before initListView, which uses mRefreshListView and recommendHeaderView.
        View tRootView = createRootView(inflater, container);
        initListView();
        BBSMiStatInterface.recordCountEvent(Analytics.Category.SEARCH, Analytics.Key.VIEW_RECOMMEND);
        return tRootView;
    }

    private View createRootView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View tRootView = inflater.inflate(R.layout.fragment_recommend_native, container, false);
        mRefreshListView = (RefreshListView) tRootView.findViewById(R.id.recommend_list);
        // Inflated with no parent because it is added to the list as a header view, not attached
        // to the root layout.
        recommendHeaderView = (RecommendHeaderView) inflater.inflate(R.layout.fragment_new_index_head, null);
        return tRootView;
    }

    private void initListView() {
        indexRecommendAdapter = new IndexRecommendAdapter(mBBSActivity);
        mRefreshListView.setRefreshable(true);
        mRefreshListView.disableWhenHorizontalMove();
        mRefreshListView.setDividerHeight(0);

        mRefreshListView.getRefreshableView().setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // The header is added before setAdapter; older ListView versions reject addHeaderView
        // after an adapter is set.
        mRefreshListView.getRefreshableView().addHeaderView(recommendHeaderView);
        mRefreshListView.getRefreshableView().setAdapter(indexRecommendAdapter);
        mRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header occupies position 0, and the header-wrapping adapter returns null for
                // it, so header taps are ignored here.
                if (parent.getAdapter().getItem(position) != null) {
                    IndexRecommendInfo info = (IndexRecommendInfo) parent.getAdapter().getItem(position);
                    if (info.getUrl() != null) {
                        ActionUtil.viewUrl(mBBSActivity, info.getUrl());
                    }
                    // Positions count the header, so the first post logs as CLICK_1. Only the
                    // first nine posts are counted.
                    if (position < 10) {
                        BBSMiStatInterface.recordCountEvent(Analytics.Category.INFOFLOW_RECOMMEND,
                                Analytics.Key.CLICK + "_" + position);
                    }
                }
            }
        });
        mRefreshListView.setRefreshListener(new IRefreshView.OnRefreshListener() {
            @Override
            public void doRefreshInBackground() {
                // Runs on every pull-down: it resets paging and reloads the list, header and ad.
                refreshData();
                mBBSActivity.updateHintStatusNoAnimation();
            }
        });
        mRefreshListView.setOnScrollEdgeListener(new OnScrollEdgeListener() {
            @Override
            public void onScrollHead() {
                BBSMiStatInterface.recordCountEvent(Analytics.Category.SEARCH, Analytics.Key.VIEW_RECOMMEND);
            }

            @Override
            public void onScrollFoot() {
                // The loading footer is shown only when there are already items, but the next page
                // is requested either way.
                if (indexRecommendAdapter.getCount() > 0) {
                    mRefreshListView.showRefreshFooter();
                }
                loadMoreIndexRecommend();
            }
        });

        final View hint = mBBSActivity.getBackTopHint();

        final Animation animation = UiUtil.getBackTopHintAnimation(mBBSActivity,
                hint, "back_top_hint_recommend");

        mRefreshListView.getRefreshableView().setVerticalScrollBarEnabled(false);

        mRefreshListView.setScrollListenerForStatus(new RefreshListView.OnScrollListenerForStatus() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        GlideUtil.resumeGlideRequests(mBBSActivity);
                        ((CustomListView) mRefreshListView
                                .getRefreshableView()).setVerticalScrollBarEnabled(false);
                        // 判断是否向下滚动
                        int scrolled = view.getLastVisiblePosition();
                        // The list moved down since the touch began. For example, if the last
                        // visible position was 3 and is now 6, the loop logs VIEW4, VIEW5 and
                        // VIEW6 (i is 3 to 5). Logging stops at i = 10, so VIEW11 is the highest
                        // key.
                        if (scrolled > mCurrentLastVisibleItem) {
                            BBSMiStatInterface.recordCountEvent(Analytics.Category.RECOMMEND, Analytics.Key.ROLL);
                            for (int i = mCurrentLastVisibleItem; i < scrolled && i < 11; i ++) {
                                BBSMiStatInterface.recordCountEvent(Analytics.Category.INFOFLOW_RECOMMEND,
                                        Analytics.Key.VIEW + (i + 1));
                            }
                            // The back-to-top hint is shown on every downward scroll until the
                            // preference under this key becomes true.
                            if (!PreferencesUtil.getBoolean(mBBSActivity,
                                    "back_top_hint_recommend", false)) {
                                hint.setVisibility(View.VISIBLE);
                                hint.startAnimation(animation);
                            }
                        } else if (view.getFirstVisiblePosition() == 0) {
                            BBSMiStatInterface.recordCountEvent(Analytics.Category.NAVIGATION_RECOMMEND, Analytics.Key.VIEW);
                            for (int i = scrolled; i < mCurrentFirstVisibleItem && i < 11; i ++) {
                                BBSMiStatInterface.recordCountEvent(Analytics.Category.INFOFLOW_RECOMMEND,
                                        Analytics.Key.VIEW + i);
                            }
                        }
                        // Resumes the carousel only if the header is back on screen, since
                        // updatePlay checks that the first visible position is 0.
                        updatePlay(true);
                        break;
                    // 当用户手指在屏幕上，ListView仍在滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        // Image loading pauses while a finger drags the list and resumes at idle,
                        // so scrolling stays smooth.
                        GlideUtil.pauseGlideRequests(mBBSActivity);
                        ((CustomListView) mRefreshListView
                                .getRefreshableView()).setVerticalScrollBarEnabled(true);
                        // These are recorded only when a touch scroll starts. A fling reuses the
                        // values from that touch.
                        mCurrentLastVisibleItem = view.getLastVisiblePosition();
                        mCurrentFirstVisibleItem = view.getFirstVisiblePosition();
                        break;
                    // 当用户手指离开屏幕，但ListView（由于惯性）仍在滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        GlideUtil.pauseGlideRequests(mBBSActivity);
                        ((CustomListView) mRefreshListView
                                .getRefreshableView()).setVerticalScrollBarEnabled(true);
                        updatePlay(false);
                        break;
                }
            }

            @Override
            public void onScroll() {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Each visible ad row is asked to track itself against the list on every scroll
                // callback, so it can report its exposure.
                for (int i = 0; i < visibleItemCount; i ++) {
                    View v = view.getChildAt(i);
                    if (v instanceof AdView) {
                        ((AdView) v).track(view);
                    }
                }
            }
        });
        mRefreshListView.setTransView(customActionBar);
        mRefreshListView.setTransViewWhenPullDown(customActionBar);
        mRefreshListView.setTranslucentChangedListener(new RefreshListView.TranslucentChangedListener() {
            @Override
            public void onTranslucentChanged(int transAlpha) {
                // The flag makes the style change only when alpha crosses 250 in either direction.
                // For example, 240 to 251 switches to a light status bar with dark text and shows
                // the bottom line, and dropping back to 250 reverts both. Repeated values on the
                // same side do nothing.
                if (transAlpha > 250 && mStatusTextColorIsWhite) {
                    mStatusTextColorIsWhite = false;
                    UiUtil.setMiuiStatusBarLightMode(mBBSActivity.getWindow(), true);
                    // 隐藏状态栏时，显示下划线
                    customActionBar.setBottomLineVisible(true);
                } else if (transAlpha <= 250 && !mStatusTextColorIsWhite) {
                    mStatusTextColorIsWhite = true;
                    UiUtil.setMiuiStatusBarLightMode(mBBSActivity.getWindow(), false);
                    // 显示状态栏时，隐藏下划线
                    customActionBar.setBottomLineVisible(false);
                }
            }
        });
    }

    @Override
    protected void onClickEmptyLayout() {
        // Tapping the empty or error layout retries the full load.
        refreshData();
    }

    @Override
    protected void initCustomActionBar() {
        // Makes the action bar see-through so the header shows beneath it; the scroll listener
        // above then fades it in.
        customActionBar.setNeedTranslucent();
        addSearchView();
    }

    @Override
    protected boolean isFullContentScreen() {
        return true;
    }

    /**
     * Lets the activity check which status bar style this tab has last set.
     */
    public boolean statusTextColorIsNotWhite() {
        return ! mStatusTextColorIsWhite;
    }

    private void addSearchView() {
        searchLayout = new SearchLayout(getActivity());
        // The rolling search hints start when the view is made; they change later when
        // setSearchList delivers data.
        searchLayout.updateUpScrollView();
        customActionBar.setCustomCenterView(searchLayout);
    }

    @Override
    public void bbsActivityCreated(@Nullable Bundle savedInstanceState) {
        super.bbsActivityCreated(savedInstanceState);
        // The presenter must exist before refreshData or any other method that sends requests.
        mNewIndexPresenter = new NewIndexPresenter(this);
        refreshData();
    }

    private void refreshData() {
        // The carousel stops while its data reloads; it restarts in onBannerLoadFinished or when
        // list results come in.
        recommendHeaderView.stopPlay();
        mIndexPage = 0;
        mIsRefresh = true;
        mBannerImageLoadFinished = false;
        mBannerAdLoadFinished = false;
        // The pre-increment makes mIndexPage 1, so the first page is requested. The true argument
        // marks it as a refresh.
        mNewIndexPresenter.sendIndexListRequest(++mIndexPage, true);
        mNewIndexPresenter.sendIndexHeaderRequest();
        fetchBannerAd();
        BBSMiStatInterface.recordCountEvent(Analytics.Category.RECOMMEND, Analytics.Key.REFRESH);
    }

    /**
     * Either asks the presenter for the ad, whose reply comes back through onBannerAdLoadFinished,
     * or marks the ad as already done so the carousel waits only for images.
     */
    private void fetchBannerAd() {
        if (! "mi_market".equals("english")) {
            mNewIndexPresenter.sendBannerADRequest();
        } else {
            mBannerAdLoadFinished = true;
        }
    }

    private void loadMoreIndexRecommend() {
        // The false argument and mIsRefresh both mark this as an appended page, so the carousel
        // isn't restarted on its result.
        mIsRefresh = false;
        mNewIndexPresenter.sendIndexListRequest(++mIndexPage, false);
    }

    public void onBannerLoadFinished() {
        // Runs from both the image and the ad callbacks, and acts only on the call that finds both
        // done. That makes it order-independent.
        if (mBannerAdLoadFinished && mBannerImageLoadFinished) {
            if (mAdInfo != null && mAdInfo.getImage() != null && mAdInfo.getUrl() != null) {
                // The ad goes second when there are at least two slides: [A, B, C] becomes [A, ad,
                // B, C]. With one slide, [A] becomes [A, ad].
                if (mIndexSlideInfos.size() > 1) {
                    mIndexSlideInfos.add(1, mAdInfo);
                } else {
                    mIndexSlideInfos.add(mAdInfo);
                }
            }
            // 设置轮播图
            if (mIndexSlideInfos != null) {
                recommendHeaderView.createBannerImageViews(mIndexSlideInfos);
                recommendHeaderView.initPlay();
                recommendHeaderView.startPlay();
            }
        }
    }

    @Override
    public void bbsResume() {
        super.bbsResume();
        // The start time taken here is used by bbsPause to work out how long the page was viewed.
        mRecommendStartViewTime = System.currentTimeMillis();
        BBSMiStatInterface.recordPageStart(mBBSActivity, TAG);
        BBSMiStatInterface.recordCountEvent("index", "view");
    }

    @Override
    public void bbsPause() {
        super.bbsPause();
        recommendHeaderView.stopPlay();
        // 统计在页面停留时间
        BBSMiStatInterface.recordCalculateEvent(Analytics.Category.RECOMMEND, Analytics.Key.RESIDENCE_TIME,
                (System.currentTimeMillis() - mRecommendStartViewTime) / 1000);
        BBSMiStatInterface.recordPageEnd();
    }

    @Override
    public void bbsDestroy() {
        super.bbsDestroy();
        // Lets the presenter release what it holds once the fragment is gone.
        mNewIndexPresenter.onDestroy();
    }

    /**
     * true plays the carousel and rolling search text and reports ad exposure; false stops both.
     * The null checks allow calls before the views exist.
     */
    public void statisticsAdAndPlayCarousel(boolean isDo) {
        updatePlay(isDo);
        if (isDo) {
            statisticsAdExposure();
            if (recommendHeaderView != null && searchLayout != null) {
                recommendHeaderView.restartUpScrollWord();
                searchLayout.restartUpScrollView();
            }
        } else {
            if (recommendHeaderView != null && searchLayout != null) {
                recommendHeaderView.cancelUpScrollWord();
                searchLayout.cancelScroll();
            }
        }
    }

    public void updatePlay(boolean isPlay) {
        if (recommendHeaderView != null) {
            // Defaults to 0, so when the list isn't available a play request still starts the
            // carousel.
            int tIdleFirstVisibleItem = 0;
            if (mRefreshListView != null && mRefreshListView.getListView() != null) {
                tIdleFirstVisibleItem = mRefreshListView.getListView().getFirstVisiblePosition();
            }
            // The carousel and headline scroller run only when asked to play and the header is at
            // the top. Otherwise both are stopped.
            if (isPlay && tIdleFirstVisibleItem == 0) {
                recommendHeaderView.startPlay();
                recommendHeaderView.restartUpScrollWord();
            } else {
                recommendHeaderView.stopPlay();
                recommendHeaderView.cancelUpScrollWord();
            }
        }
    }

    @Override
    public void updateWhenActivityResume() {
        updatePlay(true);
        // The rolling texts restart only when the activity's selected position is 0. The carousel
        // is governed by updatePlay alone.
        if (recommendHeaderView != null && searchLayout != null && ((BbsActivity) getActivity()).mCurrentSelectedPosition == 0) {
            recommendHeaderView.restartUpScrollWord();
            searchLayout.restartUpScrollView();
        }
        statisticsAdExposure();
    }

    @Override
    public void updateWhenActivityPause() {
        updatePlay(false);
        // Mirrors updateWhenActivityResume: the rolling texts stop only when the selected position
        // is 0.
        if (recommendHeaderView != null && searchLayout != null && ((BbsActivity) getActivity()).mCurrentSelectedPosition == 0) {
            recommendHeaderView.cancelUpScrollWord();
            searchLayout.cancelScroll();
        }
    }

    @Override
    public ListView getAdParentListView() {
        // The presenter uses this list to measure ad views. It is null before the view is created.
        return mRefreshListView != null ? mRefreshListView.getListView() : null;
    }

    @Override
    public void setSearchList(ArrayList<SearchListItem> searchList) {
        // A null or empty reply leaves the current hints in place. Null entries are skipped, and
        // each item's text and keywords become one rolling hint.
        if (searchList != null && !searchList.isEmpty()) {
            ArrayList<UpDownSwitchView.UpDownSwitchBean> tScrollList
                    = new ArrayList<UpDownSwitchView.UpDownSwitchBean>();
            for (SearchListItem tItem : searchList) {
                if (tItem != null) {
                    tScrollList.add(new UpDownSwitchView.UpDownSwitchBean(tItem.text, tItem.keywords, null, false));
                }
            }
            searchLayout.setScrollList(tScrollList);
        }
    }

    @Override
    public void setHeaderHotList(ArrayList<HotHeadLine> hotList) {
        //热门消息列表
        recommendHeaderView.setHotLineList(hotList);
        // Rebuilds the rolling headline text from the list just set.
        recommendHeaderView.updateUpScrollWord();
    }

    @Override
    public void setHorizontalColumnList(IndexTab indexTab) {
        recommendHeaderView.setHorizontalColumnList(indexTab);
    }


    @Override
    public void setBannerImageList(ArrayList<SlideItem> bannerImageList) {
        // A null or empty reply leaves the images flag false, so the carousel isn't rebuilt for
        // this refresh.
        if (bannerImageList != null && !bannerImageList.isEmpty()) {
            // 设置头部轮播图
            List<IndexSlideInfo> tIndexSlideInfosTemp = new ArrayList<IndexSlideInfo>();
            for (SlideItem slideItem : bannerImageList) {
                if (slideItem != null) {
                    IndexSlideInfo tInfo = new IndexSlideInfo();
                    String tImageUrl = "";
                    // Image choice: the small image when small resources are wanted and it exists,
                    // else the big image, else the small image as fallback. Slides with neither
                    // are dropped.
                    if (PxUtil.isNeedUseSmallResource() && StringUtils.notEmpty(slideItem
                            .image)) {
                        tImageUrl = slideItem.image;
                    } else if (StringUtils.notEmpty(slideItem.bigImage)) {
                        tImageUrl = slideItem.bigImage;
                    }
                    if (StringUtils.isEmpty(tImageUrl)) {
                        tImageUrl = slideItem.image;
                    }
                    if (!StringUtils.isEmpty(tImageUrl)) {
                        tInfo.setImage(tImageUrl);
                        tInfo.setUrl(slideItem.url);
                        tIndexSlideInfosTemp.add(tInfo);
                    }
                }
            }
            // The old slides are replaced only if at least one usable slide came back.
            if (!tIndexSlideInfosTemp.isEmpty()) {
                mIndexSlideInfos.clear();
                mIndexSlideInfos.addAll(tIndexSlideInfosTemp);
                mBannerImageLoadFinished = true;
                onBannerLoadFinished();
            }
        }
    }

    @Override
    public void setIndexList(List<IndexRecommendInfo> indexList) {
        // The adapter decides whether this list replaces or extends what is shown. The fragment
        // passes each result as given.
        indexRecommendAdapter.setIndexRecommendList(indexList);
        // The footer and refresh indicator are cleared on success and on failure alike, so neither
        // stays stuck.
        mRefreshListView.hideRefreshFooter();
        mRefreshListView.refreshComplete();
        if (mIsRefresh) {
            recommendHeaderView.startPlay();
        }
    }

    @Override
    public void getIndexListError() {
        mRefreshListView.hideRefreshFooter();
        mRefreshListView.refreshComplete();
        if (mIsRefresh) {
            recommendHeaderView.startPlay();
        }
    }

    @Override
    protected void onNetworkConnected() {
        // A restored connection triggers a full reload.
        refreshData();
    }

    @Override
    public View getViewCanScrollTop() {
        return mRefreshListView != null ? mRefreshListView.getRefreshableView() : null;
    }

    @Override
    public void clickHasSelectedItem() {
        super.clickHasSelectedItem();
        if (mRefreshListView != null) {
            // Tapping the tab that is already selected triggers a pull-to-refresh.
            mRefreshListView.autoRefresh();
        }
    }

    @Override
    public void networkError(String pathKey, String msg) {
        super.networkError(pathKey, msg);
        if (mBBSActivity.getCurrentItem() == 0) {
            // On an error page with this tab current, the dark-text style is forced. The flag is
            // updated too, so the translucency listener's next crossing still switches correctly.
            mStatusTextColorIsWhite = false;
            UiUtil.setMiuiStatusBarLightMode(mBBSActivity.getWindow(), true);
            // 隐藏状态栏时，显示下划线
            customActionBar.setBottomLineVisible(true);
        }
    }

    @Override
    public void openBusinessPage() {
        super.openBusinessPage();
        if (mBBSActivity.getCurrentItem() == 0) {
            // Restores the see-through style and keeps the flag in step with it.
            mStatusTextColorIsWhite = true;
            UiUtil.setMiuiStatusBarLightMode(mBBSActivity.getWindow(), false);
            // 显示状态栏时，隐藏下划线
            customActionBar.setBottomLineVisible(false);
        }
    }

    @Override
    public void dataParseError(String pathKey, String msg) {
        //广告报错都不提示出来
        if (! "/restful/advertising".equals(pathKey)) {
            super.dataParseError(pathKey, msg);
        }
    }

}
