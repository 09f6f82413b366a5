/*
 * Shows a forum tab: a grid of navigation tabs in a list header and, below it, a paged,
 * pull-to-refresh list of recommended forum entries. Requests go to SyncService as intents, and
 * results come back only through two CursorLoaders that query BbsProvider; onLoadFinished pushes
 * each cursor into its adapter. mLastPost and mIsLoadFinished tie the loaders to paging: the last
 * loaded row supplies the position for the next page, and a new page is requested only after a
 * non-empty load. Clicks, scrolls, refreshes and view time are counted with the statistics SDK,
 * and a connectivity receiver toggles a network hint.
 */
package com.miui.miuibbs.fragment;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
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
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.SyncService;
import com.miui.miuibbs.activity.BbsActivity;
import com.miui.miuibbs.constant.Analytics;
import com.miui.miuibbs.provider.BbsProvider;
import com.miui.miuibbs.provider.ForumRecommendInfo;
import com.miui.miuibbs.provider.TabInfo;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.NetWorkUtils;
import com.miui.miuibbs.util.PreferencesUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.utility.ConnectivityReceiver;
import com.miui.miuibbs.widget.AdView;
import com.miui.miuibbs.widget.IRefreshView;
import com.miui.miuibbs.widget.OnScrollEdgeListener;
import com.miui.miuibbs.widget.RefreshListView;
import com.miui.miuibbs.widget.TabActionBar;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

public class ForumFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        ConnectivityReceiver.Listener {
    public static final String FORUM_TYPE = "forum_tab";
    public static final String TAG = ForumFragment.class.getSimpleName();
    /**
     * Loader ids; onCreateLoader and onLoadFinished switch on them, so the two must stay distinct
     * within this fragment's LoaderManager.
     */
    private static final int TAB_LIST_LOADER_ID = 3;
    private static final int FORUM_RECOMMEND_LOADER_ID = 4;
    private Context mContext;
    private GridView mTabListView;
    private TextView mNetWorkHintView;
    private RefreshListView mRecommendListView;
    private TabAdapter mTabAdapter;
    private ForumListAdapter mForumListAdapter;
    /**
     * Paging position for the next fetch: 0 asks for the first page, otherwise it holds the
     * lastpost value of the final row in the latest cursor.
     */
    private long mLastPost;
    /**
     * True only after a non-empty recommend load; it gates onScrollFoot so one page request is in
     * flight at a time, and an empty load leaves it false.
     */
    private boolean mIsLoadFinished;
    /**
     * When set, a non-empty recommend load ends the pull-to-refresh animation.
     */
    private boolean mIsRefresh = true;
    /**
     * Visible range captured when a touch scroll starts, then compared with the range at rest to
     * count which rows came into view.
     */
    private int mCurrentLastVisibleItem;
    private int mCurrentFirstVisibleItem;
    private RelativeLayout mEmptyLayout;
    /**
     * Set in onResume and read in onPause to report time spent on the tab.
     */
    private long mForumStartViewTime = 0;

