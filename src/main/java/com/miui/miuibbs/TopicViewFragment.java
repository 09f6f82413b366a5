/*
 * Shows one forum thread: a header view for the first post and topic details, a list of reply
 * posts read from the local provider, and a reply bar. Thread data comes from loaders, two
 * different LoaderCallbacks sharing one LoaderManager. Fetching and paging is delegated to
 * SyncService through "refresh_topic" intents, and the reply cursor is then re-queried with a
 * wider position window. Login-dependent actions (like, favourite, vote, report, reply) need an
 * account cookie fetched in the background. Actions requested before login are stored as pending
 * and replayed by runPendingActions once the cookie arrives.
 */
package com.miui.miuibbs;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager.LoaderCallbacks;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.miui.miuibbs.activity.LoginActivity;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.provider.BaseResponse;
import com.miui.miuibbs.provider.BbsProvider;
import com.miui.miuibbs.provider.Feedback;
import com.miui.miuibbs.provider.ForumNode;
import com.miui.miuibbs.provider.Post;
import com.miui.miuibbs.provider.ReplyDraft;
import com.miui.miuibbs.provider.Segment;
import com.miui.miuibbs.provider.SoftKeyboardStateHelper;
import com.miui.miuibbs.provider.SoftKeyboardStateHelper.SoftKeyboardStateListener;
import com.miui.miuibbs.provider.StatusInfo;
import com.miui.miuibbs.provider.Topic;
import com.miui.miuibbs.provider.Vote;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.provider.utility.EnTopicLoader;
import com.miui.miuibbs.provider.utility.FeedbackLoader;
import com.miui.miuibbs.provider.utility.FeedbackOptionLoader;
import com.miui.miuibbs.provider.utility.ForumNodeLoader;
import com.miui.miuibbs.provider.utility.SoapLoader;
import com.miui.miuibbs.provider.utility.TopicLoader;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.CameraUtil;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.util.NetWorkUtils;
import com.miui.miuibbs.util.PermissionUtil;
import com.miui.miuibbs.util.PreferencesUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.IntentExtra;
import com.miui.miuibbs.utility.SubscribeManager;
import com.miui.miuibbs.utility.Util;
import com.miui.miuibbs.widget.ActionMenu;
import com.miui.miuibbs.widget.AdView;
import com.miui.miuibbs.widget.FeedbackView;
import com.miui.miuibbs.widget.FirstPostView;
import com.miui.miuibbs.widget.OnScrollEdgeListener;
import com.miui.miuibbs.widget.RefreshListView;
import com.miui.miuibbs.widget.RefreshListView.OnScrollListener;
import com.miui.miuibbs.widget.ReplyLayout;
import com.miui.miuibbs.widget.ReplyLayout.OnReplyCallback;
import com.miui.miuibbs.widget.TitleActionBar;
import com.miui.miuibbs.widget.UrlImageView;
import com.miui.miuibbs.widget.VoteView;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.utils.FileUtils;

