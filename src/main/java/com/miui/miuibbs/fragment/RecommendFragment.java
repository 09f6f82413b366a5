/*
 * Shows the recommend tab: a pull-to-refresh list of recommended items under a header that holds a
 * slide banner and a tab grid. Fetches are requested from SyncService through intents, and the
 * results are read back through three CursorLoaders over BbsProvider URIs, whose onLoadFinished
 * fills the header and the list. The banner is built only after both the slide cursor and the ad
 * request have finished, which two flags track, and a valid ad is inserted as the second slide.
 * Scroll callbacks record statistics, load the next page at the list foot and show a back-to-top
 * hint, while a connectivity receiver toggles a network hint in the header.
 */
package com.miui.miuibbs.fragment;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.miui.miuibbs.R;
import com.miui.miuibbs.SyncService;
import com.miui.miuibbs.activity.BbsActivity;
import com.miui.miuibbs.constant.Analytics;
import com.miui.miuibbs.business.advertisement.AdData;
import com.miui.miuibbs.business.advertisement.AdInfo;
import com.miui.miuibbs.provider.BbsProvider;
import com.miui.miuibbs.provider.IndexRecommendInfo;
import com.miui.miuibbs.provider.IndexSlideInfo;
import com.miui.miuibbs.provider.TabInfo;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.GsonUtil;
import com.miui.miuibbs.util.NetWorkUtils;
import com.miui.miuibbs.util.PreferencesUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.utility.AdManager;
import com.miui.miuibbs.utility.ConnectivityReceiver;
import com.miui.miuibbs.widget.AdView;
import com.miui.miuibbs.widget.IRefreshView;
import com.miui.miuibbs.widget.OnScrollEdgeListener;
import com.miui.miuibbs.widget.RecommendHeaderView;
import com.miui.miuibbs.widget.RefreshListView;
import com.miui.miuibbs.widget.TabActionBar;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.List;

public class RecommendFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, ConnectivityReceiver.Listener {
    public static final String TAG = RecommendFragment.class.getSimpleName();
    /**
     * Each loader id below is matched in both onCreateLoader and onLoadFinished, and each id names
     * one BbsProvider URI.
     */
    private static final int INDEX_SLIDE_LOADER_ID = 0;
    private static final int TAB_LIST_LOADER_ID = 1;
    /**
     * Slide entry built from the last ad response. It is removed from mIndexSlideInfos on every
     * new response, so an old ad never stays in the banner, and it is null when the response had
     * no ad.
     */
    IndexSlideInfo mAdInfo;
    private static final int INDEX_RECOMMEND_LOADER_ID = 2;
    private static final String RECOMMEND_TYPE = "recommend_tab";
    private static final String KEY_SLIDE_ADAPTER = "slide_adapter";
    private RefreshListView mRecommendListView;
    private IndexRecommendAdapter mIndexRecommendAdapter;
    /**
     * Slides for the header banner. They are rebuilt from the slide cursor and, when an ad is
     * ready, hold it at index 1.
     */
    List<IndexSlideInfo> mIndexSlideInfos = new ArrayList<>();
    private RecommendHeaderView mHeaderView;
    /**
     * Last page requested from SyncService. refetchIndexRecommend sets it to 1 and each foot load
     * increments it, so after a refresh the next foot scroll asks for page 2.
     */
    private int mIndexPage;
    private Context mContext;

    /**
     * True for a first load, a pull refresh or an empty-view retry, and false after a foot load. A
     * loaded recommend cursor ends the pull-to-refresh animation only when this is true.
     */
    private boolean mIsRefresh = true;

    /**
     * Both flags must be true before onBannerLoadFinished builds the banner. The pull-refresh
     * listener clears them so the banner waits for both fresh results.
     */
    private boolean mBannerImageLoadFinished;
    private boolean mBannerAdLoadFinished;
    private RelativeLayout mEmptyLayout;

    private ConnectivityReceiver mConnectivityReceiver = new ConnectivityReceiver(this);

    /**
     * Positions captured when a touch scroll starts. They are compared with the positions once the
     * list goes idle to tell the scroll direction.
     */
    private int mCurrentFirstVisibleItem;
    private int mCurrentLastVisibleItem;
    /**
     * Set in onResume and read in onPause to measure the time spent on this tab.
     */
    private long mRecommendStartViewTime;

