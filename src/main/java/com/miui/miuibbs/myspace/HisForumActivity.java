/*
 * Shows a user's forums, posts and liked forums as three swipeable pages, each a pull-to-refresh
 * list. The lists are never filled directly: each one is bound through a CursorLoader to a content
 * provider URI, and data is requested by starting SyncService with an action, a page number, a
 * refresh flag and the uid. The adapters receive new cursors from the loaders. Each list keeps its
 * own page counter: pull-to-refresh resets it and asks for page 1, and scrolling to the list's
 * foot asks for the next page. Loaders start in onResume once Util.ensureLogin passes, or after a
 * successful login result.
 */
package com.miui.miuibbs.myspace;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.miui.miuibbs.QuadruplePagerAdapter;
import com.miui.miuibbs.R;
import com.miui.miuibbs.SyncService;
import com.miui.miuibbs.activity.SwipeBaseActivity;
import com.miui.miuibbs.provider.BbsProvider;
import com.miui.miuibbs.provider.ForumInfo;
import com.miui.miuibbs.provider.PostInfo;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.utility.IntentExtra;
import com.miui.miuibbs.utility.Util;
import com.miui.miuibbs.widget.ForumInfoAdapter;
import com.miui.miuibbs.widget.IRefreshView;
import com.miui.miuibbs.widget.OnScrollEdgeListener;
import com.miui.miuibbs.widget.PagerIndicatorView;
import com.miui.miuibbs.widget.PostInfoAdapter;
import com.miui.miuibbs.widget.RefreshListView;

