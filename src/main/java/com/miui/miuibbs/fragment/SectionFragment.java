/*
 * Shows one forum section as a pull-to-refresh list of recommended posts. The list sits under a
 * header with the forum's icon, name, today's post count and a collapsible list of sticky posts.
 * The query parameters of the URL given to newInstance become mParams, which every request reuses
 * with a changing "page" value. Pull-to-refresh, a tap on the empty view and reaching the list
 * foot each rebuild the request URL and start a remote load on the one SectionLoader, and
 * onLoadFinished either replaces the list or appends to it depending on isRefresh. Placeholder
 * items of ad type "forum" go into the list every six positions, and mAdIndex carries the last
 * such position from one page to the next.
 */
package com.miui.miuibbs.fragment;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.ForumViewActivity;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.ForumFilterActivity;
import com.miui.miuibbs.activity.LoginActivity;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.constant.Analytics;
import com.miui.miuibbs.provider.ForumHeaderInfo;
import com.miui.miuibbs.provider.ForumNode;
import com.miui.miuibbs.provider.ForumRecommendInfo;
import com.miui.miuibbs.provider.ForumStickyInfo;
import com.miui.miuibbs.provider.SectionInfo;
import com.miui.miuibbs.provider.utility.SectionLoader;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.util.NetWorkUtils;
import com.miui.miuibbs.util.PreferencesUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.IntentExtra;
import com.miui.miuibbs.widget.DropMenu;
import com.miui.miuibbs.widget.IRefreshView;
import com.miui.miuibbs.widget.ListViewForScrollView;
import com.miui.miuibbs.widget.OnScrollEdgeListener;
import com.miui.miuibbs.widget.RefreshListView;
import com.miui.miuibbs.widget.TitleActionBar;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Acts as the callbacks for its single loader and as the click listener for the compose button.
 * onCreateView must run before onActivityCreated, because it builds the loader that onCreateLoader
 * hands back.
 */