    /**
     * Handles the banner ad response. An empty or missing array, or a body without data, leaves no
     * ad; otherwise an ad slide is built from the first image URL and the landing page. Every path
     * marks the ad as finished and calls onBannerLoadFinished, which does nothing until the slide
     * cursor has also loaded.
     */
    private Response.Listener<String> mAdDataListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            mBannerAdLoadFinished = true;
            mIndexSlideInfos.remove(mAdInfo);
            mAdInfo = null;
            JsonArray jsonArray = GsonUtil.getJsonArray(response);
            if(jsonArray == null || jsonArray.size() == 0){
                onBannerLoadFinished();
                return;
            }
            Gson gson = new Gson();
            AdData adInfo = gson.fromJson(jsonArray.get(0), AdInfo.class).getData();
            if(adInfo == null){
                onBannerLoadFinished();
            } else{
                mAdInfo = new IndexSlideInfo();
                // With no image URL the image stays null, and onBannerLoadFinished then leaves the
                // ad out of the banner.
                mAdInfo.setImage(adInfo.getImgUrls().length > 0 ? adInfo.getImgUrls()[0] : null);
                mAdInfo.setUrl(adInfo.getLandingPageUrl());
                mAdInfo.setAd(true);
                mHeaderView.setAdData(adInfo);
                onBannerLoadFinished();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_recommend_native, container, false);
        // Inflated without a parent because it is added to the list as a header view below.
        mHeaderView = (RecommendHeaderView) inflater.inflate(R.layout.fragment_recommend_head, null);
        mEmptyLayout = (RelativeLayout) view.findViewById(R.id.list_empty);
        // Tapping the empty view retries every fetch, like a pull refresh, but without clearing
        // the two banner flags.
        mEmptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsRefresh = true;
                fetchBannerAd();
                fetchIndexSlide();
                fetchTabList();
                refetchIndexRecommend();
            }
        });
        mRecommendListView = (RefreshListView) view.findViewById(R.id.recommend_list);
        mIndexRecommendAdapter = new IndexRecommendAdapter(mContext);
        mRecommendListView.getRefreshableView().setAdapter(mIndexRecommendAdapter);
        mRecommendListView.getRefreshableView().addHeaderView(mHeaderView);
        mRecommendListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A header row has no item data, so a null item means the banner header was tapped
                // and nothing opens.
                if (null != parent.getAdapter().getItem(position)) {
                    IndexRecommendInfo indexRecommendInfo = new IndexRecommendInfo((Cursor) parent.getAdapter().getItem(position));
                    if (null != indexRecommendInfo.getUrl()) {
                        ActionUtil.viewUrl(mContext, indexRecommendInfo.getUrl());
                    }
                }
            }
        });
        /**
         * 解决下拉刷新与 viewpager冲突的问题。
         */
        mRecommendListView.setRefreshable(true);
        mRecommendListView.disableWhenHorizontalMove();
        mRecommendListView.setDividerHeight(0);
        mRecommendListView.setRefreshListener(new IRefreshView.OnRefreshListener() {
            @Override
            public void doRefreshInBackground() {
                mIsRefresh = true;
                mBannerImageLoadFinished = false;
                mBannerAdLoadFinished = false;
                fetchBannerAd();
                fetchIndexSlide();
                fetchTabList();
                refetchIndexRecommend();
            }
        });

        mRecommendListView.setOnScollEdgeListener(new OnScrollEdgeListener() {
            @Override
            public void onScrollHead() {
                MiStatInterface.recordCountEvent(Analytics.Category.SEARCH, Analytics.Key.VIEW_RECOMMEND);
            }

            @Override
            public void onScrollFoot() {
                mIsRefresh = false;
                fetchIndexRecommend();
            }
        });

        // The host activity must be a BbsActivity or this cast throws. It supplies the back-to-top
        // hint view and the tab action bar.
        final BbsActivity activity = (BbsActivity) getActivity();
        final View backTopHint = activity.getBackTopHint();
        final Animation backTopAnimation = UiUtil.getBackTopHintAnimation(activity, backTopHint, "back_top_hint_recommend");
        mRecommendListView.setScrollListenerForStatus(new RefreshListView.OnScrollListenerForStatus() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Direction is judged by comparing the positions captured at
                // SCROLL_STATE_TOUCH_SCROLL with those at SCROLL_STATE_IDLE. A fling does not
                // update the captured positions.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        /**
                         * 向下滑动
                         */
                        int currentLastVisibleItem = view.getLastVisiblePosition();
                        if (currentLastVisibleItem > mCurrentLastVisibleItem) {
                            MiStatInterface.recordCountEvent(Analytics.Category.RECOMMEND, Analytics.Key.ROLL);
                            // Records one view event per newly revealed row, with a suffix one
                            // above its index. For example, last visible 4 at touch and 8 at idle
                            // records suffixes 5 through 8.
                            for (int i = mCurrentLastVisibleItem; i < currentLastVisibleItem && i < 11; i++) {
                                MiStatInterface.recordCountEvent(Analytics.Category.INFOFLOW_RECOMMEND, Analytics.Key.VIEW + (i + 1));
                            }
                            // The hint shows on each downward scroll for as long as this
                            // preference is false.
                            if (!PreferencesUtil.getBoolean(mContext, "back_top_hint_recommend", false)) {
                                backTopHint.setVisibility(View.VISIBLE);
                                backTopHint.startAnimation(backTopAnimation);
                            }
                        } else {
                            /**
                             * 向上滑动
                             */
                            if (view.getFirstVisiblePosition() == 0) {
                                MiStatInterface.recordCountEvent(Analytics.Category.NAVIGATION_RECOMMEND, Analytics.Key.VIEW);
                                for (int i = view.getFirstVisiblePosition(); i < mCurrentFirstVisibleItem && i < 11; i++) {
                                    MiStatInterface.recordCountEvent(Analytics.Category.INFOFLOW_RECOMMEND, Analytics.Key.VIEW + (i));
                                }
                            }
                        }

                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        mCurrentLastVisibleItem = view.getLastVisiblePosition();
                        mCurrentFirstVisibleItem = view.getFirstVisiblePosition();
                        break;
                }

            }

            @Override
            public void onScroll() {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Each visible row is taken to be a ViewGroup whose first child may be an AdView.
                // Any such ad is given the list's global visible rectangle for tracking.
                for (int i = 0; i < visibleItemCount; i++) {
                    View itemView = ((ViewGroup) view.getChildAt(i)).getChildAt(0);
                    if (itemView instanceof AdView) {
                        Rect rect = new Rect();
                        view.getGlobalVisibleRect(rect);
                        ((AdView) itemView).track(rect);
                    }
                }
            }
        });

        MiStatInterface.recordCountEvent(Analytics.Category.SEARCH, Analytics.Key.VIEW_RECOMMEND);
        TabActionBar tabActionBar = activity.getTabActionBar();
        // Lets the tab action bar scroll this list back to the top.
        tabActionBar.setViewCanScrollTop(mRecommendListView.getRefreshableView());
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loaders start before the fetches so that the rows SyncService produces are read
        // back. The slide fetch runs in onResume instead, on every return to the tab.
        getLoaderManager().initLoader(INDEX_SLIDE_LOADER_ID, null, this);
        getLoaderManager().initLoader(TAB_LIST_LOADER_ID, null, this);
        getLoaderManager().initLoader(INDEX_RECOMMEND_LOADER_ID, null, this);
        fetchTabList();
        refetchIndexRecommend();
        fetchBannerAd();
        // Registered here and unregistered in onDestroy.
        getActivity().registerReceiver(mConnectivityReceiver, ConnectivityReceiver.getFilter());
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchIndexSlide();
        mRecommendStartViewTime = System.currentTimeMillis();
        MiStatInterface.recordCountEvent(Analytics.Category.RECOMMEND, Analytics.Key.VIEW);
    }

    private void fetchBannerAd() {
        SharedPreferences preferences = PreferencesUtil.getDefaultPreferences(mContext);
        // Ads are on by default. When the preference is off, the ad is marked finished at once, so
        // the banner can still be built from slides alone.
        boolean isChecked = preferences.getBoolean("enable_thread_ad", true);
        if (!isChecked || "default channel".equals("english")) {
            mBannerAdLoadFinished = true;
            return;
        }

        AdManager.getInstance(mContext).fetchAds("tab1-banner", null, null, mAdDataListener, null);
    }

    private void refetchIndexRecommend() {
        // Resets to page 0 and pre-increments, so a refresh always asks for page 1 with refresh
        // set to true.
        mIndexPage = 0;
        Intent mIntent = new Intent(mContext, SyncService.class);
        mIntent.setAction("fetch_index_recommend");
        mIntent.putExtra("page", String.valueOf(++mIndexPage));
        mIntent.putExtra("refresh", true);
        mContext.startService(mIntent);
    }

    private void fetchIndexRecommend() {
        Intent mIntent = new Intent(mContext, SyncService.class);
        mIntent.setAction("fetch_index_recommend");
        // The pre-increment asks for the page after the last one requested, without resetting.
        mIntent.putExtra("page", String.valueOf(++mIndexPage));
        mIntent.putExtra("refresh", false);
        mContext.startService(mIntent);
    }

    private void fetchTabList() {
        Intent mIntent = new Intent(mContext, SyncService.class);
        mIntent.setAction("fetch_tab_list");
        // The same type value filters the tab list loader's query, so only tabs of this type reach
        // the header.
        mIntent.putExtra("tab_list_type", RECOMMEND_TYPE);
        mContext.startService(mIntent);
    }

    private void fetchIndexSlide() {
        Intent mIntent = new Intent(mContext, SyncService.class);
        mIntent.setAction("fetch_index_slide");
        mContext.startService(mIntent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // An unknown id returns null.
        CursorLoader cursorLoader = null;
        switch (id) {
            case INDEX_SLIDE_LOADER_ID:
                cursorLoader = new CursorLoader(mContext, BbsProvider.sIndexSlideUri, null, null, null, null);
                break;
            case TAB_LIST_LOADER_ID:
                cursorLoader = new CursorLoader(mContext, BbsProvider.sTabListUri, null, TabInfo.TYPE + "=?", new String[]{RECOMMEND_TYPE}, null);
                break;
            case INDEX_RECOMMEND_LOADER_ID:
                cursorLoader = new CursorLoader(mContext, BbsProvider.sIndexRecommendUri, null, null, null, null);
                break;
        }
        return cursorLoader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case INDEX_SLIDE_LOADER_ID:
                // An empty slide cursor keeps the old slides and does not mark the images
                // finished, so the banner stays unbuilt until slides arrive.
                if (null == data || data.getCount() == 0) {
                    break;
                }
                // Clearing also drops an inserted ad. onBannerLoadFinished puts it back at index 1
                // while the ad is still valid.
                mIndexSlideInfos.clear();
                while (data.moveToNext()) {
                    IndexSlideInfo indexSlideInfo = new IndexSlideInfo();
                    indexSlideInfo.setImage(data.getString(data.getColumnIndex(IndexSlideInfo.IMAGE)));
                    indexSlideInfo.setUrl(data.getString(data.getColumnIndex(IndexSlideInfo.URL)));
                    mIndexSlideInfos.add(indexSlideInfo);
                }
                mBannerImageLoadFinished = true;
                onBannerLoadFinished();
                break;
            case TAB_LIST_LOADER_ID:
                if (null == data || data.getCount() == 0) {
                    break;
                }
                mHeaderView.getTabAdapter().changeCursor(data);
                mEmptyLayout.setVisibility(View.GONE);
                break;
            case INDEX_RECOMMEND_LOADER_ID:
                // With no rows, the empty layout is shown only when offline; online, the list
                // keeps waiting. A pending pull refresh is not ended on this path.
                if (null == data || data.getCount() == 0) {
                    /**
                     *没网并且没有缓存刷新
                     */
                    if (!NetWorkUtils.isNetworkAvailable(mContext)) {
                        mEmptyLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                mIndexRecommendAdapter.changeCursor(data);
                if (mIsRefresh) {
                    mRecommendListView.refreshComplete();
                }
                mEmptyLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Called from both the ad listener and the slide loader, and only the later of the two builds
     * the banner.
     */
    public void onBannerLoadFinished() {
        if (!mBannerAdLoadFinished || !mBannerImageLoadFinished) {
            return;
        }

        if (mAdInfo != null && mAdInfo.getImage() != null && mAdInfo.getUrl() != null){
            // The ad goes in as the second slide, so three slides plus an ad give four, with the
            // ad after the first. The list is non-empty here because the image flag is set only
            // after a non-empty slide cursor has filled it.
            mIndexSlideInfos.add(1, mAdInfo);
        }

        mHeaderView.initImage(mIndexSlideInfos);
        mHeaderView.initPlay();
        mEmptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the banner auto-play that initPlay started. Time on the tab is recorded in whole
        // seconds, so 12,500 ms gives 12.
        mHeaderView.stopPlay();
        MiStatInterface.recordCalculateEvent(Analytics.Category.RECOMMEND, Analytics.Key.RESIDENCE_TIME, (System.currentTimeMillis() - mRecommendStartViewTime) / 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mConnectivityReceiver);
    }

    @Override
    public void onNetworkConnected() {
        if (mHeaderView != null) {
            // Hides the header's offline hint once the network returns.
            mHeaderView.isNetWorkHintVisible(false);
        }
    }

    @Override
    public void onNetworkDisconnected() {
        // The header hint is shown only when the empty layout is not already visible, so it is not
        // added on top of that full-screen offline view.
        if (mEmptyLayout != null && mHeaderView != null && mEmptyLayout.getVisibility() != View.VISIBLE) {
            mHeaderView.isNetWorkHintVisible(true);
        }
    }
}