public class TopicViewFragment extends Fragment implements
        LoaderCallbacks<Cursor>, OnScrollEdgeListener, OnScrollListener, OnClickListener,
        OnReplyCallback {
    public static final String TAG = TopicViewFragment.class.getSimpleName();

    /**
     * Loader ids must be unique within one LoaderManager. TOPIC, FEEDBACK, FEEDBACK_OPTION and
     * FORUM_NODE are routed to mLoaderCallback, while FIRST_POST and REPLY_POST go to this
     * fragment's Cursor callbacks.
     */
    private static final int TOPIC_LOADER = 0;
    private static final int FIRST_POST_LOADER = 1;
    private static final int REPLY_POST_LOADER = 2;
    private static final int FEEDBACK_LOADER = 3;
    private static final int FEEDBACK_OPTION_LOADER = 4;
    private static final int FORUM_NODE_LOADER = 5;

    private ForumViewController mController;

    private ProgressBar mProgress;
    private View mInfoLayout;
    private RelativeLayout mErrorLayout;
    private RelativeLayout mEmptyLayout;
    private TextView mErrorView;
    private RefreshListView mListView;
    private FirstPostView mFirstPostView;
    private View mHint;
    private Animation mHintAnimation;

    /**
     * Slot 0 holds the "threadGood" ad and slot 1 the "thread" ad. Both stay null unless ensureAd
     * inflates them, and onScroll checks for that.
     */
    private ViewStub[] mAdViewStubArray = new ViewStub[2];
    private AdView[] mAdViewArray = new AdView[2];

    /**
     * Key for every query, sync intent and server request here. It is set by newInstance and
     * restored from the saved state bundle.
     */
    private String mTid;
    private Post mFirstPost;
    private String mImageUrl;
    private Topic mTopic;
    /**
     * The reply row last picked from a context menu. reply, copy, replyPost and onTextHintClick
     * read it, so it must be set before any of them runs.
     */
    private Post selectedPost;
    /**
     * Pid of the post being replied to. While it is null, onReplyClick sends the draft as a reply
     * to the topic itself.
     */
    private String mPid;

    private ViewGroup mSubscribes;
    private Button mPostSortButton;
    private ReplyLayout mReplyLayout;
    private FeedbackView mFeedbackView;
    private ViewStub mFeedbackViewStub;

    private VoteView mVoteView;
    private ViewStub mVoteViewStub;

    /**
     * Each flag is set once, by the first non-null first post and the first non-null topic. The
     * content pane stays hidden until both are true.
     */
    private boolean mFirstPostFinished;
    private boolean mTopicFinished;

    /**
     * Local copies of the server's favourite and like state. They choose the "on"/"off" type sent
     * by favouriteTopic and likeTopic, and are refreshed by the status listeners.
     */
    private boolean mFavourited;
    private boolean mLiked;

    private CursorAdapter mListAdapter;
    private ReplyPostLoader mReplyPostLoader;
    private SoapLoader mTopicLoader;

    private ViewGroup mContentPane;
    private TitleActionBar mActionBar;

    private RequestQueue queue;

    /**
     * Null until the background lookup in ensureCookie delivers it. Like, favourite, vote checks
     * and pending actions do nothing while it is still null.
     */
    private Map<String, String> mCookie;

    private AsyncTask<Object, Void, Object> getCookieTask;
    /**
     * Output file of the last camera launch. It is kept until the REQUEST_TAKE_PHOTO result
     * consumes it, then reset to null.
     */
    private File mTempCameraFile;

    /**
     * Background looper where picked or captured images are compressed. It is created once in
     * onActivityCreated and quit in onDestroy.
     */
    private Handler mCompressHandler;
    private HandlerThread mCompressThread;

    /**
     * Work asked for before login finished. onActivityResult records it and runPendingActions
     * performs and clears it once a cookie exists.
     */
    private boolean mPendingVote;
    private String mPendingReportId;

    private ActionMenu.PopupMenuCallBack mActionCallBack = new ActionMenu.PopupMenuCallBack() {

        @Override
        public void onCreatePopupMenu(PopupMenu menu) {
            if (!"default channel".equals("english")) {
                menu.getMenuInflater().inflate(R.menu.popup_menu,
                        menu.getMenu());
            } else {
                menu.getMenuInflater().inflate(R.menu.popup_menu_english, menu.getMenu());
            }
            // The menu is shared with the Q&A screen, whose items this handler doesn't take.
            menu.getMenu().removeItem(R.id.open_browser);
            menu.getMenu().removeItem(R.id.delete_topic);
        }

        @Override
        public void onPreparePopupMenu(PopupMenu menu) {
            // The title is read from mFavourited each time the menu is prepared, so it offers the
            // opposite of the current state.
            MenuItem item = menu.getMenu().findItem(R.id.favourite_topic);
            item.setTitle(mFavourited ? R.string.disfavorite_topic
                    : R.string.favorite_topic);
        }

        @Override
        public boolean onPopupItemSelected(MenuItem item) {
            // Returns false for every item, after doing the selected action.
            switch (item.getItemId()) {
            case R.id.favourite_topic:
                // Favouriting needs an account. Without one, the login screen opens with
                // REQUEST_UPDATE_FAVOURITE_STATUS, and onActivityResult then refreshes the cookie
                // and the menu. The isAdded check drops callbacks that arrive after the fragment
                // has been detached.
                BbsAccountManager.getInstance(getActivity()).ensureAccount(
                        getActivity(),
                        new BbsAccountManager.SimpleAccountCallback(
                                getActivity()) {

                            @Override
                            public void onAccountState(String state) {
                                if (TopicViewFragment.this.isAdded()) {
                                    if (state.equals("login")) {
                                        favouriteTopic();
                                    } else {
                                        startActivityForResult(
                                                new Intent(getActivity(),
                                                        LoginActivity.class),
                                                        REQUEST_UPDATE_FAVOURITE_STATUS);
                                    }
                                }
                            }
                        });
                break;
            case R.id.share:
                if (mTopic != null) {
                    ActionUtil.share(getActivity(), UriUtil.formatUriFromTid(
                            mTid).toString(), mTopic.getSubject(),mImageUrl);
                }
                break;
            case R.id.update_topic:
                // Reloads the topic from the server and asks for the posts from position 0, in the
                // direction of the current sort order. The progress bar replaces a visible error
                // message.
                mTopicLoader.remoteLoad();
                refreshPostList(mTid, 0);
                if (mErrorView.getVisibility() == View.VISIBLE) {
                    showProgress();
                }
                break;
            case R.id.copy_topic:
                ActionUtil.copyToClipboard(getActivity(), UriUtil
                        .formatUriFromTid(mTid).toString());
                break;
            case R.id.report_post:
                report(mTid);
                break;
            default:
                break;
            }
            return false;
        }
    };

    private View.OnClickListener actionBarListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mActionBar.showActionMenu();
        }
    };

    /**
     * Request codes for startActivityForResult. Each maps to one branch in onActivityResult, where
     * the matching follow-up runs on RESULT_OK.
     */
    public static final int REQUEST_REPLY_TOPIC = 0;
    public static final int REQUEST_REPLY_POST = 1;
    public static final int REQUEST_UPDATE_LIKE_STATUS = 2;
    public static final int REQUEST_UPDATE_FAVOURITE_STATUS = 3;
    public static final int REQUEST_UPDATE_VOTE = 4;
    public static final int REQUEST_REPORT_POST = 5;

    private LoaderCallbacks<Object> mLoaderCallback = new LoaderCallbacks<Object>() {

        @Override
        public Loader<Object> onCreateLoader(int id, Bundle args) {
            // Builds only the loaders routed to this callback. Any other id falls through and
            // returns null.
            SoapLoader loader = null;
            switch (id) {
            case TOPIC_LOADER:
                loader = "default channel".equals("english") ? new EnTopicLoader(
                        getActivity(), mTid, mErrorCallback) : new TopicLoader(
                                getActivity(), mTid, mErrorCallback);
                break;
            case FEEDBACK_LOADER:
                loader = new FeedbackLoader(getActivity(), mTid);
                break;
            case FEEDBACK_OPTION_LOADER:
                loader = new FeedbackOptionLoader(getActivity());
                break;
            case FORUM_NODE_LOADER:
                loader = new ForumNodeLoader(getActivity());
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Object> loader, Object data) {
            // Results are dispatched by loader id. A null forum node result is ignored, but the
            // topic result is passed on to updateTopic, which skips null itself.
            switch (loader.getId()) {
            case TOPIC_LOADER:
                updateTopic((Topic) data);
                break;
            case FEEDBACK_LOADER:
                mFeedbackView.setFeedback((Feedback) data);
                break;
            case FEEDBACK_OPTION_LOADER:
                mFeedbackView.initFeedbackOptions((Map) data);
                break;
            case FORUM_NODE_LOADER:
                if (data != null) {
                    ForumNode[] forums = (ForumNode[]) data;
                    mFirstPostView.updateForums(forums);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Object> loader) {
        }
    };
    /**
     * SoapLoader errors are shown through showError, which posts to the UI thread, so this
     * callback may be called from any thread.
     */
    private SoapLoader.ErrorCallback mErrorCallback = new SoapLoader.ErrorCallback() {

        @Override
        public void onErrorCallback(String message) {
            showError(message);
        }
    };
    /**
     * Answer to the initial like-status query. Error "0" means success and type "on" means the
     * topic is liked. A parse failure is only logged and leaves mLiked unchanged.
     */
    private Response.Listener<String> likeResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (!TextUtils.isEmpty(response)) {
                try {
                    Gson gson = new Gson();
                    StatusInfo status = gson.fromJson(response,
                            StatusInfo.class);
                    if ("0".equals(status.getError())) {
                        mLiked = "on".equals(status.getType());
                        mReplyLayout.setLike(mLiked);
                    }
                } catch (JsonParseException jsonE) {
                    jsonE.printStackTrace();
                }
            }
        }
    };
    /**
     * Answer to the initial favourite-status query, parsed like the like status. After a change
     * the action menu is invalidated so its favourite title can follow.
     */
    private Response.Listener<String> favouriteResponseListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            if (!TextUtils.isEmpty(response)) {
                try {
                    Gson gson = new Gson();
                    StatusInfo status = gson.fromJson(response,
                            StatusInfo.class);
                    if ("0".equals(status.getError())) {
                        mFavourited = "on".equals(status.getType());
                        mActionBar.invalidateActionMenu();
                    }
                } catch (JsonParseException jsonE) {
                    jsonE.printStackTrace();
                }
            }
        }
    };

    /**
     * Bound to the looper of the thread that constructs the fragment. compressPicture sends each
     * finished image path here, with the image index as msg.what, so the reply layout is updated
     * off the compress thread.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            mReplyLayout.addImage((String) msg.obj);
            return false;
        }
    });
    /**
     * The vote check reply wraps its payload in a BaseResponse. Only on success is the data field
     * parsed again as Vote.CheckInfo to mark voted options on mVoteView.
     */
    private Response.Listener<String> mVoteCheckResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (!TextUtils.isEmpty(response)) {
                try {
                    Gson gson = new Gson();
                    BaseResponse baseResponse = gson.fromJson(response,
                            BaseResponse.class);

                    if (baseResponse.isSuccess()) {
                        Vote.CheckInfo info = gson.fromJson(baseResponse.data,
                                Vote.CheckInfo.class);
                        mVoteView.update(info.getVoted(), info.getOptions());
                    }

                } catch (JsonParseException jsonE) {
                    jsonE.printStackTrace();
                }
            }
        }
    };

    /**
     * The tid is stored in a field rather than in fragment arguments, so onSaveInstanceState has
     * to save it and onCreate reads it back.
     */
    public static TopicViewFragment newInstance(String tid) {
        TopicViewFragment fragment = new TopicViewFragment();
        fragment.mTid = tid;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        queue = ((BbsApplication) getActivity().getApplicationContext()).getQueue();

        // A restored fragment only needs its tid back. A fresh one asks SyncService to refresh
        // from both ends: index -1 going forward and Integer.MAX_VALUE reversed, which are the
        // ascending and descending defaults.
        if (savedInstanceState != null) {
            mTid = savedInstanceState.getString("tid");
        } else {
            refreshPostList(mTid, ReplyPostLoader.INDEX_DEFAULT[ReplyPostLoader.ORDER_ASCEND], false);
            refreshPostList(mTid, ReplyPostLoader.INDEX_DEFAULT[ReplyPostLoader.ORDER_DESCEND], true);
        }
        // The host activity must implement ForumViewController, or this cast throws.
        mController = (ForumViewController) getActivity();
    }

    /**
     * Reads the order from mReplyPostLoader, so it can only be called after onActivityCreated has
     * created that loader. onCreate uses the three-argument form for that reason.
     */
    private void refreshPostList(String tid, long position) {
        refreshPostList(tid, position, mReplyPostLoader.getOrder() == ReplyPostLoader.ORDER_DESCEND);
    }

    /**
     * The sync work runs in SyncService. Its results reach this screen only through the provider
     * rows that the Cursor loaders observe.
     */
    private void refreshPostList(String tid, long position, boolean reverse) {
        Intent intent = new Intent(getActivity(), SyncService.class);
        intent.setAction("refresh_topic");
        intent.putExtra("tid", tid);
        intent.putExtra("position", position);
        intent.putExtra("reverse", reverse);
        getActivity().startService(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_topic_view, container,
                false);

        mProgress = (ProgressBar) root.findViewById(android.R.id.progress);
        mInfoLayout = root.findViewById(R.id.info_layout);
        mErrorLayout = (RelativeLayout) root.findViewById(R.id.error_view);
        mErrorView = (TextView) root.findViewById(R.id.error_hint);
        mEmptyLayout = (RelativeLayout) root.findViewById(R.id.list_empty);
        // Tapping the empty view retries the same way as the menu's update item: reload the topic,
        // refresh posts from 0, and show progress if an error was displayed.
        mEmptyLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mTopicLoader.remoteLoad();
                refreshPostList(mTid, 0);
                if (mErrorView.getVisibility() == View.VISIBLE) {
                    showProgress();
                }
            }
        });

        // Inflated without a parent because it becomes the list header. Its sort button, stubs and
        // ad slots are therefore looked up inside it rather than in root.
        mFirstPostView = (FirstPostView) inflater.inflate(
                R.layout.first_post_view, null);
        mPostSortButton = (Button) mFirstPostView.findViewById(R.id.sort_post);
        mPostSortButton.setOnClickListener(this);

        mReplyLayout = (ReplyLayout) root.findViewById(R.id.reply_layout);
        mReplyLayout.setActionVisible(true);
        mReplyLayout.setReplyCallback(this);

        mFeedbackViewStub = (ViewStub) mFirstPostView
                .findViewById(R.id.feedback_view);
        mVoteViewStub = (ViewStub) mFirstPostView.findViewById(R.id.vote_view);
        mContentPane = (ViewGroup) root.findViewById(R.id.content_pane);
        initSubscribes(root);

        mListView = (RefreshListView) root.findViewById(R.id.refresh_listview);
        mListView.setRefreshable(false);
        mListView.setOnScollEdgeListener(this);
        mListView.setOnScrollListener(this);

        // Adding this header makes getHeaderViewsCount non-zero. Context menus and row lookups
        // subtract that count to reach adapter rows.
        mListView.getRefreshableView().addHeaderView(mFirstPostView);

        mHint = ((ForumViewActivity) getActivity()).getBackTopHint();
        mHintAnimation = UiUtil.getBackTopHintAnimation(getActivity(), mHint,
                "back_top_hint_topic");

        mAdViewStubArray[0] = (ViewStub) mFirstPostView
                .findViewById(R.id.ad_layout_1);
        mAdViewStubArray[1] = (ViewStub) mFirstPostView
                .findViewById(R.id.ad_layout_2);

        // Opening the keyboard hides the attachment panel, and closing it brings back the reply
        // bar's action buttons.
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(
                root);
        softKeyboardStateHelper
        .addSoftKeyboardStateListener(new SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened() {
                mReplyLayout.hideAttachView();
            }

            @Override
            public void onSoftKeyboardClosed() {
                mReplyLayout.showActionView();
            }
        });
        return root;
    }

    private void initSubscribes(View root) {
        mSubscribes = (ViewGroup) root.findViewById(R.id.subscribe_layout);
        mSubscribes.findViewById(R.id.subscribe_topic_setting)
        .setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTopic != null) {
                    SubscribeManager.getInstance(getActivity())
                            .updateOneSubscribe(mTopic.getTopic());
                    mSubscribes.setVisibility(View.GONE);
                    UiUtil.showToast(
                            getActivity(),
                            getString(R.string.subscribe_success,
                                    getString(SubscribeManager.SUBSCRIBES_TITLE
                                            .get(mTopic.getTopic()))));
                }
            }
        });
    }

    /**
     * Called after both the topic and the first post arrive. Only the second call, with both flags
     * true, swaps the info layout for the content.
     */
    private void onLoadFinished() {
        if (mTopicFinished && mFirstPostFinished) {
            mInfoLayout.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
            mContentPane.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores the list scroll position saved under "savedListView" in onSaveInstanceState.
        if (savedInstanceState != null) {
            mListView.getRefreshableView().onRestoreInstanceState(
                    savedInstanceState.getParcelable("savedListView"));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActionBar = ((ForumViewActivity) getActivity()).getTitleActionBar();
        mActionBar.setImageAction(R.drawable.action_bar_menu_bg);
        mActionBar.setOnActionClickListener(actionBarListener);
        mActionBar.initActionMenu(mActionCallBack);
        mActionBar.setViewCanScrollTop(mListView.getRefreshableView());

        mListAdapter = new PostListAdapter(getActivity());
        mListView.getRefreshableView().setAdapter(mListAdapter);
        registerForContextMenu(mListView.getRefreshableView());
        // A plain tap on a row opens the same context menu as a long press.
        mListView.getRefreshableView().setOnItemClickListener(
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        view.showContextMenu();
                    }
                });
        mListView.getRefreshableView().setHeaderDividersEnabled(false);

        // Both calls run before the loaders start. ensureAd needs the stubs found in onCreateView.
        ensureCookie();
        ensureAd();

        // initLoader hands back the existing loader when one with this id is already running, so
        // mTopicLoader and mReplyPostLoader keep pointing at the live loaders after a
        // configuration change.
        mTopicLoader = (SoapLoader) getLoaderManager().initLoader(TOPIC_LOADER,
                null, mLoaderCallback);
        getLoaderManager().initLoader(FIRST_POST_LOADER, null, this);
        mReplyPostLoader = (ReplyPostLoader) getLoaderManager().initLoader(
                REPLY_POST_LOADER, null, this);

        // With no network the empty view is shown at once, and tapping it retries.
        if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
            showEmpty();
        }

        // The compress thread is started only once for the fragment's life. It is shut down in
        // onDestroy.
        if (mCompressThread == null) {
            mCompressThread = new HandlerThread("compress");
            mCompressThread.start();

            mCompressHandler = new Handler(mCompressThread.getLooper());
        }
    }

    /**
     * Posting through mInfoLayout runs the view changes on the UI thread. That lets loader error
     * callbacks use this method from a background thread.
     */
    private void showError(final String hint) {
        mInfoLayout.post(new Runnable() {
            @Override
            public void run() {
                mProgress.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.GONE);

                mErrorView.setVisibility(View.VISIBLE);
                mErrorLayout.setVisibility(View.VISIBLE);
                mErrorView.setText(hint);
            }
        });
    }

    private void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.GONE);
    }

    private void showEmpty() {
        mProgress.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing once a cookie is held, so repeat calls are cheap. In onPostExecute, after the
     * status queries, the vote check and pending actions run because both need the cookie just
     * set.
     */
    private void ensureCookie() {
        if (mCookie == null) {
            getCookieTask = new AsyncTask<Object, Void, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    return BbsAccountManager
                            .getInstance(getActivity()).getAccountCookie();
                }

                @Override
                protected void onPostExecute(Object result) {
                    mCookie = (Map<String, String>) result;

                    if (mCookie != null) {
                        Map<String, String> param = UriUtil.queryBuilder()
                                .put("tid", mTid).build();
                        queue.add(new CookieRequest(Request.Method.POST,
                                UriUtil.buildUri(
                                        ApiManager.getInstance().getPath(
                                                Path.KEY_GET_FAVORATE))
                                        .toString(), param,
                                        mCookie, favouriteResponseListener, null));
                        queue.add(new CookieRequest(Request.Method.POST,
                                UriUtil.buildUri(
                                        ApiManager.getInstance().getPath(
                                                Path.KEY_GET_LIKE)).toString(),
                                        param, mCookie,
                                        likeResponseListener, null));
                    }

                    // The vote view may have been built before the cookie existed. In that case
                    // its first checkVoted did nothing, so it is repeated here.
                    if (mTopic != null && mVoteView != null) {
                        checkVoted();
                    }
                    runPendingActions();
                }
            }.execute();
        }
    }

    private void ensureAd() {
        // The "enable_thread_ad" preference defaults to true. Each ViewStub can be inflated only
        // once, and this runs once from onActivityCreated.
        if (PreferencesUtil.getDefaultPreferences(getActivity()).getBoolean("enable_thread_ad", true)
                && !"default channel".equals("english")) {
            mAdViewArray[0] = (AdView) mAdViewStubArray[0].inflate();
            mAdViewArray[1] = (AdView) mAdViewStubArray[1].inflate();
            mAdViewArray[0].init();
            mAdViewArray[0].update("threadGood", mTid, null);
            mAdViewArray[1].init();
            mAdViewArray[1].update("thread", mTid, null);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater menuInflater = getActivity().getMenuInflater();
        // If an image view already put items carrying UrlContextMenuInfo into the menu, that image
        // menu is kept alone. Otherwise the reply menu is added for reply rows only, not for
        // header rows such as the first post.
        if (!onHandleCreateContextMenu(menu)) {
            if (((AdapterView.AdapterContextMenuInfo) menuInfo).position >= mListView
                    .getRefreshableView().getHeaderViewsCount()) {
                if (!"default channel".equals("english")) {
                    menuInflater.inflate(R.menu.reply_menu, menu);
                } else {
                    menuInflater.inflate(R.menu.reply_menu_english, menu);
                }
            }
        }
    }

    /**
     * Returns true as soon as any existing item carries image URL menu info.
     */
    private boolean onHandleCreateContextMenu(ContextMenu menu) {
        for (int i = 0, size = menu.size(); i < size; i++) {
            MenuItem menuItem = menu.getItem(i);
            ContextMenuInfo menuInfo = menuItem.getMenuInfo();
            if (menuInfo instanceof UrlImageView.UrlContextMenuInfo) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ContextMenuInfo menuInfo = item.getMenuInfo();
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            // List positions count the headers and adapter rows do not. For example, with one
            // header, list position 3 maps to adapter row 2.
            selectedPost = new Post((Cursor) mListAdapter
                    .getItem(info.position
                            - mListView.getRefreshableView()
                            .getHeaderViewsCount()));
            switch (item.getItemId()) {
            case R.id.reply:
                mPid = selectedPost.pid;
                reply();
                return true;
            case R.id.copy:
                copy();
                return true;
            case R.id.report:
                String reportId = selectedPost.pid;
                report(reportId);
                return true;
            default:
                break;
            }
        } else if (menuInfo instanceof UrlImageView.UrlContextMenuInfo) {
            UrlImageView.UrlContextMenuInfo info = (UrlImageView.UrlContextMenuInfo) menuInfo;
            switch (item.getItemId()) {
            case R.id.save:
                FileUtils.downLoadFile(getActivity(), info.url);
                return true;
            case R.id.qrcode:
                ImageUtils.decodeQRcode(getActivity(), info.url);
                return true;
            default:
                break;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * After a login started here, REQUEST_REPLY_POST in onActivityResult opens the reply view. On
     * that path mPid, set by the caller, still names the post.
     */
    private void reply() {
        BbsAccountManager.getInstance(getActivity()).ensureAccount(getActivity(),
                new BbsAccountManager.SimpleAccountCallback(getActivity()) {

                    @Override
                    public void onAccountState(String state) {
                        if (state.equals("login")) {
                            replyPost();
                        } else {
                            startActivityForResult(
                                    new Intent(getActivity(),
                                            LoginActivity.class),
                                            REQUEST_REPLY_POST);
                        }
                    }
                });
    }

    /**
     * Joins the text of every segment except images and videos, with no separator. Nothing is
     * copied when the post has no segments.
     */
    private void copy() {
        List<Segment> segments = selectedPost.msgSegments;
        if (segments != null) {
            StringBuilder builder = new StringBuilder();
            for (Segment s : segments) {
                if (!"img".equals(s.type)
                        && !"video".equals(s.type)) {
                    builder.append(s.content);
                }
            }
            ActionUtil.copyToClipboard(getActivity(), builder.toString());
        }
    }

    /**
     * Reports right away when logged in. Otherwise it keeps the id in mPendingReportId for
     * runPendingActions after login; a cancelled login clears it. Callbacks arriving after detach
     * or activity teardown are ignored.
     */
    private void report(final String id) {
        BbsAccountManager.getInstance(getActivity()).ensureAccount(getActivity(),
                new BbsAccountManager.SimpleAccountCallback(getActivity()) {

                    @Override
                    public void onAccountState(String state) {
                        if (TopicViewFragment.this.isAdded() && Util.isActivityAvailable(getActivity())) {
                            if (state.equals("login")) {
                                ActionUtil.reportPost(getActivity(), id, mTid, mCookie);
                            } else {
                                mPendingReportId = id;
                                startActivityForResult(new Intent(getActivity(),LoginActivity.class), REQUEST_REPORT_POST);
                            }
                        }
                    }
                });
    }

    /**
     * Saves the tid because newInstance keeps it only in a field, and saves the list state so
     * onViewCreated can restore the scroll position.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tid", mTid);
        outState.putParcelable("savedListView", mListView.getRefreshableView()
                .onSaveInstanceState());
    }

    @Override
    public void onPause() {
        super.onPause();
        mFirstPostView.onPause();
        MiStatInterface.recordPageEnd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCompressThread.quit();
    }

    @Override
    public void onResume() {
        super.onResume();
        mFirstPostView.onResume();
        MiStatInterface.recordPageStart(getActivity(), TAG);
    }

    @Override
    public void onStop() {
        // Cancelling the AsyncTask stops onPostExecute from running while the fragment is stopped.
        getCookieTask.cancel(true);
        super.onStop();
    }

    /**
     * Sends the opposite of the current state, and mLiked flips only when the server reports error
     * "0". Nothing is sent while the cookie is missing.
     */
    private void likeTopic() {
        if (mCookie != null) {
            Map<String, String> agreeParam = new HashMap<String, String>();
            agreeParam.put("tid", mTid);
            agreeParam.put("type", mLiked ? "off"
                    : "on");
            queue.add(new CookieRequest(
                    Request.Method.POST,
                    UriUtil.buildUri(
                            ApiManager.getInstance().getPath(Path.KEY_SET_LIKE))
                            .toString(), agreeParam, mCookie,
                            new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    Gson gson = new Gson();
                                    StatusInfo status = gson.fromJson(
                                            response, StatusInfo.class);
                                    if ("0".equals(status.getError())) {
                                        mLiked = !mLiked;
                                        mReplyLayout.updateLike(mLiked);
                                    }
                                } catch (JsonParseException jsonE) {
                                    jsonE.printStackTrace();
                                }
                            }
                        }
                    }, null));
        }
    }

    private void favouriteTopic() {
        if (mCookie != null) {
            Map<String, String> collectParam = new HashMap<String, String>();
            collectParam.put("tid", mTid);
            collectParam.put("type", mFavourited ? "off"
                    : "on");
            queue.add(new CookieRequest(
                    Request.Method.POST,
                    UriUtil.buildUri(
                            ApiManager.getInstance().getPath(
                                    Path.KEY_SET_FAVORATE)).toString(),
                                    collectParam, mCookie,
                                    new Response.Listener<String>() {

                                @Override
                                public void onResponse(String response) {
                                    if (!TextUtils.isEmpty(response)) {
                                        try {
                                            Gson gson = new Gson();
                                            StatusInfo status = gson
                                                    .fromJson(response, StatusInfo.class);
                                            if ("0".equals(status.getError())) {
                                                // The toast is chosen before mFavourited flips, so
                                                // it describes the action just done. For example,
                                                // mFavourited true shows the disfavorite message and
                                                // then becomes false.
                                                UiUtil.showToast(
                                                        getActivity(),
                                                        mFavourited ? R.string.disfavorite_success
                                                                : R.string.favorite_success);
                                                mFavourited = !mFavourited;
                                                mActionBar.invalidateActionMenu();
                                            }
                                        } catch (JsonParseException jsonE) {
                                            jsonE.printStackTrace();
                                        }
                                    }
                                }
                            }, null));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code maps to one follow-up. The REQUEST_ constants 0 to 5 must stay
        // distinct from the codes 16, 17 and 18 handled below.
        switch (requestCode)
        {
            case REQUEST_REPLY_TOPIC: {
                if (resultCode == Activity.RESULT_OK) {
                    // After a topic reply, the cookie is refreshed and the topic reloaded so reply
                    // counts update.
                    ensureCookie();
                    mTopicLoader.remoteLoad();
                }
            }
            break;
            case REQUEST_REPLY_POST: {
                if (resultCode == Activity.RESULT_OK) {
                    ensureCookie();
                    mReplyLayout.showReplyView(null);
                }
            }
            break;
            case REQUEST_UPDATE_LIKE_STATUS: {
                if (resultCode == Activity.RESULT_OK) {
                    ensureCookie();
                    mReplyLayout.updateLike(mLiked);
                }
            }
            break;
            case REQUEST_UPDATE_FAVOURITE_STATUS: {
                if (resultCode == Activity.RESULT_OK) {
                    ensureCookie();
                    mActionBar.invalidateActionMenu();
                }
            }
            break;
            case REQUEST_UPDATE_VOTE: {
                if (resultCode == Activity.RESULT_OK) {
                    // The flag is set before ensureCookie so that a fresh cookie lookup submits
                    // the vote when it finishes. runPendingActions is also called directly for the
                    // case where a cookie was already held and ensureCookie did nothing.
                    mPendingVote = true;
                    ensureCookie();
                    runPendingActions();
                }
            }
            break;
            case REQUEST_REPORT_POST: {
                if (resultCode == Activity.RESULT_OK) {
                    ensureCookie();
                    runPendingActions();
                } else {
                    // A cancelled login drops the stored report so it is not sent later.
                    mPendingReportId = null;
                }
            }
            break;
            case 16: {
                if (resultCode == Activity.RESULT_OK) {
                    ensureCookie();
                    replyTopic();
                }
            }
            break;
            case IntentExtra.REQUEST_PICK_IMAGE: {
                // The picker returns its paths in the "image_list" extra. Compression is queued on
                // the background thread.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    List<String> images = data.getStringArrayListExtra("image_list");
                    if (images != null) {
                        Runnable compressRunnable = new CompressRunnable(images);
                        mCompressHandler.post(compressRunnable);
                    }
                }
            }
            break;
            case IntentExtra.REQUEST_TAKE_PHOTO: {
                if (resultCode == Activity.RESULT_OK) {
                    // The camera result carries no path, so the file saved in onAttachPhoto is
                    // used and then cleared so it cannot be used twice.
                    if (mTempCameraFile != null) {
                        List<String> images = new ArrayList<String>();
                        String path = mTempCameraFile.getPath();
                        images.add(path);
                        Runnable compressRunnable = new CompressRunnable(images);
                        mCompressHandler.post(compressRunnable);
                        mTempCameraFile = null;
                    }
                }
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Compresses a batch of images in list order on mCompressHandler's thread. Each image's index
     * in the batch becomes the message code.
     */
    private class CompressRunnable implements Runnable {
        private List<String> images;

        private CompressRunnable(List<String> images) {
            this.images = images;
        }

        @Override
        public void run() {
            for (int i = 0 ; i < images.size() ; i++) {
                compressPicture(i, images.get(i));
            }
        }
    }

    /**
     * Compresses with a ratio of 0.8 and saves a new file. An image that fails to decode or save
     * is skipped, and the reply layout only gets paths that were saved.
     */
    private void compressPicture(int index, String path) {
        Bitmap bitmap = ImageUtils.getBitmap(path);
        Bitmap tempBitmap = null;
        float compressRatio = 0.8f;
        if (bitmap != null) {
            tempBitmap = ImageUtils.imageCompress(bitmap, compressRatio);
            File finalImageFile = ImageUtils.saveImage(tempBitmap);
            if (finalImageFile != null) {
                mHandler.sendMessage(mHandler.obtainMessage(index, finalImageFile.getPath()));
            }
        }
    }

    /**
     * Opens the full reply screen with REQUEST_REPLY_TOPIC, so a successful reply reloads the
     * topic.
     */
    private void replyTopic() {
        ActionUtil.replyTopic(this, mTid, REQUEST_REPLY_TOPIC);
    }

    /**
     * Opens the inline reply bar addressed to the selected post's author.
     */
    private void replyPost() {
        mReplyLayout.showReplyView(selectedPost.author);
    }

    /**
     * Called from updateTopic only while mVoteView is null, because the stub can be inflated once.
     * It ends with checkVoted to mark earlier choices.
     */
    private void initVoteView() {
        mVoteView = (VoteView) mVoteViewStub.inflate();
        mVoteView.init(mTopic.getVote());

        mVoteView.setOnSubmitListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Submitting with no option selected only shows a failure toast. Without login,
                // the vote is sent later through REQUEST_UPDATE_VOTE and mPendingVote.
                if (mVoteView.getSelectedCount() > 0) {
                    if (BbsAccountManager.getInstance(getActivity()).isLogin()) {
                        mVoteView.postVoteResult(mTid, mCookie);
                    } else {
                        BbsAccountManager.getInstance(getActivity()).ensureAccount(getActivity(),
                                new BbsAccountManager.SimpleAccountCallback(getActivity()) {

                                    @Override
                                    public void onAccountState(String state) {
                                        if (TopicViewFragment.this.isAdded()) {
                                            if (!state
                                                    .equals("login")) {
                                                startActivityForResult(
                                                        new Intent(getActivity(),
                                                                LoginActivity.class),
                                                                REQUEST_UPDATE_VOTE);
                                            }
                                        }
                                    }
                                });
                    }
                } else {
                    UiUtil.showToast(getActivity(),
                            R.string.vote_submit_failed);
                }
            }
        });
        checkVoted();
    }

    /**
     * Returns early and keeps both pending items while the cookie is missing, so a later call can
     * still perform them. Each item is cleared once handled.
     */
    private void runPendingActions() {
        if (mCookie == null) {
            return;
        }
        if (mPendingVote && mVoteView != null) {
            mVoteView.postVoteResult(mTid, mCookie);
        }
        mPendingVote = false;
        if (mPendingReportId != null) {
            ActionUtil.reportPost(getActivity(), mPendingReportId, mTid, mCookie);
        }
        mPendingReportId = null;
    }

    /**
     * The tid goes in the query string of the vote check URI.
     */
    private void checkVoted() {
        if (mCookie != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("tid", mTid);
            queue.add(new CookieRequest(UriUtil.buildUri(
                    ApiManager.getInstance().getPath(Path.KEY_VOTE_CHECK),
                    params).toString(), mCookie, mVoteCheckResponseListener,
                    null));
        }
    }

    /**
     * Builds only the two Cursor loaders. Other ids return null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
        case FIRST_POST_LOADER:
            // Position 1 is the first post. Reply selections in ReplyPostLoader exclude it with
            // position>1.
            loader = new CursorLoader(getActivity(), BbsProvider.sPostUri,
                    null, "tid=? AND position=?", new String[] {
                            mTid, String.valueOf(1L) }, null);
            break;
        case REPLY_POST_LOADER:
            loader = new ReplyPostLoader(getActivity(), mTid);
            break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
        case FIRST_POST_LOADER:
            if (data != null) {
                // An empty cursor gives a null post, which updateFirstPost ignores.
                updateFirstPost(data.moveToFirst() ? new Post(data) : null);
            }
            break;
        case REPLY_POST_LOADER:
            // changeCursor closes the previous cursor. The loading footer is hidden while the
            // topic is still missing.
            mListAdapter.changeCursor(data);
            if (mTopic == null) {
                mListView.hideRefreshFooter();
            }
            break;
        }
    }

    private void updateFirstPost(Post post) {
        // The equals check skips redraws when the provider re-delivers the same first post.
        if (post != null && !post.equals(mFirstPost)) {
            mFirstPost = post;

            List<Segment> segments = post.msgSegments;
            // Uses the first image segment as the share image. Without one, mImageUrl keeps its
            // previous value.
            for (Segment segment : segments) {
                if ("img".equals(segment.type)) {
                    mImageUrl = segment.content;
                    break;
                }
            }

            mFirstPostView.updateFirstPost(post);
            mFirstPostFinished = true;
            onLoadFinished();
        }
    }

    private void updateTopic(Topic topic) {
        // Repeated deliveries of an equal topic are ignored, so paging is only reset when the
        // topic actually changes.
        if (topic != null && !topic.equals(mTopic)) {
            mTopic = topic;

            // Resets paging to the default window of the current order, then asks sync for that
            // start index. For example, with descending order it is Integer.MAX_VALUE with reverse
            // set.
            mReplyPostLoader.resetIndex();
            refreshPostList(mTid, mReplyPostLoader.getIndex());
            getLoaderManager().initLoader(FORUM_NODE_LOADER, null, mLoaderCallback);

            mActionBar.setTitle(topic.getSubject());
            mFirstPostView.updateTopic(mTopic);
            mReplyLayout.setReplies(mTopic.getReplies());

            mSubscribes.setVisibility(SubscribeManager.getInstance(getActivity())
                    .isSubscribed(mTopic.getTopic()) ? View.GONE : View.VISIBLE);

            // The vote view is built the first time the topic carries a vote.
            if (mTopic.getVote() != null && mVoteView == null) {
                initVoteView();
            }

            // The feedback section is shown only when sortid is not "0". initLoader reuses
            // existing loaders on later topic updates.
            if (!"0".equals(mTopic.getSortid())) {
                if (mFeedbackView == null) {
                    mFeedbackView = (FeedbackView) mFeedbackViewStub.inflate();
                }
                getLoaderManager().initLoader(FEEDBACK_OPTION_LOADER, null,
                        mLoaderCallback);
                getLoaderManager().initLoader(FEEDBACK_LOADER, null,
                        mLoaderCallback);
            }

            mTopicFinished = true;
            onLoadFinished();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onScrollHead() {
    }

    @Override
    public void onScrollFoot() {
        // Sticky rows sort first, so the last adapter row is the furthest-loaded regular post
        // whenever one is loaded. Its position is where both the sync request and the wider cursor
        // window start.
        int count = mListAdapter.getCount();
        if (count > 0) {
            mListView.showRefreshFooter();
            Post post = new Post((Cursor) mListAdapter.getItem(count - 1));
            int position = (int) post.position;
            refreshPostList(mTid, position);
            // Extends the window by 10 positions. See loadMore for how the bound moves.
            mReplyPostLoader.loadMore(position, 10);
        }
    }

    @Override
    public void onScroll() {
        // Each inflated ad is given the content pane's on-screen rectangle to track its
        // visibility.
        if (mAdViewArray[1] != null) {
            Rect visibleRect = new Rect();
            mContentPane.getGlobalVisibleRect(visibleRect);
            mAdViewArray[1].track(visibleRect);
        }
        if (mAdViewArray[0] != null) {
            Rect visibleRect = new Rect();
            mContentPane.getGlobalVisibleRect(visibleRect);
            mAdViewArray[0].track(visibleRect);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The back-to-top hint plays on a fling for as long as the "back_top_hint_topic"
        // preference reads false.
        if (!PreferencesUtil.getBoolean(getActivity(),
                "back_top_hint_topic", false)
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            mHint.setVisibility(View.VISIBLE);
            mHint.startAnimation(mHintAnimation);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.sort_post:
            // toggleOrder reloads the cursor. Sync is then asked for the new order's default
            // start, and the button's icon and text follow the new order.
            mReplyPostLoader.toggleOrder();
            refreshPostList(mTid,
                    ReplyPostLoader.INDEX_DEFAULT[mReplyPostLoader.getOrder()]);
            int drawableLeft = mReplyPostLoader.getOrder() == ReplyPostLoader.ORDER_ASCEND ? R.drawable.order_ascend
                    : R.drawable.order_descend;
            mPostSortButton.setCompoundDrawablesWithIntrinsicBounds(
                    drawableLeft, 0, 0, 0);
            mPostSortButton
                    .setText(mReplyPostLoader.getOrder() == ReplyPostLoader.ORDER_ASCEND ? R.string.order_by_dateline
                            : R.string.reverse_order_by_dateline);
            break;
        default:
            break;
        }
    }

    @Override
    public void onLikeClick() {
        BbsAccountManager.getInstance(getActivity()).ensureAccount(getActivity(),
                new BbsAccountManager.SimpleAccountCallback(getActivity()) {
                    @Override
                    public void onAccountState(String state) {
                        if (TopicViewFragment.this.isAdded()) {
                            if (state.equals("login")) {
                                likeTopic();
                            } else {
                                startActivityForResult(
                                        new Intent(getActivity(),
                                                LoginActivity.class),
                                        REQUEST_UPDATE_LIKE_STATUS);
                            }
                        }
                    }
                });
    }

    @Override
    public void onReplyClick(CharSequence content) {
        // The draft carries the tid and, when replying to a post, its pid. SyncService sends it,
        // and mPid is cleared so the next reply targets the topic.
        ReplyDraft d = new ReplyDraft(null,content);
        d.setTid(mTid);
        if (mPid != null) {
            d.setPid(mPid);
        }
        Intent intent = new Intent(getActivity(), SyncService.class)
                .setAction("post_reply")
                .putExtra("message",d);
        getActivity().startService(intent);
        mPid = null;
    }

    @Override
    public void onAttachImage() {
        ActionUtil.pickImage(this);
    }

    @Override
    public void onAttachPhoto() {
        // The camera is opened only when this call returns false. The file it returns is kept for
        // the REQUEST_TAKE_PHOTO result.
        boolean requesting = PermissionUtil.checkAndRequestPermission(getActivity(),
                Manifest.permission.CAMERA, 1);
        if (!requesting) {
            mTempCameraFile = CameraUtil.takePhoto(this, R.string.start_camera_failed);
        }
    }

    @Override
    public void onRepliesClick() {
        ListView listView = mListView.getRefreshableView();
        // Scrolls to the first row after the headers, which is the first reply.
        listView.setSelection(listView.getHeaderViewsCount());
    }

    @Override
    public void onTextHintClick() {
        BbsAccountManager.getInstance(getActivity()).ensureAccount(getActivity(),
                new BbsAccountManager.SimpleAccountCallback(getActivity()) {
                    @Override
                    public void onAccountState(String state) {
                        if (TopicViewFragment.this.isAdded()) {
                            if (state.equals("login")) {
                                // Addresses the reply to the selected post's author only while a
                                // post reply is pending.
                                mReplyLayout
                                .showReplyView(mPid != null ? selectedPost.author
                                        : null);
                            } else {
                                startActivityForResult(new Intent(
                                        getActivity(),
                                        LoginActivity.class),
                                        REQUEST_REPLY_POST);
                            }
                        }
                    }
                });
    }

    @Override
    public void onCancel(Boolean isEdited) {
        // An edited draft keeps its target pid so reopening continues the same reply.
        if (!isEdited) {
            mPid = null;
        }
    }

    /**
     * A CursorLoader over the thread's reply rows with a moving position bound per sort order. The
     * default bound uses a fixed first window of 10 rows, and loadMore widens it by raising or
     * lowering the bound.
     */
    private static class ReplyPostLoader extends CursorLoader {
        private static final int ORDER_ASCEND = 0;
        private static final int ORDER_DESCEND = 1;
        /**
         * Sentinel bounds per order: -1 for ascending and Integer.MAX_VALUE for descending. A
         * bound equal to its sentinel means no page has been loaded yet in that order.
         */
        public static final int[] INDEX_DEFAULT = new int[] { -1,
                Integer.MAX_VALUE };

        /**
         * Sticky rows pass either selection whatever the bound. The bound limits only regular
         * posts: up to it when ascending, from it when descending.
         */
        public static final String[] sReplySelections = new String[] {
                "tid=? AND position>1 AND (sticky=1 OR position<=?)",
                "tid=? AND position>1 AND (sticky=1 OR position>=?)" };
        public static final String[] sReplyOrderings = new String[] {
                "sticky DESC, position ASC",
                "sticky DESC, position DESC" };

        private final String mTid;

        private int mOrder = ORDER_DESCEND;
        /**
         * A copy, because loadMore writes into mIndex. Aliasing the static defaults would change
         * the sentinel for every loader.
         */
        private int[] mIndex = Arrays.copyOf(INDEX_DEFAULT,
                INDEX_DEFAULT.length);

        public ReplyPostLoader(Context context, String tid) {
            super(context);
            mTid = tid;
            setUri(BbsProvider.sPostUri);
            setSelection(sReplySelections[mOrder]);
            setSelectionArgs(getReplySelectionArgs());
            setSortOrder(getReplyOrdering());
        }

        private String[] getReplySelectionArgs() {
            // At the sentinel, ascending uses bound 10 and descending uses bound 1. For example, a
            // default descending query selects position>=1, which with the LIMIT from
            // getReplyOrdering gives the 10 highest positions.
            int i = (mIndex[mOrder] == INDEX_DEFAULT[mOrder]) ? mOrder == ORDER_ASCEND ? 10
                    : 1
                    : mIndex[mOrder];
                    return new String[] { mTid, String.valueOf(i) };
        }

        private String getReplyOrdering() {
            // LIMIT 10 is added only at the sentinel. Once a real bound is set, every row inside
            // the window is returned.
            return mIndex[mOrder] == INDEX_DEFAULT[mOrder] ? (sReplyOrderings[mOrder]
                    + " LIMIT 10")
                    : sReplyOrderings[mOrder];
        }

        public int getOrder() {
            return mOrder;
        }

        public void resetIndex() {
            // Resets both orders' bounds to their sentinels, so the next query uses the first-page
            // window again.
            mIndex = Arrays.copyOf(INDEX_DEFAULT,INDEX_DEFAULT.length);
        }

        public int getIndex() {
            return mIndex[mOrder];
        }

        public void toggleOrder() {
            // Switches between the two selections. The bound kept for the new order is reused,
            // then the cursor is reloaded.
            mOrder = mOrder == ORDER_DESCEND ? ORDER_ASCEND : ORDER_DESCEND;
            setSelection(sReplySelections[mOrder]);
            setSelectionArgs(getReplySelectionArgs());
            setSortOrder(getReplyOrdering());
            forceLoad();
        }

        public void loadMore(int position, int more) {
            // Moves the bound only when it lies within `more` of the given position. For example,
            // ascending from the sentinel -1 with position 10 gives bound 20, and descending from
            // the sentinel with position 85 gives bound 75. A bound already further along, such as
            // 30 against position 10, is kept.
            if (mOrder == ORDER_ASCEND && mIndex[mOrder] - position <= more) {
                mIndex[mOrder] = position + more;
            } else if (mOrder == ORDER_DESCEND
                    && position - mIndex[mOrder] <= more) {
                mIndex[mOrder] = position - more;
            }
            setSelectionArgs(getReplySelectionArgs());
            setSortOrder(getReplyOrdering());
            forceLoad();
        }
    }
}