    private ConnectivityReceiver mConnectivityReceiver = new ConnectivityReceiver(this);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_forum, container, false);
        // Inflated without a parent and then added to the list as a header, so the tab grid
        // scrolls away together with the recommend rows.
        View headView = inflater.inflate(R.layout.fragment_forum_head, null);
        this.mContext = getActivity();
        mTabListView = (GridView) headView.findViewById(R.id.tab_list);
        mTabAdapter = new TabAdapter(mContext);
        mTabListView.setAdapter(mTabAdapter);
        mTabListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tab click logs its position, e.g. "click_2" for the third tab, then opens the
                // URL read from that cursor row.
                if (parent.getAdapter().getItem(position) != null) {
                    MiStatInterface.recordCountEvent(Analytics.Category.NAVIGATION_FORUM,
                            Analytics.Key.CLICK + "_" + position);
                    TabInfo tabInfo = new TabInfo((Cursor) parent.getAdapter().getItem(position));
                    ActionUtil.viewUrl(mContext, tabInfo.getUrl());
                }
            }
        });
        mRecommendListView = (RefreshListView) root.findViewById(R.id.recommend_list);
        mNetWorkHintView = (TextView) headView.findViewById(R.id.network_hint);
        mEmptyLayout = (RelativeLayout) root.findViewById(R.id.list_empty);
        mEmptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty placeholder restarts both loads from the first page, the same
                // as a pull-to-refresh.
                mIsRefresh = true;
                fetchTabList();
                refetchForumRecommend();
            }
        });
        mForumListAdapter = new ForumListAdapter(mContext);
        mRecommendListView.getRefreshableView().setAdapter(mForumListAdapter);
        mRecommendListView.getRefreshableView().addHeaderView(headView);
        mRecommendListView.setDividerHeight(0);
        mRecommendListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header was added without data, so its position yields null here and is
                // ignored; since the header takes position 0, the cap below 11 counts clicks on
                // the first ten recommend rows.
                if (parent.getAdapter().getItem(position) != null) {
                    if (position < 11) {
                        MiStatInterface.recordCountEvent(Analytics.Category.INFOFLOW_FORUM,
                                Analytics.Key.CLICK + "_" + position);
                    }
                    ForumRecommendInfo info = new ForumRecommendInfo((Cursor)parent.getAdapter().getItem(position));
                    ActionUtil.viewUrl(mContext, info.getUrl());
                }
            }
        });
        final BbsActivity activity = (BbsActivity) getActivity();
        final View hint = activity.getBackTopHint();
        // The hint view and its animation are fetched once and reused by every idle scroll event
        // below.
        final Animation animation = UiUtil.getBackTopHintAnimation(activity, hint, "back_top_hint_forum");
        mRecommendListView.setScrollListenerForStatus(new RefreshListView.OnScrollListenerForStatus() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {

                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        int scrolled = view.getLastVisiblePosition();

                        // Scrolled down: each newly revealed position i, from the old last visible
                        // up to the new one, is logged as view(i+1) while i is below 11; e.g. last
                        // visible going from 4 to 7 logs view5, view6 and view7.
                        if (scrolled > mCurrentLastVisibleItem) {
                            MiStatInterface.recordCountEvent(Analytics.Category.FORUM, Analytics.Key.ROLL);
                            for (int i = mCurrentLastVisibleItem; i < scrolled; i++) {
                                if (i < 11) {
                                    MiStatInterface.recordCountEvent(Analytics.Category.INFOFLOW_FORUM,
                                            Analytics.Key.VIEW + (i + 1));
                                }
                            }
                            // The back-to-top hint appears after a downward scroll unless the
                            // back_top_hint_forum preference is already true.
                            if (!PreferencesUtil.getBoolean(mContext, "back_top_hint_forum", false)) {
                                hint.setVisibility(View.VISIBLE);
                                hint.startAnimation(animation);
                            }
                        } else if (view.getFirstVisiblePosition() == 0) {
                            // Back at the top: the header grid counts as viewed, and positions
                            // from the new last visible up to the old first visible are logged as
                            // view(i); e.g. first visible 10 before and last visible 6 now logs
                            // view6 to view9, while nothing is logged per row if the new last is
                            // not below the old first.
                            MiStatInterface.recordCountEvent(Analytics.Category.NAVIGATION_FORUM, Analytics.Key.VIEW);
                            for (int i = scrolled; i < mCurrentFirstVisibleItem; i++) {
                                if (i < 11) {
                                    MiStatInterface.recordCountEvent(Analytics.Category.INFOFLOW_FORUM,
                                            Analytics.Key.VIEW + i);
                                }
                            }
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        // The snapshot is taken only when the finger starts scrolling; a fling
                        // falls to default and keeps that snapshot until the list comes to rest.
                        mCurrentLastVisibleItem = view.getLastVisiblePosition();
                        mCurrentFirstVisibleItem = view.getFirstVisiblePosition();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll() {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                for (int i = 0; i < visibleItemCount; i++) {
                    // Each row is taken to be a ViewGroup whose first child is its content view,
                    // which is how an ad row is recognised.
                    View v = ((ViewGroup)view.getChildAt(i)).getChildAt(0);
                    // Ad rows report visibility only while the enable_thread_ad preference is
                    // true, which is its default; the rect passed is the whole list's on-screen
                    // area, not the row's own.
                    if (v instanceof AdView
                            && PreferencesUtil.getDefaultPreferences(mContext).getBoolean(
                            "enable_thread_ad", true) && !"default channel".equals(
                            "english")) {
                        Rect visibleRect = new Rect();
                        view.getGlobalVisibleRect(visibleRect);
                        ((AdView)v).track(visibleRect);
                    }
                }
            }
        });
        mRecommendListView.setRefreshable(true);
        mRecommendListView.setRefreshListener(new IRefreshView.OnRefreshListener() {
            @Override
            public void doRefreshInBackground() {
                MiStatInterface.recordCountEvent(Analytics.Category.FORUM, Analytics.Key.REFRESH);
                mIsRefresh = true;
                fetchTabList();
                refetchForumRecommend();
            }
        });

        mRecommendListView.setOnScollEdgeListener(new OnScrollEdgeListener() {
            @Override
            public void onScrollHead() {
            }

            @Override
            public void onScrollFoot() {
                // The flag is cleared before asking, and only the next non-empty load sets it
                // again, so repeated foot scrolls cannot stack page requests.
                if (mIsLoadFinished) {
                    mIsLoadFinished = false;
                    fetchForumRecommend();
                }
            }
        });
        TabActionBar actionBar = activity.getTabActionBar();
        actionBar.setAnotherViewCanScrollTop(mRecommendListView.getRefreshableView());
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both loaders start here and deliver whatever BbsProvider already holds; the receiver
        // registered below is paired with the unregister in onDestroy.
        getLoaderManager().initLoader(TAB_LIST_LOADER_ID, null, this);
        getLoaderManager().initLoader(FORUM_RECOMMEND_LOADER_ID, null, this);
        fetchTabList();
        refetchForumRecommend();
        getActivity().registerReceiver(mConnectivityReceiver, ConnectivityReceiver.getFilter());
    }

    @Override
    public void onResume() {
        super.onResume();
        mForumStartViewTime = System.currentTimeMillis();
        MiStatInterface.recordCountEvent(Analytics.Category.FORUM, Analytics.Key.VIEW);
    }

    /**
     * Starts paging over: last_post 0 with refresh true asks SyncService for the first page.
     */
    private void refetchForumRecommend() {
        mIsLoadFinished = false;
        mLastPost = 0;

        Intent syncIntent = new Intent(mContext, SyncService.class);
        syncIntent.setAction("fetch_forum_recommend");
        syncIntent.putExtra("last_post", mLastPost);
        syncIntent.putExtra("refresh", true);
        mContext.startService(syncIntent);
    }

    /**
     * Requests the page after mLastPost with refresh false; the result arrives only through the
     * recommend loader.
     */
    private void fetchForumRecommend() {
        mIsLoadFinished = false;
        Intent syncIntent = new Intent(mContext, SyncService.class);
        syncIntent.setAction("fetch_forum_recommend");
        syncIntent.putExtra("last_post", mLastPost);
        syncIntent.putExtra("refresh", false);
        mContext.startService(syncIntent);
    }

    /**
     * Asks for tabs of type forum_tab, the same value the tab loader filters on.
     */
    private void fetchTabList() {
        Intent syncIntent = new Intent(mContext, SyncService.class);
        syncIntent.setAction("fetch_tab_list");
        syncIntent.putExtra("tab_list_type", FORUM_TYPE);
        mContext.startService(syncIntent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case TAB_LIST_LOADER_ID:
                loader = new CursorLoader(mContext, BbsProvider.sTabListUri, null,
                        TabInfo.TYPE + "=?", new String[]{FORUM_TYPE}, null);
                break;
            case FORUM_RECOMMEND_LOADER_ID:
                loader = new CursorLoader(mContext, BbsProvider.sForumRecommendUri,
                        null,
                        null,
                        null,
                        null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case TAB_LIST_LOADER_ID:
                // An empty tab cursor leaves the old adapter cursor and the empty layout as they
                // are.
                if (data != null && data.getCount() != 0) {
                    mTabAdapter.changeCursor(data);
                    mEmptyLayout.setVisibility(View.GONE);
                }
                break;
            case FORUM_RECOMMEND_LOADER_ID:
                if (data != null && data.getCount() != 0) {
                    mForumListAdapter.changeCursor(data);
                    // The last row's lastpost becomes the paging position; e.g. if the last row
                    // holds lastpost 1500, the next fetchForumRecommend sends last_post 1500.
                    if (data.moveToLast()) {
                        ForumRecommendInfo forumRecommendInfo = new ForumRecommendInfo(data);
                        mLastPost = forumRecommendInfo.getLastpost();
                    }
                    if (mIsRefresh) {
                        mRecommendListView.refreshComplete();
                    }
                    mIsLoadFinished = true;
                    mEmptyLayout.setVisibility(View.GONE);
                } else {
                    // With no rows, the placeholder appears only when the network is down;
                    // otherwise the list stays as it is and mIsLoadFinished stays false.
                    if (!NetWorkUtils.isNetworkAvailable(mContext)) {
                        mEmptyLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Elapsed milliseconds are divided as longs, so 95,400 ms is reported as 95 seconds.
        MiStatInterface.recordCalculateEvent(Analytics.Category.FORUM, Analytics.Key.TIME,
                (System.currentTimeMillis() - mForumStartViewTime) / 1000); //duration in secs
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mConnectivityReceiver);
    }

    @Override
    public void onNetworkConnected() {
        if (mNetWorkHintView != null) {
            mNetWorkHintView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNetworkDisconnected() {
        // The network hint is shown only while the empty placeholder is hidden, so this path never
        // shows both at once.
        if (mEmptyLayout != null && mNetWorkHintView != null
                && mEmptyLayout.getVisibility() == View.GONE) {
            mNetWorkHintView.setVisibility(View.VISIBLE);
        }
    }
}