public class HisForumActivity extends SwipeBaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    /**
     * Last page number requested for each list; 0 means nothing has been requested yet. A refresh
     * leaves the counter at 1, and each foot scroll adds one before sending, so a refresh followed
     * by two foot scrolls sends "1", "2", "3".
     */
    private int forumPage = 0;
    private int postPage = 0;
    private int likePage = 0;
    private ViewPager mViewPager;
    private QuadruplePagerAdapter mPagerAdapter;
    private PagerIndicatorView mTitles;

    /**
     * Each value is used both as a loader id and as the "typeid" extra sent to SyncService, and
     * onCreateLoader and onLoadFinished switch on them.
     */
    public static final int MY_FORUM = 0;
    public static final int MY_POST = 1;
    public static final int MY_LIKE = 2;
    private RefreshListView mForumList;
    private RefreshListView mPostList;
    private RefreshListView mLikeList;

    private CursorLoader mForumLoader;
    private CursorLoader mPostLoader;
    private CursorLoader mLikeLoader;

    private PostInfoAdapter mPostAdapter;
    private ForumInfoAdapter mForumAdapter;
    private ForumInfoAdapter mLikeAdapter;
    /**
     * Read again from the intent on each resume. The refresh and scroll listeners read the field
     * when they fire, so they use the current value.
     */
    private String mUid;

    @Override
    public String getTag() {
        return "MyForumActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_his_forum);
        setTitle(R.string.title_activity_his_forum);
        // The "page" extra chooses the starting tab, which defaults to 0 (the forum list).
        initViewPage(getIntent().getIntExtra("page", 0));
        initPageListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume re-reads the uid and asks for page 1 of all three lists again. If login is
        // not confirmed here, onActivityResult starts the loaders when the login result arrives.
        if (Util.ensureLogin(this)) {
            mUid = getIntent().getStringExtra("uid");
            initLoader(mUid);
        }
    }

    /**
     * Tapping a title scrolls the pager, and a page change marks the matching title as selected.
     * These two listeners keep the indicator and the pager in step, and the starting index is
     * applied to both.
     */
    private void initViewPage(int index) {
        mTitles = (PagerIndicatorView) findViewById(android.R.id.title);
        mTitles.setTitles(getResources().getStringArray(R.array.his_page_labels));
        mTitles.setListener(new PagerIndicatorView.OnItemSelectListener() {
            @Override
            public void onSelected(View v, int pos) {
                mViewPager.setCurrentItem(pos, true);
            }
        });
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setOnPageChangeListener(viewPagerChangeListener);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mPagerAdapter = new QuadruplePagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        mTitles.setSelectItem(index);
        mViewPager.setCurrentItem(index);
    }

    private ViewPager.OnPageChangeListener viewPagerChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mTitles.setSelectItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void initPageListView() {
        // All three pages share the refresh_listview id, so each list is looked up inside its own
        // page container.
        mForumList = (RefreshListView) findViewById(R.id.page_one).findViewById(R.id.refresh_listview);
        mPostList = (RefreshListView) findViewById(R.id.page_two).findViewById(R.id.refresh_listview);
        mLikeList = (RefreshListView) findViewById(R.id.page_three).findViewById(R.id.refresh_listview);
        mPostList.getRefreshableView().addFooterView(View.inflate(this, R.layout.list_foot_view, null));
        mLikeList.getRefreshableView().addFooterView(View.inflate(this, R.layout.list_foot_view, null));
        mForumList.getRefreshableView().addFooterView(View.inflate(this, R.layout.list_foot_view, null));

        mForumAdapter = new ForumInfoAdapter(this);
        mForumList.getRefreshableView().setAdapter(mForumAdapter);
        mForumList.setDividerHeightRes(R.dimen.space_layout_divider_height);
        // The forum and liked lists share this activity's onItemClick, which reads rows as
        // ForumInfo. The post list gets its own listener because its rows are read as PostInfo.
        mForumList.getRefreshableView().setOnItemClickListener(this);
        mForumList.setRefreshable(true);
        mForumList.setRefreshListener(new IRefreshView.OnRefreshListener() {
            @Override
            public void doRefreshInBackground() {
                refetchForumInfo(MY_FORUM, mUid);
            }
        });
        mForumList.setOnScollEdgeListener(new OnScrollEdgeListener() {
            @Override
            public void onScrollHead() {
            }

            @Override
            public void onScrollFoot() {
                fetchForumInfo(MY_FORUM, mUid);
            }
        });

        mPostAdapter = new PostInfoAdapter(this);
        mPostList.getRefreshableView().setAdapter(mPostAdapter);
        mPostList.setDividerHeightRes(R.dimen.space_layout_divider_height);
        mPostList.setRefreshable(true);
        mPostList.setRefreshListener(new IRefreshView.OnRefreshListener() {
            @Override
            public void doRefreshInBackground() {
                refetchPost(mUid);
            }
        });
        mPostList.setOnScollEdgeListener(new OnScrollEdgeListener() {
            @Override
            public void onScrollHead() {
            }

            @Override
            public void onScrollFoot() {
                fetchPost(mUid);
            }
        });
        mPostList.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking the footer added above makes the ListView's wrapping adapter return
                // null for that position, so this check ignores such clicks.
                if (parent.getAdapter().getItem(position) != null) {
                    PostInfo postInfo = new PostInfo((Cursor) parent.getAdapter().getItem(position));
                    ActionUtil.viewUrl(HisForumActivity.this, postInfo.getThreadInfo().getUrl());
                }
            }
        });

        mLikeAdapter = new ForumInfoAdapter(this);
        mLikeList.getRefreshableView().setAdapter(mLikeAdapter);
        mLikeList.setDividerHeightRes(R.dimen.space_layout_divider_height);
        mLikeList.getRefreshableView().setOnItemClickListener(this);
        mLikeList.setRefreshable(true);
        mLikeList.setRefreshListener(new IRefreshView.OnRefreshListener() {
            @Override
            public void doRefreshInBackground() {
                refetchForumInfo(MY_LIKE, mUid);
            }
        });
        mLikeList.setOnScollEdgeListener(new OnScrollEdgeListener() {
            @Override
            public void onScrollHead() {
            }

            @Override
            public void onScrollFoot() {
                fetchForumInfo(MY_LIKE, mUid);
            }
        });
    }

    /**
     * LoaderManager.initLoader reuses a loader that already exists for an id, so later resumes do
     * not create new loaders. Only the page-1 requests are sent again. The casts hold because
     * onCreateLoader builds only CursorLoaders.
     */
    private void initLoader(String uid) {
        mForumLoader = (CursorLoader) getLoaderManager().initLoader(MY_FORUM, null, this);
        refetchForumInfo(MY_FORUM, uid);
        mPostLoader = (CursorLoader) getLoaderManager().initLoader(MY_POST, null, this);
        refetchPost(uid);
        mLikeLoader = (CursorLoader) getLoaderManager().initLoader(MY_LIKE, null, this);
        refetchForumInfo(MY_LIKE, uid);
    }

    // Restarts paging of the given list from the first page
    private void refetchForumInfo(int type, String uid) {
        // The refresh flag is true here and false in fetchForumInfo. The counter is reset and then
        // pre-incremented, so "1" is sent and the counter is left at 1.
        Intent intent = new Intent(this, SyncService.class);
        intent.setAction("fetch_my_forum");
        intent.putExtra("typeid", type);
        intent.putExtra("refresh", true);
        intent.putExtra("uid", uid);
        // Only MY_FORUM and MY_LIKE add a "page" extra; for any other type the intent has none.
        switch (type) {
            case MY_FORUM:
                forumPage = 0;
                intent.putExtra("page", String.valueOf(++forumPage));
                break;
            case MY_LIKE:
                likePage = 0;
                intent.putExtra("page", String.valueOf(++likePage));
                break;
        }
        startService(intent);
    }

    /**
     * Pre-increment moves the counter forward before the request goes out, for example from 1 to
     * 2, and the page is sent as a String.
     */
    private void fetchForumInfo(int type, String uid) {
        Intent intent = new Intent(this, SyncService.class);
        intent.setAction("fetch_my_forum");
        intent.putExtra("typeid", type);
        intent.putExtra("refresh", false);
        intent.putExtra("uid", uid);
        switch (type) {
            case MY_FORUM:
                intent.putExtra("page", String.valueOf(++forumPage));
                break;
            case MY_LIKE:
                intent.putExtra("page", String.valueOf(++likePage));
                break;
        }
        startService(intent);
    }

    /**
     * Same reset-then-send pattern as refetchForumInfo, but with the post action and no "typeid"
     * extra.
     */
    private void refetchPost(String uid) {
        postPage = 0;
        Intent intent = new Intent(this, SyncService.class);
        intent.setAction("fetch_my_post");
        intent.putExtra("page", String.valueOf(++postPage));
        intent.putExtra("refresh", true);
        intent.putExtra("uid", uid);
        startService(intent);
    }

    /**
     * The counter advances on every foot scroll whatever the outcome of the previous request.
     */
    private void fetchPost(String uid) {
        Intent intent = new Intent(this, SyncService.class);
        intent.setAction("fetch_my_post");
        intent.putExtra("page", String.valueOf(++postPage));
        intent.putExtra("refresh", false);
        intent.putExtra("uid", uid);
        startService(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful login starts the loaders and the first fetches. A cancelled or failed login
        // closes the screen.
        switch (requestCode) {
            case IntentExtra.REQUEST_LOGIN:
                if (resultCode == RESULT_OK) {
                    initLoader(mUid);
                } else {
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case MY_FORUM:
                loader = new CursorLoader(this, BbsProvider.sMyForumUri, null, null, null, null);
                break;
            case MY_POST:
                loader = new CursorLoader(this, BbsProvider.sMyPostUri, null, null, null, null);
                break;
            case MY_LIKE:
                loader = new CursorLoader(this, BbsProvider.sMyLikeUri, null, null, null, null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Routes each finished cursor to the adapter of the list whose loader id matches.
        switch (loader.getId()) {
            case MY_FORUM:
                mForumAdapter.changeCursor(data);
                break;
            case MY_POST:
                mPostAdapter.changeCursor(data);
                break;
            case MY_LIKE:
                mLikeAdapter.changeCursor(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getAdapter().getItem(position) != null) {
            ForumInfo forumInfo = new ForumInfo((Cursor) parent.getAdapter().getItem(position));
            ActionUtil.viewUrl(this, forumInfo.getUrl());
        }
    }
}