public class SectionFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object>,
        View.OnClickListener {
    /**
     * The only loader id used; onCreateLoader and onLoadFinished both switch on it.
     */
    private static final int SECTION_LOADER_ID = 1;
    /**
     * Request code for the filter screen. It is started through the host activity, so the result
     * goes to the activity's onActivityResult and not to this fragment.
     */
    public static final int REQUEST_GET_FILTER = 1;
    private static final String FORUM_URL = "url";
    /**
     * Column count of the sub-forum drop menu grid, used both to pad the item list and to pick
     * left or right cell backgrounds.
     */
    private static final int MAX_COLUMN_NUMBER = 3;
    /**
     * Bundle key under which mNeedReload is saved and restored.
     */
    private static final String NEED_RELOAD = "needReload";

    private TitleActionBar mActionBar;
    private Context mContext;

    /**
     * mPage is the 1-based page last requested; it is pre-incremented before each request and
     * stepped back when an appended page comes back empty. The two position fields hold the
     * visible range captured when a touch scroll starts, for comparison once scrolling stops.
     */
    private int mPage,mCurrentLastVisibleItem,mCurrentFirstVisibleItem;
    private Uri mUrl;
    /**
     * Taken from the launch URL's "type" parameter and passed to the feedback composer.
     */
    private String mTid;
    /**
     * Taken from the launch URL's "fid" parameter and passed to the compose actions.
     */
    private String mFid;
    private boolean isBugReport;
    private RelativeLayout mEmptyLayout;
    private TextView mEmptyHint;
    private RefreshListView mForumListView;
    private SectionForumListAdapter mForumAdapter;
    /**
     * Every query parameter of the launch URL plus the current "page" entry; also handed to the
     * filter screen.
     */
    private HashMap<String, String> mParams;
    private ImageView mForumIconView;
    private TextView mForumNameView;
    private TextView mForumTodayPostView;
    private TextView mStickyFootView;
    /**
     * Backing list of mForumAdapter, changed in place so the adapter sees each update after
     * notifyDataSetChanged.
     */
    private List<ForumRecommendInfo> mForumListInfos = new ArrayList<ForumRecommendInfo>();
    private ForumStickyAdapter mStickyAdapter;
    private ForumHeaderInfo mHeadInfo;
    private ListViewForScrollView mForumStickyListView;
    /**
     * The sticky items now shown; backing list of mStickyAdapter.
     */
    private List<ForumStickyInfo> mCurrentStickyInfos = new ArrayList<ForumStickyInfo>();
    /**
     * Full sticky list, replaced only by a page-1 result.
     */
    private List<ForumStickyInfo> mTotalStickyInfos = new ArrayList<ForumStickyInfo>();
    private SectionLoader mSectionLoader;
    /**
     * True for loads that replace the list from page 1, false for appended pages.
     */
    private boolean isRefresh = true;
    /**
     * Position of the last placeholder inserted into mForumListInfos, where the next page's
     * placeholders continue from.
     */
    private int mAdIndex;
    /**
     * Set in onResume so onPause can report how long the section was on screen.
     */
    private long mSectionStartViewTime = 0;
    /**
     * Saved under NEED_RELOAD and restored in onActivityCreated.
     */
    public boolean mNeedReload = true;

    /**
     * Stores the URI under FORUM_URL; parseArguments reads it back in onCreate.
     */
    public static SectionFragment newInstance(Uri uri) {
        SectionFragment fragment = new SectionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(FORUM_URL, uri);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Copies every query parameter into a fresh mParams and picks out "fid" and "type". For a URI
     * ending in ?fid=5&type=2, mFid is "5", mTid is "2", and both keys also go into mParams. With
     * no arguments, mParams stays null.
     */
    private void parseArguments() {
        Bundle args = getArguments();
        if (args != null) {
            mUrl = args.getParcelable(FORUM_URL);

            mParams = new HashMap<String, String>();
            // getQueryParameterNames throws for opaque URIs, so only hierarchical ones are read;
            // an opaque URI leaves mParams empty.
            if (mUrl.isHierarchical()) {
                Set<String> addressKeys = mUrl.getQueryParameterNames();
                for (String key : addressKeys) {
                    if ("fid".equals(key)) {
                        mFid = mUrl.getQueryParameter(key);
                    }
                    if ("type".equals(key)) {
                        mTid = mUrl.getQueryParameter(key);
                    }
                    mParams.put(key, mUrl.getQueryParameter(key));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Arguments are parsed here, before onCreateView, which writes into mParams.
        parseArguments();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View root = inflater.inflate(R.layout.fragment_forum_view, container, false);
        root.findViewById(R.id.compose_action_button).setOnClickListener(this);
        // Inflated with no parent because these views are added to list views as a header and a
        // footer.
        View headView = inflater.inflate(R.layout.fragment_forum_view_head, null);
        View stickyFootView = inflater.inflate(R.layout.sticky_foot, null);

        mForumListView = (RefreshListView) root.findViewById(R.id.forum_list);
        // The header goes in before setAdapter at the end of this method, an order that list views
        // on older platform versions require.
        mForumListView.getRefreshableView().addHeaderView(headView);
        mForumAdapter = new SectionForumListAdapter(mContext, mForumListInfos, isBugReport);
        mForumIconView = (ImageView) headView.findViewById(R.id.forum_icon);
        mForumNameView = (TextView) headView.findViewById(R.id.forum_name);
        mForumTodayPostView = (TextView) headView.findViewById(R.id.forum_today_posts);
        mEmptyLayout = (RelativeLayout) root.findViewById(R.id.list_empty);
        mEmptyHint = (TextView) root.findViewById(R.id.empty_hint);
        mEmptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mPage is reset to 0 and then pre-incremented, so a tap always asks again for
                // page 1 as a refresh.
                mPage = 0;
                isRefresh = true;
                mParams.put("page", String.valueOf(++mPage));
                String uri = UriUtil.buildUri(
                        ApiManager.getInstance().getPath("Path2/FORUM_DISPLAY_NATIVE"),
                        mParams).toString();
                // The same loader instance is reused: only its URL changes before the remote load
                // starts.
                mSectionLoader.setUrl(uri);
                mSectionLoader.onRemoteLoad();

            }
        });
        mForumListView.setDividerHeight(0);
        mForumListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // Header and footer rows added without data return a null item, so this check
                // skips them. Click events are counted only for positions 0 to 10.
                if (l.getAdapter().getItem(position) != null) {
                    if (position < 11) {
                        MiStatInterface.recordCountEvent(Analytics.Category.INFOFLOW_SECTION, Analytics.Key.CLICK + "_" + position);
                    }
                    ForumRecommendInfo forum = (ForumRecommendInfo) l.getAdapter().getItem(position);
                    // Items with an empty URL open nothing.
                    if (!TextUtils.isEmpty(forum.getUrl())) {
                        ActionUtil.viewUrl(mContext, forum.getUrl());
                    }
                }
            }
        });
        // Same page-1 reload as tapping the empty view, plus a refresh event.
        mForumListView.setRefreshListener(new IRefreshView.OnRefreshListener() {

            @Override
            public void doRefreshInBackground() {
                MiStatInterface.recordCountEvent(Analytics.Category.SECTION, Analytics.Key.REFRESH);
                mPage = 0;
                isRefresh = true;
                mParams.put("page", String.valueOf(++mPage));
                String uri = UriUtil.buildUri(
                        ApiManager.getInstance().getPath("Path2/FORUM_DISPLAY_NATIVE"),
                        mParams).toString();
                mSectionLoader.setUrl(uri);
                mSectionLoader.onRemoteLoad();
            }
        });
        mForumListView.setOnScollEdgeListener(new OnScrollEdgeListener() {
            @Override
            public void onScrollHead() {
            }

            @Override
            public void onScrollFoot() {
                // Appends the next page. With isRefresh false, onLoadFinished appends the result
                // or, on an empty result, steps mPage back. Example: after page 1 this asks for
                // page 2, and if that comes back empty mPage returns to 1, so the next foot scroll
                // asks for page 2 again.
                isRefresh = false;
                mParams.put("page", String.valueOf(++mPage));
                String uri = UriUtil.buildUri(
                        ApiManager.getInstance().getPath("Path2/FORUM_DISPLAY_NATIVE"),
                        mParams).toString();
                mSectionLoader.setUrl(uri);
                mSectionLoader.onRemoteLoad();
            }
        });
        // The host must be a ForumViewActivity; any other host makes this cast throw.
        ForumViewActivity activity = (ForumViewActivity) getActivity();
        final View hint = activity.getBackTopHint();
        final Animation animation = UiUtil.getBackTopHintAnimation(activity, hint, "back_top_hint_forumview");
        mForumListView.setOnScrollListener(new RefreshListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Positions are captured when a touch scroll starts and compared when scrolling
                // comes to rest. A downward scroll counts each newly reached position below 11.
                // Any other result counts the positions newly reached above, plus a top-of-section
                // view when position 0 is visible.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        int currentLastVisibleItem = view.getLastVisiblePosition();
                        if (currentLastVisibleItem > mCurrentLastVisibleItem) {
                            MiStatInterface.recordCountEvent(Analytics.Category.SECTION, Analytics.Key.ROLL);
                            // Example: if the last visible position goes from 3 to 7, i runs 3 to
                            // 6 and the keys VIEW4 through VIEW7 are recorded.
                            for (int i = mCurrentLastVisibleItem; i < currentLastVisibleItem && i < 11; i++) {
                                MiStatInterface.recordCountEvent(Analytics.Category.INFOFLOW_SECTION, Analytics.Key.VIEW + (i + 1));
                            }
                            // The back-to-top hint is shown only while this preference is false.
                            if (!PreferencesUtil.getBoolean(mContext, "back_top_hint_forumview", false)) {
                                hint.setVisibility(View.VISIBLE);
                                hint.startAnimation(animation);
                            }
                        } else {
                            int currentFirstVisibleItem = view
                                    .getFirstVisiblePosition();
                            if (currentFirstVisibleItem == 0)
                                MiStatInterface.recordCountEvent(Analytics.Category.TOP_SECTION, Analytics.Key.VIEW);
                            // Example: if the first visible position goes from 8 back to 5, the
                            // keys VIEW5, VIEW6 and VIEW7 are recorded, with no +1 offset as in
                            // the downward case.
                            for (int i = currentFirstVisibleItem; i < mCurrentFirstVisibleItem && i < 11; i++) {
                                MiStatInterface.recordCountEvent(Analytics.Category.INFOFLOW_SECTION, Analytics.Key.VIEW + i);
                            }
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        mCurrentLastVisibleItem = view.getLastVisiblePosition();
                        mCurrentFirstVisibleItem = view
                                .getFirstVisiblePosition();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll() {
            }

        });
        // Sticky posts sit in a nested list inside the header, backed by mCurrentStickyInfos.
        mForumStickyListView = (ListViewForScrollView) headView.findViewById(R.id.forum_sticky);
        mStickyAdapter = new ForumStickyAdapter(mContext, mCurrentStickyInfos);
        // The footer goes in before setAdapter, in the same order as the main list's header.
        mForumStickyListView.addFooterView(stickyFootView);
        mForumStickyListView.setAdapter(mStickyAdapter);
        mForumStickyListView.setDividerHeight(0);
        mForumStickyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // The footer row has a null item, so taps on it do nothing here; its text view
                // handles them instead.
                if (l.getAdapter().getItem(position) != null) {
                    MiStatInterface.recordCountEvent(Analytics.Category.TOP_SECTION, Analytics.Key.CLICK + "_" + position);
                    ForumStickyInfo forum = (ForumStickyInfo) l.getAdapter().getItem(position);
                    ActionUtil.viewUrl(mContext, forum.getUrl());
                }
            }
        });
        mStickyFootView = (TextView) stickyFootView.findViewById(R.id.sticky_foot);
        mStickyFootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The foot's text also holds its state. While it reads the "more" string, a tap
                // expands to all sticky items; otherwise it collapses back to at most three.
                if (mStickyFootView.getText().toString().equals(getString(R.string.more))) {
                    MiStatInterface.recordCountEvent(Analytics.Category.TOP_SECTION, Analytics.Key.CLICK_MORE);
                    loadMoreSticky();
                } else {
                    loadFewerSticky();
                }
            }
        });
        mForumListView.getRefreshableView().setAdapter(mForumAdapter);

        // On a new fragment mPage is 0, so the first request asks for page 1.
        mParams.put("page", String.valueOf(++mPage));
        mUrl = UriUtil
                .buildUri(ApiManager.getInstance().getPath("Path2/FORUM_DISPLAY_NATIVE"), mParams);
        // Created with the first-page URL; later requests call setUrl and then onRemoteLoad on
        // this same instance.
        mSectionLoader = new SectionLoader(mContext, mUrl.toString());
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mActionBar == null) {
            initActionBar();
        }
        getLoaderManager().initLoader(SECTION_LOADER_ID, null, this);
        // Without saved state the flag keeps its default of true.
        if (savedInstanceState != null) {
            mNeedReload = savedInstanceState.getBoolean(NEED_RELOAD, true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the reload flag across recreation so a result delivered again can still be
        // skipped.
        outState.putBoolean(NEED_RELOAD, mNeedReload);
    }

    @Override
    public void onResume() {
        super.onResume();
        mSectionStartViewTime = System.currentTimeMillis();
        MiStatInterface.recordCountEvent(Analytics.Category.SECTION, Analytics.Key.VIEW);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Integer division truncates to whole seconds, so 2,999 ms is reported as 2.
        MiStatInterface.recordCalculateEvent(Analytics.Category.SECTION, Analytics.Key.TIME, (System.currentTimeMillis() - mSectionStartViewTime) / 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The loader hands back its last result when the fragment starts again; this makes
        // onLoadFinished skip that one.
        mNeedReload = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the flag so a later instance state save records true.
        mNeedReload = true;
    }

    /**
     * Reads mForumListView and mParams, so it needs onCreateView to have run. The filter button
     * opens the filter screen with the current parameters, page included.
     */
    private void initActionBar() {
        mActionBar = ((ForumViewActivity) getActivity()).getTitleActionBar();
        mActionBar.setImageAction(R.drawable.forum_list_filter);
        mActionBar.setOnActionClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MiStatInterface.recordCountEvent(Analytics.Category.SECTION, Analytics.Key.CLICK_SCREEN);
                getActivity().startActivityForResult(new Intent(getActivity(),
                        ForumFilterActivity.class).putExtra("forum_params", mParams),
                        REQUEST_GET_FILTER);
            }
        });
        // Lets the action bar scroll the main list back to the top.
        mActionBar.setViewCanScrollTop(mForumListView.getRefreshableView());
    }

    /**
     * With sub-forums, puts a new DropMenu grid titled with the forum name into the action bar,
     * padded to full rows of three, and closes it after each tap. Without sub-forums, it hides any
     * custom view and shows the plain title. It reads mHeadInfo, so it runs only after a
     * successful load has set it.
     */
    private void updateActionBar(ForumHeaderInfo[] subForums) {
        final DropMenu dropMenu = new DropMenu(mContext);
        if (subForums != null && subForums.length > 0) {
            List<ForumHeaderInfo> data = new ArrayList<ForumHeaderInfo>(Arrays.asList(subForums));
            // Example: with 7 sub-forums lastNum is 1 and two empty items are added, making 9;
            // with 6, lastNum is 0 and the loop does not run.
            int lastNum = data.size() % MAX_COLUMN_NUMBER;
            for (int i = 0; i < MAX_COLUMN_NUMBER - lastNum && lastNum != 0; i++) { // pad the last row with empty items
                data.add(new ForumHeaderInfo());
            }

            dropMenu.setTitle(mHeadInfo.getName());
            DropMenuAdapter adapter = new DropMenuAdapter(getActivity());
            adapter.addAll(data);
            dropMenu.setAdapter(adapter);
            dropMenu.setOnDropItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> list, View view, int position, long id) {
                    if (list.getAdapter().getItem(position) != null) {
                        final ForumHeaderInfo menuItemSelected = (ForumHeaderInfo) list.getAdapter().getItem(position);

                        HashMap<String, String> params = new HashMap<String, String>();
                        if ("english".equals("default channel")) {
                            String type = menuItemSelected.getFid();
                            params.put("fid", ForumNode.FID_BUG_REPORT);
                            params.put("type", type);
                            view.getContext().startActivity(new Intent(view.getContext(), ForumViewActivity.class)
                                    .setAction("show_forum_list")
                                    .putExtra("forum_params", params));
                        } else {
                            // Opens the chosen sub-forum's topic list in a new ForumViewActivity,
                            // keyed by its fid.
                            String fid = menuItemSelected.getFid();
                            params.put("fid", fid);
                            view.getContext().startActivity(new Intent(view.getContext(), ForumViewActivity.class)
                                    .setAction("show_topic_list")
                                    .putExtra("fid", fid));
                        }
                    }
                    // The menu closes whether or not the tapped position had an item.
                    dropMenu.dismissWindow();
                }
            });
            mActionBar.setCustomView(dropMenu);
        } else {
            if (mActionBar.getCustomView() != null) {
                mActionBar.getCustomView().setVisibility(View.GONE);
            }
            mActionBar.getTitle().setVisibility(View.VISIBLE);
            mActionBar.setTitle(mHeadInfo.getName());
        }

    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        Loader<Object> loader = null;
        switch (id) {
            case SECTION_LOADER_ID:
                loader = mSectionLoader;
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // onStop clears mNeedReload, so the first result delivered after that is dropped and the
        // flag is set again. The LoaderManager hands back its last result when the fragment starts
        // again, and this keeps the list and its placeholders from being rebuilt from that cached
        // data.
        if (!mNeedReload) {
            mNeedReload = true;
            return;
        }

        switch (loader.getId()) {
            case SECTION_LOADER_ID:
                SectionInfo sectionInfo = (SectionInfo) data;
                // With no network, the empty layout shows a tap-to-refresh hint. When online with
                // a list that is present but empty, it shows "no data". When online with a null
                // result or null list, the list views are left unchanged. A refresh still ends its
                // indicator, and a failed page load steps mPage back.
                if (sectionInfo == null || sectionInfo.getList() == null || sectionInfo.getList().size() == 0) {
                    if (isRefresh) {
                        mForumListView.refreshComplete();
                    } else {
                        mPage--;
                    }
                    if (!NetWorkUtils.isNetworkAvailable(mContext)) {
                        mForumListView.getRefreshableView().setEmptyView(mEmptyLayout);
                        mEmptyHint.setText(getString(R.string.click_to_fresh));
                    } else if (sectionInfo != null && sectionInfo.getList() != null && sectionInfo.getList().size() == 0) {
                        mForumListView.getRefreshableView().setEmptyView(mEmptyLayout);
                        mEmptyHint.setText(getString(R.string.no_data));
                    }
                } else {
                    // Header info and the bug-forum flag come from every successful page, so the
                    // adapter and the compose button follow the latest result.
                    mHeadInfo = sectionInfo.getForum();
                    isBugReport = mHeadInfo.getBugForum();
                    mForumAdapter.setBugForum(isBugReport);
                    // Sticky items are taken only from a page-1 result and shown collapsed;
                    // appended pages leave them as they are.
                    if (mPage == 1) {
                        mTotalStickyInfos = sectionInfo.getSticky();
                        loadFewerSticky();
                    }
                    updateHeadView(sectionInfo);
                    if (isRefresh) {
                        refreshForumList(sectionInfo.getList());
                    } else {
                        loadMoreForumList(sectionInfo.getList());
                    }
                    // A successful load hides any empty view shown earlier.
                    mEmptyLayout.setVisibility(View.GONE);
                    mForumListView.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    /**
     * Fills the header from mHeadInfo, which the caller must set first, then rebuilds the action
     * bar from the sub-forums.
     */
    private void updateHeadView(SectionInfo sectionInfo) {
        ImageUtils.loadImage(mForumIconView, mHeadInfo.getIcon(), 0);
        mForumNameView.setText(mHeadInfo.getName());
        mForumTodayPostView.setText(getString(R.string.toady_post, mHeadInfo.getTodayposts()));
        ForumHeaderInfo[] subForums = sectionInfo.getSubforums();
        updateActionBar(subForums);
    }

    /**
     * Shows at most the first three sticky items. With more than three, the foot reads "more".
     * With one to three, all of them are shown and the foot still reads "more", so a tap calls
     * loadMoreSticky with the same items and switches the label to "fewer". With none, the foot is
     * hidden.
     */
    private void loadFewerSticky() {
        if (mTotalStickyInfos.size() > 3) {
            mCurrentStickyInfos.clear();
            for (int i = 0; i < 3; i++) {
                mCurrentStickyInfos.add(mTotalStickyInfos.get(i));
            }
            mStickyAdapter.notifyDataSetChanged();
            mStickyFootView.setText(getString(R.string.more));
            mStickyFootView.setVisibility(View.VISIBLE);
        } else if (mTotalStickyInfos.size() != 0) {
            mCurrentStickyInfos.clear();
            mCurrentStickyInfos.addAll(mTotalStickyInfos);
            mStickyAdapter.notifyDataSetChanged();
            mStickyFootView.setText(getString(R.string.more));
            mStickyFootView.setVisibility(View.VISIBLE);
        } else {
            mCurrentStickyInfos.clear();
            mStickyAdapter.notifyDataSetChanged();
            mStickyFootView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows every sticky item and relabels the foot so the next tap collapses the list.
     */
    private void loadMoreSticky() {
        mCurrentStickyInfos.clear();
        mCurrentStickyInfos.addAll(mTotalStickyInfos);
        mStickyAdapter.notifyDataSetChanged();
        mStickyFootView.setText(getString(R.string.fewer));
    }

    /**
     * Replaces the contents and inserts placeholders at positions 2, 8, 14 and so on. Each insert
     * makes the list longer, so the loop bound grows with it. Example: with 10 items, placeholders
     * go in at 2 and 8, the list ends with 12 entries and mAdIndex becomes 8; with 2 or fewer
     * items none are added and mAdIndex is 0.
     */
    private void refreshForumList(List<ForumRecommendInfo> forumRecommendInfos) {
        mForumListInfos.clear();
        mForumListInfos.addAll(forumRecommendInfos);
        mAdIndex = 2;
        int mAdIndexTemp = 0;
        // insert a placeholder item every 6 positions
        for (int i = mAdIndex; i < mForumListInfos.size(); i += 6) {
            ForumRecommendInfo ad = new ForumRecommendInfo();
            ad.setId("forum" + i);
            // Each placeholder gets the id of the list's first item as its fid.
            ad.setFid(mForumListInfos.get(0).getId());
            ad.setAdType("forum");
            mForumListInfos.add(i, ad);
            mAdIndexTemp = i;
        }
        mAdIndex = mAdIndexTemp;
        mForumAdapter.notifyDataSetChanged();
        // Ends the pull-to-refresh indicator after a successful refresh.
        if (isRefresh) {
            mForumListView.refreshComplete();
        }
    }

    /**
     * Drops incoming items already in the list, as judged by the item type's equals, appends the
     * rest and adds placeholders from six past mAdIndex. Example: with 12 entries and mAdIndex 8,
     * appending 10 items gives 22; placeholders go in at 14 and 20, the list grows to 24, 26 ends
     * the loop and mAdIndex becomes 20.
     */
    private void loadMoreForumList(List<ForumRecommendInfo> forumRecommendInfos) {
        List<ForumRecommendInfo> temp = new ArrayList<ForumRecommendInfo>(forumRecommendInfos);
        temp.retainAll(mForumListInfos);
        // This changes the list passed in, not a copy of it.
        forumRecommendInfos.removeAll(temp);
        mForumListInfos.addAll(forumRecommendInfos);
        int mAdIndexTemp = mAdIndex;
        for (int i = mAdIndex + 6; i < mForumListInfos.size(); i += 6) {
            ForumRecommendInfo ad = new ForumRecommendInfo();
            ad.setId("forum" + i);
            ad.setFid(mForumListInfos.get(0).getId());
            ad.setAdType("forum");
            mForumListInfos.add(i, ad);
            mAdIndexTemp = i;
        }
        mAdIndex = mAdIndexTemp;
        mForumAdapter.notifyDataSetChanged();
    }

    /**
     * Builds grid cells for the sub-forum drop menu, reusing convertView when the list supplies
     * one.
     */
    private class DropMenuAdapter extends ArrayAdapter<ForumHeaderInfo> {

        public DropMenuAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View root;
            if (convertView != null) {
                root = convertView;
            } else {
                root = LayoutInflater.from(getContext()).inflate(R.layout.drop_menu_item, parent, false);
            }

            ForumHeaderInfo forum = getItem(position);
            TextView content = (TextView) root.findViewById(R.id.drop_menu_content);
            content.setText(forum.getName());
            if (forum.getName() == null) { // empty item
                // Cells with a null name get the normal backgrounds. Cells in the last column,
                // where position % 3 == 2 (2, 5, 8), get the right-edge background and the rest
                // the left one.
                root.setBackgroundResource(position % MAX_COLUMN_NUMBER == MAX_COLUMN_NUMBER - 1 ?
                        R.drawable.grid_item_right_bg_normal : R.drawable.grid_item_left_bg_normal);
            } else {
                root.setBackgroundResource(position % MAX_COLUMN_NUMBER == MAX_COLUMN_NUMBER - 1 ?
                        R.drawable.grid_item_right_bg : R.drawable.grid_item_left_bg);
            }
            return root;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.compose_action_button:
                MiStatInterface.recordCountEvent(Analytics.Category.SECTION, Analytics.Key.CLICK_POST);
                BbsAccountManager.getInstance(getActivity()).ensureAccount(getActivity(), new BbsAccountManager.SimpleAccountCallback(getActivity()) {
                    @Override
                    public void onAccountState(String state) {
                        // The account check answers later through a callback, by which time the
                        // fragment may be detached and getActivity may return null, so it stops
                        // here.
                        if (!isAdded()) return;
                        if ("login".equals(state)) {
                            if (isBugReport) {
                                if ("english".equals("default channel")) {
                                    ActionUtil.composeFeedback(getActivity(), mFid, mTid);
                                } else {
                                    ActionUtil.composeFeedback(getActivity(), mFid);
                                }
                            } else {
                                ActionUtil.composeTopic(getActivity(), mFid);
                            }
                        } else {
                            startActivityForResult(new Intent(getActivity(), LoginActivity.class), IntentExtra.REQUEST_LOGIN);
                        }
                    }
                });
                break;
        }
    }
}
