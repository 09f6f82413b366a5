/*
 * Presents four tabbed lists of the user's own content (forums, posts, likes, favorites) in a
 * ViewPager with a synced title strip. The activity never reads the network itself. It starts
 * SyncService with "fetch_my_forum" or "fetch_my_post" intents carrying a page number, and four
 * CursorLoaders on provider URIs feed the rows to the list adapters. Pull-to-refresh resets a
 * list's page counter and requests page 1 with refresh=true; reaching the list foot requests the
 * next page with refresh=false. Loaders and first fetches start only once login is confirmed,
 * either in onCreate or after a successful login result. Tapping a row opens its URL.
 */
package com.miui.miuibbs.myspace;

import android.app.Activity;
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
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.IntentExtra;
import com.miui.miuibbs.utility.Util;
import com.miui.miuibbs.widget.ForumInfoAdapter;
import com.miui.miuibbs.widget.IRefreshView;
import com.miui.miuibbs.widget.OnScrollEdgeListener;
import com.miui.miuibbs.widget.PagerIndicatorView;
import com.miui.miuibbs.widget.PostInfoAdapter;
import com.miui.miuibbs.widget.RefreshListView;

public class MyForumActivity extends SwipeBaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    /**
     * These constants serve as loader ids and as the "typeid" extra sent to SyncService.
     */
    public static final int MY_FORUM = 0;
    public static final int MY_POST = 1;
    public static final int MY_LIKE = 2; 
    public static final int MY_FAVORITE = 3;
    
    /**
     * Last page requested per list; 0 means none yet. A refresh sets the counter to 1, and each
     * foot scroll pre-increments it. For example, refresh then two foot scrolls request "1", "2",
     * "3".
     */
    private int forumPage = 0;
    private int postPage = 0;
    private int likePage = 0;
    private int favoritePage = 0;
    
    private CursorLoader mForumLoader;
    private CursorLoader mPostLoader;
    private CursorLoader mLikeLoader;
    private CursorLoader mFavoriteLoader;
    
    private ForumInfoAdapter mForumAdapter;
    private ForumInfoAdapter mLikeAdapter;
    private ForumInfoAdapter mFavoriteAdapter;
    private PostInfoAdapter mPostAdapter;
    
    private RefreshListView mPostList;
    private RefreshListView mLikeList;
    private RefreshListView mForumList;
    private RefreshListView mFavoriteList;
    private QuadruplePagerAdapter mPagerAdapter;
    
    private PagerIndicatorView mTitles;
    private ViewPager mViewPager;
    
    @Override
    public String getTag() {
        return "MyForumActivity";
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_forum);
        setTitle(R.string.title_fragment_my_topic);
        // The "page" extra picks the initial tab, defaulting to 0.
        initViewPage(getIntent().getIntExtra("page", 0));
        initPageListView();
        
        // A VIEW intent with data overrides that tab with the page parsed from the URI.
        // Integer.parseInt requires that value to be a decimal integer string.
        if (getIntent() != null && Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
            mViewPager.setCurrentItem(Integer.parseInt(UriUtil.parsePageFromUri(getIntent().getData())));
        }
        
        // When this returns false, the loaders start only from onActivityResult for REQUEST_LOGIN.
        if (Util.ensureLogin(this)) {
            initLoader();
        }
    }

    /**
     * Keeps titles and pager in step both ways: tapping a title scrolls the pager with animation,
     * and onPageSelected moves the title selection.
     */
    private void initViewPage(int page) {
        mTitles = (PagerIndicatorView) findViewById(android.R.id.title);
        mTitles.setTitles(getResources().getStringArray(R.array.my_page_labels));
        mTitles.setListener(new PagerIndicatorView.OnItemSelectListener() {
            @Override
            public void onSelected(View view, int position) {
                mViewPager.setCurrentItem(position, true);
            }
        });
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setOnPageChangeListener(viewPagerChangeListener);
        mViewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        mPagerAdapter = new QuadruplePagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        mTitles.setSelectItem(page);
        mViewPager.setCurrentItem(page);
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
        // Each page container holds its own refresh_listview, so the lookup is scoped to the
        // container to get the right one.
        mForumList = (RefreshListView) findViewById(R.id.page_one).findViewById(R.id.refresh_listview);
        mPostList = (RefreshListView) findViewById(R.id.page_two).findViewById(R.id.refresh_listview);
        mLikeList = (RefreshListView) findViewById(R.id.page_three).findViewById(R.id.refresh_listview);
        mFavoriteList = (RefreshListView) findViewById(R.id.page_four).findViewById(R.id.refresh_listview);
        
        // Footers are added before any adapter is set, which ListView required before API 19.
        // Views added this way carry null data, so a footer's getItem returns null.
        mPostList.getRefreshableView().addFooterView(View.inflate(this, R.layout.list_foot_view, null));
        mFavoriteList.getRefreshableView().addFooterView(View.inflate(this, R.layout.list_foot_view, null));
        mLikeList.getRefreshableView().addFooterView(View.inflate(this, R.layout.list_foot_view, null));
        mForumList.getRefreshableView().addFooterView(View.inflate(this, R.layout.list_foot_view, null));
        
        mForumAdapter = new ForumInfoAdapter(this);
        mForumList.getRefreshableView().setAdapter(mForumAdapter);
        mForumList.setDividerHeightRes(R.dimen.space_layout_divider_height);
        // Forum, like and favorite rows all go to the activity's onItemClick, which reads them as
        // ForumInfo. The post list gets its own handler because its rows are PostInfo.
        mForumList.getRefreshableView().setOnItemClickListener(this);
        mForumList.setRefreshable(true);
        mForumList.setRefreshListener(new IRefreshView.OnRefreshListener() {
            @Override
            public void doRefreshInBackground() {
                refetchForumInfo(MY_FORUM);
            }
        });
        mForumList.setOnScollEdgeListener(new OnScrollEdgeListener() {
            @Override
            public void onScrollHead() {
                
            }
            
            @Override
            public void onScrollFoot() {
                fetchForumInfo(MY_FORUM);
            }
        });
        
        mPostAdapter = new PostInfoAdapter(this);
        mPostList.getRefreshableView().setAdapter(mPostAdapter);
        mPostList.setDividerHeightRes(R.dimen.space_layout_divider_height);
        mPostList.setRefreshable(true);
        mPostList.setRefreshListener(new IRefreshView.OnRefreshListener() {
            @Override
            public void doRefreshInBackground() {
                refetchPost();
            }
        });
        mPostList.setOnScollEdgeListener(new OnScrollEdgeListener() {
            @Override
            public void onScrollHead() {
                
            }
            
            @Override
            public void onScrollFoot() {
                fetchPost();
            }
        });
        
        // The null check skips the footer, whose item is null, before building a PostInfo from the
        // cursor row.
        mPostList.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getAdapter().getItem(position) != null) {
                    PostInfo postInfo = new PostInfo((Cursor)parent.getAdapter().getItem(position));
                    ActionUtil.viewUrl(MyForumActivity.this, postInfo.getThreadInfo().getUrl());             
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
                refetchForumInfo(MY_LIKE);
            }
        });
        mLikeList.setOnScollEdgeListener(new OnScrollEdgeListener() {
            @Override
            public void onScrollHead() {
                
            }
            
            @Override
            public void onScrollFoot() {
                fetchForumInfo(MY_LIKE);
            }
        });

        mFavoriteAdapter = new ForumInfoAdapter(this);
        mFavoriteList.getRefreshableView().setAdapter(mFavoriteAdapter);
        mFavoriteList.setDividerHeightRes(R.dimen.space_layout_divider_height);
        mFavoriteList.getRefreshableView().setOnItemClickListener(this);
        mFavoriteList.setRefreshable(true);
        mFavoriteList.setRefreshListener(new IRefreshView.OnRefreshListener() {
            @Override
            public void doRefreshInBackground() {
                refetchForumInfo(MY_FAVORITE);
            }
        });
        mFavoriteList.setOnScollEdgeListener(new OnScrollEdgeListener() {
            @Override
            public void onScrollHead() {
                
            }
            
            @Override
            public void onScrollFoot() {
                fetchForumInfo(MY_FAVORITE);
            }
        });
        
    }
    
    /**
     * Registers each list's loader and then requests page 1 for that list. This runs from onCreate
     * when already logged in, or after a successful login.
     */
    private void initLoader() {
        mForumLoader = (CursorLoader) getLoaderManager().initLoader(MY_FORUM, null, this);
        refetchForumInfo(MY_FORUM);
        
        mPostLoader = (CursorLoader) getLoaderManager().initLoader(MY_POST, null, this);
        refetchPost();
        
        mLikeLoader = (CursorLoader) getLoaderManager().initLoader(MY_LIKE, null, this);
        refetchForumInfo(MY_LIKE);
        
        mFavoriteLoader = (CursorLoader) getLoaderManager().initLoader(MY_FAVORITE, null, this);
        refetchForumInfo(MY_FAVORITE);
    }
    
    /**
     * Resets the type's counter and requests page "1" with refresh=true. Only MY_FORUM, MY_LIKE
     * and MY_FAVORITE set a page extra here.
     */
    private void refetchForumInfo(int type) {
        Intent i = new Intent(this, SyncService.class);
        i.setAction("fetch_my_forum");
        i.putExtra("typeid", type);
        i.putExtra("refresh", true);
        switch (type) {
        case MY_FORUM:
            forumPage = 0;
            i.putExtra("page", String.valueOf(++forumPage));
            break;
        case MY_LIKE:
            likePage = 0;
            i.putExtra("page", String.valueOf(++likePage));
            break;
        case MY_FAVORITE:
            favoritePage = 0;
            i.putExtra("page", String.valueOf(++favoritePage));
            break;
        }
        startService(i);
    }
    
    /**
     * Pre-increments the type's counter, so the next page after the last one requested is sent
     * with refresh=false.
     */
    private void fetchForumInfo(int type) {
        Intent i = new Intent(this, SyncService.class);
        i.setAction("fetch_my_forum");
        i.putExtra("typeid", type);
        i.putExtra("refresh", false);
        switch (type) {
        case MY_FORUM:
            i.putExtra("page", String.valueOf(++forumPage));
            break;
        case MY_LIKE:
            i.putExtra("page", String.valueOf(++likePage));
            break;
        case MY_FAVORITE:
            i.putExtra("page", String.valueOf(++favoritePage));
            break;
        }
        startService(i);
    }
    
    /**
     * Posts use their own action and carry no "typeid". The counter resets so the request is for
     * page "1".
     */
    private void refetchPost() {
        postPage = 0;
        Intent i = new Intent(this, SyncService.class);
        i.setAction("fetch_my_post");
        i.putExtra("page", String.valueOf(++postPage));
        i.putExtra("refresh", true);
        startService(i);
    }
    
    /**
     * Requests the next post page with refresh=false, pre-incrementing postPage the same way as
     * fetchForumInfo.
     */
    private void fetchPost() {
        Intent i = new Intent(this, SyncService.class);
        i.setAction("fetch_my_post");
        i.putExtra("page", String.valueOf(++postPage));
        i.putExtra("refresh", false);
        startService(i);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        switch (requestCode) {
        // A successful login starts the loaders deferred in onCreate; any other result closes the
        // screen.
        case IntentExtra.REQUEST_LOGIN:
            if (resultCode == Activity.RESULT_OK) {
                initLoader();
            } else {
                finish();
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Each id maps to its provider URI with no projection, selection or sort order; any other
        // id yields null.
        CursorLoader cursorLoader = null;
        
        switch (id) {
        case MY_FORUM:
            cursorLoader = new CursorLoader(this, BbsProvider.sMyForumUri, null, null, null, null);
            break;
        case MY_POST:
            cursorLoader = new CursorLoader(this, BbsProvider.sMyPostUri, null, null, null, null);
            break;
        case MY_LIKE:
            cursorLoader = new CursorLoader(this, BbsProvider.sMyLikeUri, null, null, null, null);
            break;
        case MY_FAVORITE:
            cursorLoader = new CursorLoader(this, BbsProvider.sMyFavoriteUri, null, null, null, null);
            break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Routes the delivered cursor to the adapter of the list whose loader id matches. The sync
        // service writes rows into the provider, and the loaders carry them to the lists.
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
        case MY_FAVORITE:
            mFavoriteAdapter.changeCursor(data);
            break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The null check skips the footer before building a ForumInfo from the cursor row.
        if (parent.getAdapter().getItem(position) != null) {
            ForumInfo forumInfo = new ForumInfo((Cursor)parent.getAdapter().getItem(position));
            ActionUtil.viewUrl(this, forumInfo.getUrl());             
        }
    }
}
