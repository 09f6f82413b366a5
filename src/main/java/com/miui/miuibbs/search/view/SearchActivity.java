/*
 * Runs a forum search screen: a main layout with search history, hot words and hot topics, and a
 * results list that replaces it once a query runs. A query can come from the action bar, a history
 * entry or a hot word. It goes through search, which records it and calls updateSearchResult to
 * clear every tab's topic list and scroll position, raise a generation counter, and send one forum
 * request and one first-page topic request. Responses are parsed with Gson and ignored when the
 * generation captured at request time no longer matches. Topic pages are appended to the list of
 * the tab that was current when they were requested. A loader separately supplies forum nodes to
 * the result adapter.
 */
package com.miui.miuibbs.search.view;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.AppCompatBaseActivity;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.provider.BaseResponse;
import com.miui.miuibbs.provider.ForumNode;
import com.miui.miuibbs.provider.Topic;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.provider.utility.ForumNodeLoader;
import com.miui.miuibbs.search.SearchGridAdapter;
import com.miui.miuibbs.search.SearchHotContent;
import com.miui.miuibbs.search.SearchRecyclerAdapter;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.widget.CombinedListView;
import com.miui.miuibbs.widget.OnScrollEdgeListener;
import com.miui.miuibbs.widget.SimpleListView;
import com.miui.miuibbs.widget.TabView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class SearchActivity extends AppCompatBaseActivity implements LoaderManager.LoaderCallbacks<Object>, AdapterView.OnItemClickListener {
    public static final int FORUM_NODE_LOADER = 0;

    private static final String TAG = "SearchActivity";

    private RequestQueue mQueue;
    private SearchActionBar mActionBar;
    private ViewGroup mSearchMainLayout;
    private SearchRecyclerAdapter mSearchResultAdapter;
    private SearchRecordView mSearchRecordView;
    private HotWordView mHotWordView;
    private HotTopicView mHotTopicView;
    private CombinedListView mCombinedListView;
    private View mTopView;
    private GridView mSearchForumView;
    private SearchGridAdapter mSearchGridAdapter;
    private View mFloatView;
    private TabView mTabView;

    /**
     * Number of topics asked for in every topic request, sent as the "length" parameter.
     */
    private int mLength = 10;
    /**
     * current search keyword
     */
    private String mKey;
    /**
     * current list type
     */
    private int mType;
    /**
     * Increases with every new search, so forum and topic responses for an earlier search are
     * ignored.
     */
    private int mSearchGeneration;
    /**
     * One topic list per sort tab, indexed by mType; it has four entries like mSearchType and
     * mSearchPosition, so a tab index from 0 to 3 is valid in all three.
     */
    private ArrayList<ArrayList<Topic>> mTopicGroups = new ArrayList<ArrayList<Topic>>() {
        {
            add(new ArrayList<Topic>());
            add(new ArrayList<Topic>());
            add(new ArrayList<Topic>());
            add(new ArrayList<Topic>());
        }
    };
    /**
     * The orderBy value sent for each tab; tab 0 sends null, the others name a sort field.
     */
    private String[] mSearchType = new String[]{null, "replies", "views", "dateline"};
    /**
     * First visible list position saved for each tab, so switching back to a tab restores where
     * the user was.
     */
    private int[] mSearchPosition = new int[]{0, 0, 0, 0};

    /**
     * Selects which recommendation view fetchRecommendContent refreshes; UPDATE_ALL refreshes both
     * hot words and hot topics.
     */
    private static final int UPDATE_WORD = 0;
    private static final int UPDATE_TOPIC = 1;
    private static final int UPDATE_ALL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initActionBar();
        // Search requests go through the application's shared Volley queue.
        mQueue = ((BbsApplication) getApplicationContext()).getQueue();
        // Starts on tab 0, whose orderBy is null.
        mType = 0;
        initView();
        // initView has already created mSearchResultAdapter, which onLoadFinished writes the
        // loaded forum nodes into.
        getLoaderManager().initLoader(FORUM_NODE_LOADER, null, this);
    }

    private void initView() {
        mSearchMainLayout = (ViewGroup) findViewById(R.id.search_main_layout);
        if (!"english".equals("default channel")) {
            initRecommendContent();
        }
        mSearchRecordView = (SearchRecordView) findViewById(R.id.search_record);
        mSearchRecordView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position indexes the record view's own list, so the stored record is
                // searched again.
                ArrayList<String> records = mSearchRecordView.getSearchRecords();
                if (records != null) {
                    search(records.get(position));
                }
            }
        });
        initSearchResult();
    }

    private void initRecommendContent() {
        findViewById(R.id.trending_views).setVisibility(View.VISIBLE);
        mHotWordView = (HotWordView) findViewById(R.id.hot_word);
        mHotWordView.setOnIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hot-word icon reloads only the hot words and leaves the hot topics as they
                // are.
                fetchRecommendContent(UPDATE_WORD);
            }
        });
        mHotWordView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                search(mHotWordView.getHotWordAdapter().getItem(position));
            }
        });
        mHotTopicView = (HotTopicView) findViewById(R.id.hot_topic);
        mHotTopicView.setOnIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchRecommendContent(UPDATE_TOPIC);
            }
        });
        // The first load fills both recommendation views from a single request.
        fetchRecommendContent(UPDATE_ALL);
    }

    private void fetchRecommendContent(final int type) {
        RequestQueue queue = ((BbsApplication) getApplicationContext()).getQueue();
        queue.add(new CookieRequest(UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_SEARCH_HOT)).toString(), null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response is decoded twice: first the envelope into BaseResponse, then its
                // data field into SearchHotContent.
                Gson gson = new Gson();
                BaseResponse base = gson.fromJson(response, BaseResponse.class);
                if (base != null && base.isSuccess()) {
                    SearchHotContent searchHotContent = gson.fromJson(base.data, SearchHotContent.class);
                    if (searchHotContent == null) {
                        return;
                    }
                    // Example: UPDATE_TOPIC (1) fails this test and passes the next one, so only
                    // the hot topics are replaced.
                    if (type == UPDATE_WORD || type == UPDATE_ALL) {
                        mHotWordView.updateHotWord(searchHotContent.getWord());
                    }
                    if (type == UPDATE_TOPIC || type == UPDATE_ALL) {
                        mHotTopicView.updateHotTopic(searchHotContent.getThread());
                    }
                }
            }
        }, null));
    }

    private void initSearchResult() {
        mCombinedListView = (CombinedListView) findViewById(R.id.search_result_layout);
        mCombinedListView.setOnScrollChangedListener(new OnScrollEdgeListener() {
            @Override
            public void onScrollHead() {
            }

            @Override
            public void onScrollFoot() {
                // The next page starts at the adapter's current item count; with 10 items shown,
                // the request uses offset 10.
                fetchSearchTopic(mSearchResultAdapter.getItemCount());
            }
        });
        mTopView = LayoutInflater.from(this).inflate(R.layout.search_top_view, null);
        mSearchForumView = (GridView) mTopView.findViewById(R.id.search_result_grid);
        mSearchForumView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mSearchGridAdapter != null) {
                    // Grid items are forum nodes; a tap opens that forum by its fid.
                    ForumNode node = (ForumNode) mSearchGridAdapter.getItem(position);
                    if (node != null) {
                        ActionUtil.viewForum(SearchActivity.this, node.getFid(), null);
                    }
                }
            }
        });
        mSearchGridAdapter = new SearchGridAdapter(this);
        mSearchForumView.setAdapter(mSearchGridAdapter);
        mTopView.findViewById(R.id.search_all_forum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the major-forum page built from the API path rather than one forum.
                ActionUtil.viewUrl(SearchActivity.this, UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_MAJOR_FORUM)).toString());
            }
        });
        mFloatView = LayoutInflater.from(this).inflate(R.layout.search_float_view, null);
        mTabView = (TabView)mFloatView.findViewById(R.id.tabview);
        mTabView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Saves the scroll position of the tab being left before mType changes, otherwise
                // it would be stored under the new tab.
                mSearchPosition[mType] = mCombinedListView.getFirstVisiblePosition();
                mType = position;
                // Shows the new tab's cached list at once; a network fetch happens only if the
                // list is still empty, so a tab loaded once is not fetched again until the next
                // search.
                updateAdapterDataSet();
                if (mTopicGroups.get(mType).size() == 0) {
                    fetchSearchTopic(0);
                }
                // Restores the saved position of the new tab; after a new search every saved
                // position is 0.
                mCombinedListView.setSelection(mSearchPosition[mType]);
            }
        });
        mSearchResultAdapter = new SearchRecyclerAdapter();
        mCombinedListView.addTopView(mTopView);
        mCombinedListView.addFloatView(mFloatView);
        mCombinedListView.setAdapter(mSearchResultAdapter);
    }

    @Override
    public void onBackPressed() {
        // While results are showing, Back returns to the main layout instead of closing the
        // activity.
        if (mSearchMainLayout.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            mSearchMainLayout.setVisibility(View.VISIBLE);
            mCombinedListView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private void initActionBar() {
        mActionBar = new SearchActionBar(getSupportActionBar(), this);
        mActionBar.setOnSearchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ensureTextField gates the search, so a click with an empty field does not run
                // one.
                if (UiUtil.ensureTextField(mActionBar.getSearchTextView(), R.string.search_word)) {
                    search(mActionBar.getSearchTextView().getText().toString());
                }
            }
        });
        mActionBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Only ACTION_UP of Enter triggers a search, so one key press runs one search;
                // returning true consumes the event.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP
                        && UiUtil.ensureTextField(mActionBar.getSearchTextView(), R.string.search_word)) {
                    search(mActionBar.getSearchTextView().getText().toString());
                    result = true;
                }
                return result;
            }
        });
    }

    private void search(String key) {
        // mKey is read by both fetch methods, so it must be set before updateSearchResult builds
        // their queries.
        mKey = key;
        mActionBar.setSearchContent(mKey);
        mSearchRecordView.addSearchRecord(key);
        updateSearchResult();
    }

    private void updateSearchResult() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard, then swaps the main layout out for the results list.
        imm.hideSoftInputFromWindow(mActionBar.getSearchTextView().getWindowToken(), 0);
        mSearchMainLayout.setVisibility(View.GONE);
        mCombinedListView.setVisibility(View.VISIBLE);
        // Clears all four tab lists so every tab fetches again for the new key instead of showing
        // the old key's results.
        for (ArrayList<Topic> topicGroup : mTopicGroups) {
            topicGroup.clear();
        }
        for (int i = 0; i < mSearchPosition.length; i++) {
            mSearchPosition[i] = 0;
        }
        // Incremented before the new requests capture it, so responses still in flight for the
        // previous key compare unequal and are dropped.
        mSearchGeneration++;
        fetchSearchForum();
        fetchSearchTopic(0);
    }

    private void fetchSearchForum() {
        // The forum request always asks for the first four matches (offset 0, length 4) with
        // searchType "3".
        Map<String, String> params = UriUtil.queryBuilder()
                .put("query", mKey)
                .put("searchType", "3")
                .put("offset", "0")
                .put("length", "4")
                .put("device", "1")
                .build();
        // Captured so a response can tell whether a newer search has started since it was sent.
        final int generation = mSearchGeneration;
        mQueue.add(new CookieRequest(UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_SEARCH), params).toString(), null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                BaseResponse baseResponse = gson.fromJson(response, BaseResponse.class);
                // A stale generation, a failed response or a missing data field leaves the forum
                // grid unchanged.
                if (generation == mSearchGeneration && baseResponse != null && baseResponse.isSuccess() && baseResponse.data != null) {
                    ForumNode[] models = gson.fromJson(baseResponse.data, ForumNode[].class);
                    // No matching forums hides the whole top view; otherwise the grid contents are
                    // replaced, not appended.
                    if (models == null || models.length == 0) {
                        mTopView.setVisibility(View.GONE);
                    } else {
                        mTopView.setVisibility(View.VISIBLE);
                        if (mSearchGridAdapter != null) {
                            mSearchGridAdapter.clear();
                            mSearchGridAdapter.addAll(models);
                        }
                    }
                }
            }
        }, null));
    }

    private void fetchSearchTopic(int offset) {
        // The topic query sends the current tab's orderBy and the given offset; a new search
        // always starts at offset 0.
        Map<String, String> params = UriUtil.queryBuilder()
                .put("query", mKey)
                .put("searchType", "0")
                .put("orderBy", mSearchType[mType])
                .put("offset", String.valueOf(offset))
                .put("length", String.valueOf(mLength))
                .put("device", "1")
                .build();
        // Captures the tab so a page that arrives after a tab switch still goes into the list it
        // was requested for.
        final int type = mType;
        final int generation = mSearchGeneration;
        mQueue.add(new CookieRequest(UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_SEARCH), params).toString(), null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                BaseResponse baseResponse = gson.fromJson(response, BaseResponse.class);
                if (generation == mSearchGeneration && baseResponse != null && baseResponse.isSuccess() && baseResponse.data != null) {
                    // Computed before addAll, so it is true only for the first page of a tab; only
                    // then does the list jump back to the top.
                    boolean refresh = mTopicGroups.get(type).size() == 0;
                    Topic[] topicList = gson.fromJson(baseResponse.data, Topic[].class);
                    // Pages are appended, so a foot-scroll fetch adds to what the tab already
                    // holds.
                    mTopicGroups.get(type).addAll(Arrays.asList(topicList));
                    // A page for a tab that is no longer shown is only stored; the adapter changes
                    // only for the visible tab.
                    if (type == mType) {
                        mSearchResultAdapter.setTopic(mTopicGroups.get(type));
                        if (refresh) {
                            mCombinedListView.setSelection(0);
                        }
                    }
                }
            }
        }, null));
    }

    private void updateAdapterDataSet() {
        // Points the result adapter at the current tab's list; used when switching tabs.
        mSearchResultAdapter.setTopic(mTopicGroups.get(mType));
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        Loader<Object> loader = null;
        switch (id) {
            case FORUM_NODE_LOADER:
                // Only FORUM_NODE_LOADER gets a loader; any other id returns null.
                loader = new ForumNodeLoader(this);
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
            case FORUM_NODE_LOADER:
                // The loader result is cast to ForumNode[] and handed to the result adapter, then
                // the adapter is refreshed.
                if (data != null) {
                    mSearchResultAdapter.setForums((ForumNode[]) data);
                    mSearchResultAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked item is taken as a Topic and opened by its tid; a null item is ignored.
        Topic topic = (Topic) parent.getItemAtPosition(position);
        if (topic != null) {
            ActionUtil.viewTopic(this, topic.getTid(), null);
        }
    }
}
