/*
 * Shows one question-and-answer thread: a header with the topic and its first post, a paged list
 * of answers below it, and a reply bar at the bottom. Topic data comes from a SoapLoader run
 * through the LoaderManager and handled in LocalLoaderCallback.updateTopic. The answers come from
 * QAndADetailListRequest, which reports back through the ResponseCallback methods. mCookie is
 * shared state for every write request (like, favourite, best answer, delete, report); it is
 * filled by ensureCookie's background task or by login callbacks, and each of those requests is
 * skipped while it is null. The calls must run in lifecycle order: onCreate reads the ids and
 * registers the reply receiver, onCreateView builds the views and the list request, and
 * onActivityCreated sets up the action bar, starts the loader, sets the request's parameters and
 * callback, and only then sends the first request. A reply is handed to SyncService, and the
 * broadcast receiver refreshes the list when that service reports back.
 */
package com.miui.miuibbs.business.qanda.qandadetail;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;
import com.miui.miuibbs.SyncService;
import com.miui.miuibbs.activity.AccountSettingActivity;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.BizResult;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.business.myspace.myfollows.FollowStatusTextView;
import com.miui.miuibbs.business.postdetail.PostDetailActivity;
import com.miui.miuibbs.provider.DialogInfo;
import com.miui.miuibbs.provider.Post;
import com.miui.miuibbs.provider.ReplyDraft;
import com.miui.miuibbs.provider.Segment;
import com.miui.miuibbs.provider.SoftKeyboardStateHelper;
import com.miui.miuibbs.provider.StatusInfo;
import com.miui.miuibbs.provider.Topic;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.provider.utility.EnTopicLoader;
import com.miui.miuibbs.provider.utility.SoapLoader;
import com.miui.miuibbs.provider.utility.TopicLoader;
import com.miui.miuibbs.provider.utility.VolleyRequestPathManager;
import com.miui.miuibbs.ui.utility.ImageItem;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.CameraUtil;
import com.miui.miuibbs.util.LogUtils;
import com.miui.miuibbs.util.NetWorkStatusManager;
import com.miui.miuibbs.util.PermissionUtil;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.ConfirmAccountTask;
import com.miui.miuibbs.utility.IntentExtra;
import com.miui.miuibbs.utility.Util;
import com.miui.miuibbs.widget.ActionMenu;
import com.miui.miuibbs.widget.AlertDialog;
import com.miui.miuibbs.widget.BaseCustomDialog;
import com.miui.miuibbs.widget.CustomListView;
import com.miui.miuibbs.widget.IRefreshView;
import com.miui.miuibbs.widget.OnScrollEdgeListener;
import com.miui.miuibbs.widget.RefreshListView;
import com.miui.miuibbs.widget.ReplyLayout;
import com.miui.miuibbs.widget.TitleActionBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements four callback roles: scroll-edge events drive paging, ReplyLayout events drive
 * replying and liking, QAndADetailListRequest results fill the list, and BaseCustomDialog
 * selections carry the long-press menu choice into onItemSelected.
 */
public class QAndADetailFragment extends Fragment implements OnScrollEdgeListener, ReplyLayout.OnReplyCallback,
        QAndADetailListRequest.ResponseCallback, BaseCustomDialog.OnItemSelectedListener {
    /**
     * Request codes for startActivityForResult. Except REQUEST_REPLY_TOPIC, which is also handed
     * to ActionUtil.replyTopic, each is used when the user has no forum account and is sent to
     * AccountSettingActivity; onActivityResult matches the code to resume the action that was cut
     * short.
     */
    public static final int REQUEST_REPLY_TOPIC = 0;
    public static final int REQUEST_REPLY_POST = 1;
    public static final int REQUEST_UPDATE_LIKE_STATUS = 2;
    public static final int REQUEST_UPDATE_FAVOURITE_STATUS = 3;
    public static final int REQUEST_REPORT_POST = 4;
    public static final int REQUEST_UPDATE_ITEM_LIKE_STATUS = 5;

    public static final String TAG = QAndADetailFragment.class.getSimpleName();
    /**
     * Generated once per fragment instance, passed to the topic loader, and used in onDestroy with
     * mQueue.cancelAll so queued requests that carry this tag are dropped when the fragment goes
     * away.
     */
    private final String mRequestTag = VolleyRequestPathManager.getInstance().generateRequestPath(TAG);

    /**
     * The error and empty layouts are ViewStubs inflated on first show; rlErrorLayout and
     * rlEmptyLayout stay null until then, which is why both visibility setters check for null
     * before touching them.
     */
    private ViewStub vsErrorLayout;
    private ViewStub vsEmptyLayout;
    private View rlErrorLayout;
    private View rlEmptyLayout;
    private RefreshListView refreshListView;
    private ReplyLayout rlReplyLayout;
    private QAndADetailHeaderView headerView;

    private TitleActionBar titleActionBar;
    private TextView tvErrorView;
    private ProgressBar progressBar;

    /**
     * Stays the empty string in this class and is passed as the type argument of setRequestParams.
     */
    private String mType = "";
    /**
     * Set by the long-press listener and read later by the menu handlers (best answer, reply,
     * copy, report, delete) and by the delete-post response, so it must be set before any of those
     * run.
     */
    private Post mSelectedPost;
    private BaseCustomDialog mDialog;
    private String mTid;
    /**
     * Post id that the next reply targets; null means the reply goes to the topic itself. It
     * starts from the arguments or saved state, is overwritten by reply(), and is cleared after
     * the sync service broadcast or when the reply bar is reopened for the topic.
     */
    private String mPid;
    /**
     * When true, showLoadFinished scrolls past the header to the first answer once the first data
     * arrives.
     */
    private boolean mIsPostPosition;
    /**
     * When true, showLoadFinished opens the reply bar 300 ms after the first data arrives.
     */
    private boolean mIsFromAnswer;
    private Topic mTopic;
    /**
     * One-shot guard: only the first successful list response reveals the list and runs the
     * auto-scroll and auto-reply steps; later pages and refreshes skip them.
     */
    private boolean mHasShowLoadFinished = false;

    private SoapLoader mTopicLoader;
    /**
     * Kept so onStop can cancel a pending cookie fetch and onStart can start it again.
     */
    private AsyncTask<Object, Void, Object> mGetCookieTask;

    /**
     * Account cookie map; null while logged out or before the fetch completes. Write requests
     * check it and do nothing when it is null.
     */
    private Map<String, String> mCookie;

    /**
     * Set only after onReplyClick hands a reply to SyncService; the receiver acts on a broadcast
     * only while this is true and then clears it.
     */
    private boolean mNeedReplyCallbackReceiver;
    private File mTempCameraFile;

    /**
     * URL of the first image segment of the first post, used as the picture for sharing and for
     * the favourite broadcast; stays null when the first post has no image.
     */
    private String mImageUrl;
    private String mFid;

    /**
     * Delete permission for the topic, taken from the first post, and the in-flight flag for a
     * topic delete; the latter is set through onUpdateDeleteStatus and cleared by the delete
     * listeners.
     */
    private volatile boolean mCanDeleteTopic;
    private volatile boolean mIsDeletingTopic;
    private boolean mIsFavourited;
    /**
     * Starts true and is set false after a best-answer request succeeds, which removes the "set
     * best answer" entry from later long-press menus; nothing in this class sets it back to true.
     */
    private boolean mHasNotSetBestAnswer = true;
    /**
     * Topic-level like state shown in the reply bar; set from the like-status response and flipped
     * after a successful like request.
     */
    private boolean mIsLiked;

    private QAndAPostListAdapter mListAdapter;
    private QAndADetailListRequest mQAndADetailListRequest;
    private RequestQueue mQueue;

    private FollowStatusTextView tvHeadFollowStatus;
    private FollowStatusTextView tvFollowStatus;
    private ImageView ivLeftIcon;
    private TextView tvLeftTitle;
    private TextView tvSubject;
    private TextView tvUserName;
    private ImageView ivActionAvatar;


    private Post mFirstPost;

    /**
     * Allows only one per-post like request at a time; set when a request is queued and cleared by
     * its response or error listener.
     */
    private boolean mIsLikeRequesting = false;

    /**
     * Post id held while the user goes through account setup so onActivityResult can finish the
     * report.
     */
    private String mReportPostId;

    private ActionMenu.PopupMenuCallBack mQAndADetailPopupMenuCallBack = new QAndADetailPopupMenuCallBack();
    private LoaderManager.LoaderCallbacks<Object> mLocalLoaderCallback = new LocalLoaderCallback();

    /**
     * Handles the like-status query. A StatusInfo error of "0" means success, and then type "on"
     * means the topic is liked, which is pushed to the reply bar. Empty or unparsable bodies leave
     * the state unchanged.
     */
    private Response.Listener<String> likeResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            if (!StringUtils.isEmpty(s)) {
                try {
                    Gson tGson = new Gson();
                    StatusInfo tStatusInfo = tGson.fromJson(s, StatusInfo.class);
                    if ("0".equals(tStatusInfo.getError())) {
                        mIsLiked = "on".equals(tStatusInfo.getType());
                        rlReplyLayout.setLike(mIsLiked);
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Handles the favourite-status query the same way as the like listener, then invalidates the
     * action menu so onPreparePopupMenu retitles the favourite item from mIsFavourited.
     */
    private Response.Listener<String> favouriteResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            if (!StringUtils.isEmpty(s)) {
                try {
                    Gson tGson = new Gson();
                    StatusInfo tStatusInfo = tGson.fromJson(s, StatusInfo.class);
                    if ("0".equals(tStatusInfo.getError())) {
                        mIsFavourited = "on".equals(tStatusInfo.getType());
                        titleActionBar.invalidateActionMenu();
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Receives every sync-service callback broadcast while the fragment exists. It refreshes the
     * list only for a reply this fragment started, preferring the locally held target pid over the
     * one in the intent. The flag is cleared even when the fragment is not added, so a later
     * broadcast does nothing.
     */
    private BroadcastReceiver mReplyCallbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded() && mNeedReplyCallbackReceiver) {
                String pid = intent.getStringExtra("pid");
                mQAndADetailListRequest.updateDataListAfterReply(mPid != null ? mPid : pid);
                mPid = null;
            }
            mNeedReplyCallbackReceiver = false;
        }
    };


    /**
     * The argument keys here must match the ones read in onCreate and written in
     * onSaveInstanceState.
     */
    public static QAndADetailFragment newInstance(String tid, String pid, boolean isPostPosition, boolean isFromAnswer) {
        QAndADetailFragment tFragment = new QAndADetailFragment();
        Bundle tBundle = new Bundle();
        tBundle.putString("tid", tid);
        tBundle.putString("pid", pid);
        tBundle.putBoolean("post_position", isPostPosition);
        tBundle.putBoolean("answer", isFromAnswer);
        tFragment.setArguments(tBundle);
        return tFragment;
    }

    /**
     * Saves the current mPid rather than the original argument, so a reply target chosen by the
     * user survives re-creation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tid", mTid);
        outState.putString("pid", mPid);
        outState.putBoolean("post_position", mIsPostPosition);
        outState.putBoolean("answer", mIsFromAnswer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Volley queue is the application-wide one, so onDestroy cancels only requests
        // carrying mRequestTag.
        mQueue = ((BbsApplication) getActivity().getApplicationContext()).getQueue();
        // Saved state takes priority over the arguments, because the fields may have changed since
        // newInstance.
        if (savedInstanceState != null) {
            mTid = savedInstanceState.getString("tid");
            mPid = savedInstanceState.getString("pid");
            mIsPostPosition = savedInstanceState.getBoolean("post_position");
            mIsFromAnswer = savedInstanceState.getBoolean("answer");
        } else {
            Bundle tArguments = getArguments();
            // With neither saved state nor arguments, tid and pid stay null and the method returns
            // here.
            if (tArguments == null) {
                return;
            }
            mTid = tArguments.getString("tid");
            mPid = tArguments.getString("pid");
            mIsPostPosition = tArguments.getBoolean("post_position");
            mIsFromAnswer = tArguments.getBoolean("answer");
        }
        // The receiver is registered on the activity for the fragment's whole life and
        // unregistered in onDestroy; it catches the completion broadcast of the sync service
        // started in onReplyClick.
        IntentFilter replyCallbackFilter = new IntentFilter();
        replyCallbackFilter.addAction("miui.intent.action.SYNC_SERVICE_CALLBACK");
        getActivity().registerReceiver(mReplyCallbackReceiver, replyCallbackFilter);
    }


    /**
     * Clears the pending-reply flag before unregistering, then releases the header, both follow
     * views' event registrations, and the topic loader, and cancels tagged requests. It relies on
     * the views and loader created in onCreateView and onActivityCreated.
     */
    @Override
    public void onDestroy() {
        mNeedReplyCallbackReceiver = false;
        getActivity().unregisterReceiver(mReplyCallbackReceiver);
        headerView.onDestroy();
        tvHeadFollowStatus.unRegisterEvent();
        tvFollowStatus.unRegisterEvent();
        mTopicLoader.onDestroy();
        mQueue.cancelAll(mRequestTag);
        super.onDestroy();
    }

    /**
     * Order matters: the reply layout and the header must exist before initRefreshListView, which
     * adds the header to the list. The list request is created here, but its parameters and
     * callback are set only in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View tRoot = inflater.inflate(R.layout.fragment_q_and_a_detail, container, false);
        initNoDataLayout(tRoot);

        initReplyLayout(tRoot);
        initListViewHeader(inflater);
        initRefreshListView(tRoot);

        addSoftKeyboardStateListenerForView(tRoot);

        mQAndADetailListRequest = new QAndADetailListRequest(getActivity());
        return tRoot;
    }

    private void initNoDataLayout(final View root) {
        progressBar = (ProgressBar) root.findViewById(android.R.id.progress);
        vsErrorLayout = (ViewStub) root.findViewById(R.id.vsErrorLayout);
        vsEmptyLayout = (ViewStub) root.findViewById(R.id.vsEmptyLayout);
    }

    private void initReplyLayout(final View root) {
        rlReplyLayout = (ReplyLayout) root.findViewById(R.id.replyLayout);
        rlReplyLayout.setActionVisible(true);
        rlReplyLayout.setReplyCallback(QAndADetailFragment.this);
    }


    /**
     * Inflated without a parent so it can be added to the ListView as a header row.
     */
    private void initListViewHeader(LayoutInflater inflater) {
        headerView = (QAndADetailHeaderView) inflater.inflate(R.layout.header_q_and_a_detail, null);
    }

    /**
     * Adds the header before setAdapter, which older ListView versions require. Every list
     * position therefore starts with this header, and code that maps positions to adapter items
     * has to subtract the header count.
     */
    private void initRefreshListView(final View root) {
        refreshListView = (RefreshListView) root.findViewById(R.id.refreshListView);
        refreshListView.setRefreshable(true);
        refreshListView.setOnScrollEdgeListener(this);
        refreshListView.getRefreshableView().setDividerHeight(0);

        refreshListView.getRefreshableView().addHeaderView(headerView);
        mListAdapter = new QAndAPostListAdapter(this);
        refreshListView.getRefreshableView().setAdapter(mListAdapter);

        refreshListView.getRefreshableView().setHeaderDividersEnabled(false);
        // FOCUS_AFTER_DESCENDANTS lets focusable widgets inside a row take focus before the row
        // itself.
        refreshListView.getRefreshableView().setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    /**
     * Called from onActivityCreated after initActionBar, because the scroll listener below uses
     * tvSubject, tvLeftTitle, tvFollowStatus, tvUserName and ivActionAvatar, which are bound
     * there.
     */
    private void initListener() {
        refreshListView.setRefreshListener(new IRefreshView.OnRefreshListener() {
            @Override
            public void doRefreshInBackground() {
                // Pull-to-refresh reloads the first page (true) with the current cookie;
                // refreshComplete is then called from onRefreshDownUpdateView. When offline, only
                // a toast is shown.
                if(NetWorkStatusManager.getInstance().isNetworkConnected()) {
                    mQAndADetailListRequest.sendRequest(mCookie, true);
                }else{
                    UiUtil.showToast(R.string.net_work_error);
                }
            }
        });

        refreshListView.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener());

        refreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while the long-press dialog is showing.
                if(mDialog == null || !mDialog.isShowing()){
                    // parent.getAdapter() is the header-wrapping adapter, so position already
                    // counts the header and getItem returns the matching row; the instanceof check
                    // skips the header row, which is not a Post.
                    if(parent.getAdapter() != null && parent.getAdapter().getItem(position) != null && parent.getAdapter().getItem(position) instanceof  Post) {
                            Post tPost = (Post) parent.getAdapter().getItem(position);
                            // Rows of itemType 3 open the reply bar for the topic; every other
                            // post opens PostDetailActivity in answer mode for its tid and pid.
                            if (tPost.itemType == 3) {
                                showReplyView();
                            } else {
                                Intent tIntent = new Intent(getActivity(), PostDetailActivity.class);
                                tIntent.putExtra("tid", tPost.tid);
                                tIntent.putExtra("pid", tPost.pid);
                                tIntent.putExtra("mode", "answer");
                                startActivity(tIntent);
                            }
                        }
                }
            }
        });
        refreshListView.setScrollListenerForStatus(new RefreshListView.OnScrollListenerForStatus() {
            @Override
            public void onScroll() {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The fade only runs while the header is the first visible row. rate = -top /
                // subjectBottom, so with a subject bottom of 200 and the header scrolled to top
                // -50, rate is 0.25: the left title fades to 0.75 while the follow button, user
                // name and avatar fade in to 0.25.
                int subjectBottom = tvSubject.getBottom();
                if(firstVisibleItem == 0){
                    View firstView = view.getChildAt(0);
                    if(firstView != null) {
                        int top = firstView.getTop();

                        float rate =((float)-top)/subjectBottom;
                        // The integer alpha for the follow button's background is clamped to
                        // 0..255, while the float rate is passed to the view alphas as it is. For
                        // example, with top -300 and subjectBottom 200 the rate is 1.5 and the
                        // background alpha is clamped from 382 to 255.
                        int alpha = (int)(255 * rate);
                        if(alpha < 0){
                            alpha = 0;
                        }else if(alpha > 255){
                            alpha = 255;
                        }
                        tvLeftTitle.setAlpha(1 - rate);
                        tvFollowStatus.getBackground().setAlpha(alpha);
                        tvFollowStatus.setAlpha(rate);
                        tvUserName.setAlpha(rate);
                        ivActionAvatar.setAlpha(rate);
                    }
                }

            }
        });
    }

    /**
     * Opening the soft keyboard hides the attachment panel of the reply bar, and closing it shows
     * the action row again.
     */
    private void addSoftKeyboardStateListenerForView(final View view){
        SoftKeyboardStateHelper tSoftKeyboardStateHelper = new SoftKeyboardStateHelper(view);
        tSoftKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened() {
                rlReplyLayout.hideAttachView();
            }

            @Override
            public void onSoftKeyboardClosed() {
                rlReplyLayout.showActionView();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * initActionBar runs first because it reads headerView and refreshListView. The loader is
     * started before the request parameters are set. Both the parameters and the callback must be
     * in place before initListData sends the first request.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initActionBar();

        // After re-creation initLoader returns the existing loader rather than creating a new one.
        // The cast holds because onCreateLoader builds only SoapLoader subclasses for
        // TOPIC_LOADER. The stored loader is used for retries, for reloading after a topic reply,
        // and in onDestroy.
        mTopicLoader = (SoapLoader) getLoaderManager().initLoader(TOPIC_LOADER, null, mLocalLoaderCallback);
        mQAndADetailListRequest.setRequestParams(mTid, mPid, mType, 0);
        mQAndADetailListRequest.setResponseCallback(this);

        initListener();
        initListData();
    }

    /**
     * Configures the host activity's shared title bar, so the host must be a QAndADetailActivity
     * for the cast to hold. Tapping the action button opens the popup menu built by
     * QAndADetailPopupMenuCallBack.
     */
    private void initActionBar() {
        titleActionBar = ((QAndADetailActivity) getActivity()).getTitleActionBar();
        titleActionBar.setLeftTitle(R.string.ask_and_answer);
        titleActionBar.setLeftTitleTextColor(R.color.color_black_60);
        titleActionBar.setImageAction(R.drawable.action_bar_menu_bg_black);
        titleActionBar.setIcon(R.drawable.left_array_normal);
        titleActionBar.showBottomLine();
        titleActionBar.setOnActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleActionBar.showActionMenu();
            }
        });
        titleActionBar.initActionMenu(mQAndADetailPopupMenuCallBack);
        titleActionBar.setViewCanScrollTop(refreshListView.getRefreshableView());
        initFollowStatusUI();
        titleActionBar.setRightContentDescription(getString(R.string.accessibility_action_bar_more));
    }

    /**
     * Replaces the action bar's home area with a custom layout holding the back icon, title,
     * author avatar, name and a second follow button. These are the views the list scroll listener
     * fades. Both follow views share mFollowStatusClickListener, so they use the same cookie and
     * author id.
     */
    private void initFollowStatusUI(){
        tvSubject = (TextView)headerView.findViewById(R.id.tvSubject);
        tvHeadFollowStatus = (FollowStatusTextView)headerView.findViewById(R.id.tvHeadFollowStatus);
        tvHeadFollowStatus.setFollowClickListener(mFollowStatusClickListener);

        View actionBarRoot = titleActionBar.getActionBarParentLayout();

        LinearLayout left = (LinearLayout) actionBarRoot
                .findViewById(android.R.id.home);
        // The default home content is removed and the right padding set to zero so the custom
        // layout fills the area.
        left.removeAllViews();
        left.setPadding(left.getPaddingLeft(), left.getPaddingTop(), 0, left.getPaddingBottom());
        LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.action_bar_home_layout_for_topic_view, null);
        // Giving the follow container a click listener makes it clickable, so taps on it are
        // consumed there instead of reaching the parent.
        view.findViewById(R.id.flFollowContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        left.addView(view, llLp);
        titleActionBar.initActionBarView(actionBarRoot);
        ivLeftIcon = (ImageView)view.findViewById(R.id.action_bar_icon);
        ivLeftIcon.setContentDescription(getString(R.string.accessibility_action_bar_back));
        tvLeftTitle = (TextView) view.findViewById(R.id.tvLeftTitle);
        // The left title and its color are set again because the home area now holds the custom
        // layout.
        titleActionBar.setLeftTitle(R.string.ask_and_answer);
        titleActionBar.setLeftTitleTextColor(R.color.color_black_60);
        tvFollowStatus = (FollowStatusTextView)view.findViewById(R.id.tvFollowStatus);
        tvFollowStatus.setFollowClickListener(mFollowStatusClickListener);
        tvUserName = (TextView)view.findViewById(R.id.tvUserName);
        ivActionAvatar = (ImageView)view.findViewById(R.id.ivActionAvatar);
    }

    /**
     * Does nothing until a topic is loaded. Otherwise it shows the author's avatar and name and
     * has both follow views query their state; those views get their parameters from
     * mFollowStatusClickListener, which returns null until mCookie is set.
     */
    private void updateActionAndFollowStatus(Topic topic){
        if(topic != null){
            UiUtil.loadUserAvater(ivActionAvatar, topic.getAuthorid());
            tvUserName.setText(topic.getAuthor());
            tvFollowStatus.queryFollowStatus();
            tvHeadFollowStatus.queryFollowStatus();
        }
    }

    /**
     * Initial load. Offline shows the empty layout, which retries on tap; a cached cookie sends
     * the first page right away; otherwise getCookie decides.
     */
    private void initListData() {
        if (NetWorkStatusManager.getInstance().isNotNetworkConnected()) {
            showEmpty();
        } else {
            if (mCookie != null) {
                mQAndADetailListRequest.sendRequest(mCookie, true);
            } else {
                getCookie();
            }
        }
    }

    /**
     * A logged-out user loads the list without a cookie. A logged-in user's first page is sent
     * only after ensureCookie obtains the cookie.
     */
    private void getCookie() {
        if(BbsAccountManager.getInstance().isLogin()){
            ensureCookie();
        }else{
            mQAndADetailListRequest.sendRequest(mCookie, true);
        }
    }

    /**
     * Does nothing when a cookie is already cached. Otherwise it fetches the cookie off the main
     * thread and, on success, queries favourite and like status and reloads the first page. If the
     * fetch returns null, no request is sent. Steps placed after a call to this method do not wait
     * for it.
     */
    private void ensureCookie() {
        if (mCookie == null) {
            mGetCookieTask = new AsyncTask<Object, Void, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    return BbsAccountManager.getInstance().getAccountCookie();
                }

                @Override
                protected void onPostExecute(Object o) {
                    if (o != null) {
                        // The background result is cast unchecked to the cookie map returned by
                        // getAccountCookie.
                        mCookie = (Map<String, String>) o;

                        final Map<String, String> tParam = UriUtil.queryBuilder()
                                .put("tid", mTid)
                                .build();

                        // Favourite and like status are queried in parallel with no error
                        // listener, so a failed query leaves mIsFavourited and mIsLiked unchanged.
                        mQueue.add(new CookieRequest(Request.Method.POST, UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_GET_FAVORATE)).toString(), tParam, mCookie, favouriteResponseListener, null));
                        mQueue.add(new CookieRequest(Request.Method.POST, UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_GET_LIKE)).toString(), tParam, mCookie, likeResponseListener, null));
                        mQAndADetailListRequest.sendRequest(mCookie, true);
                    }
                }
            }.execute();
        }
    }

    /**
     * Repeats the status queries and the first-page reload with the current cookie. It is called
     * after a login completes and does nothing when the login left mCookie null.
     */
    private void updateSelfStatus() {
        if (mCookie != null) {
            Map<String, String> param = UriUtil.queryBuilder()
                    .put("tid", mTid)
                    .build();
            mQueue.add(new CookieRequest(Request.Method.POST, UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_GET_FAVORATE)).toString(), param, mCookie, favouriteResponseListener, null));
            mQueue.add(new CookieRequest(Request.Method.POST, UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_GET_LIKE)).toString(), param, mCookie, likeResponseListener, null));
            mQAndADetailListRequest.sendRequest(mCookie, true);
        }
    }
    /**
     * Toggles the sort order held by the list request, then redraws the button from the new order.
     */
    public void onClickBtnSort(Button btnSort){
        mQAndADetailListRequest.clickUpdateOrderReverse();
        updatePostSortStatus(btnSort);
    }

    public void updatePostSortStatus(Button btnSort){
        int tDrawableLeft;
        // An order value of 0 shows the ascending icon and the date-order label; any other value
        // shows the descending icon and the reverse label.
        if (mQAndADetailListRequest.getOrderReverse() == 0) {
            tDrawableLeft = R.drawable.order_ascend;
        } else {
            tDrawableLeft = R.drawable.order_descend;
        }
        btnSort.setCompoundDrawablesWithIntrinsicBounds(tDrawableLeft,0,0,0);
        btnSort.setText(mQAndADetailListRequest.getOrderReverse() == 0 ?
                R.string.order_by_dateline :
                R.string.reverse_order_by_dateline);
    }



    /**
     * Shows only the spinner and hides the error layout, the empty layout and the reply bar.
     */
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        setErrorLayoutVisible(false, "");
        setEmptyLayoutVisible(false);
        rlReplyLayout.setVisibility(View.GONE);
    }

    private void showEmpty() {
        progressBar.setVisibility(View.GONE);
        setErrorLayoutVisible(false, "");

        setEmptyLayoutVisible(true);

        rlReplyLayout.setVisibility(View.GONE);
    }


    /**
     * Only shows the error layout. The first time it becomes visible, ShowErrorLayoutThread also
     * hides the spinner, the empty layout and the reply bar.
     */
    private void showError(String hint) {
        setErrorLayoutVisible(true, hint);
    }

    /**
     * Hands the change to the UI thread through runOnUiThread, which runs it at once when already
     * on that thread; once the fragment has no activity, nothing happens.
     */
    private void setErrorLayoutVisible(boolean isVisible, String hint) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new ShowErrorLayoutThread(isVisible, hint));
        }
    }

    /**
     * The first visible request inflates the stub and adds a retry click listener. Hiding before
     * it has ever been shown does nothing, because there is nothing inflated to hide.
     */
    private void setEmptyLayoutVisible(boolean isVisible) {
        if (rlEmptyLayout != null) {
            rlEmptyLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        } else {
            if (isVisible) {
                rlEmptyLayout = vsEmptyLayout.inflate();
                rlEmptyLayout.setVisibility(View.VISIBLE);
                rlEmptyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickEmptyLayoutUpdateData();
                    }
                });
            }
        }
    }


    /**
     * Retry from the empty layout: reloads the topic from the network and the first page of
     * answers, or keeps the empty layout while still offline.
     */
    private void clickEmptyLayoutUpdateData() {
        if (NetWorkStatusManager.getInstance().isNotNetworkConnected()) {
            showEmpty();
        } else {
            mTopicLoader.remoteLoad();
            mQAndADetailListRequest.sendRequest(mCookie, true);
        }
    }

    /**
     * The chosen entry is matched by its label text, not by position, because the menu built on
     * long press varies: best answer, report and delete are optional. The labels come from the
     * same string resources used to build that menu.
     */
    @Override
    public void onItemSelected(List<DialogInfo> menuList, int position) {
        String tSelected = menuList.get(position).getInfo();
        String tSetBestAnswerString = getString(R.string.set_best_answer);
        String tReplyString = getString(R.string.reply);
        String tCopyString = getString(R.string.copy);
        String tReportString = getString(R.string.report_post);
        String tDeleteString = getString(R.string.delete_post);
        if (position >= 0 && position < menuList.size()) {
            if (tSelected.equalsIgnoreCase(tSetBestAnswerString)) {
                setBestAnswer(mSelectedPost.pid, mSelectedPost.tid);
            } else if (tSelected.equalsIgnoreCase(tReplyString)) {
                reply(mSelectedPost.author, mSelectedPost.pid);
            } else if (tSelected.equalsIgnoreCase(tCopyString)) {
                copy();
            } else if (tSelected.equalsIgnoreCase(tReportString)) {
                report(mSelectedPost.pid);
            } else if (tSelected.equalsIgnoreCase(tDeleteString)) {
                dealDeletePost();
            }
        }
    }

    /**
     * Needs a cookie. On success the selected post is marked as best answer, the list redraws, and
     * the menu option goes away; the server's description is shown as a toast whenever the
     * response parses, whether or not it succeeded.
     */
    private void setBestAnswer(final String pid,final String tid) {
            if (mCookie != null) {
                Map<String, String> tAgreeParam = new HashMap<>();
                tAgreeParam.put("tid", tid);
                tAgreeParam.put("pid", pid);
                mQueue.add(new CookieRequest(Request.Method.POST, UriUtil.buildUri(ApiManager.getInstance().getPath("Path2/Q_AND_A_SET_BEST_ANSWER")).toString(), tAgreeParam, mCookie, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (!StringUtils.isEmpty(s)) {
                            try {
                                Gson tGson = new Gson();
                                BizResult tBizResult = tGson.fromJson(s, BizResult.class);
                                if(tBizResult.isSuccess()){
                                    mSelectedPost.setBestAnswer("1");
                                    mListAdapter.notifyDataSetChanged();
                                    mHasNotSetBestAnswer = false;
                                }
                                if(isAdded()) {
                                    UiUtil.showToast(tBizResult.getDesc());
                                }
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, null));
            }
    }


    /**
     * A logged-in user gets the reply bar aimed at the given post. Otherwise a login flow runs:
     * onLoginSuccess stores the cookie, onLoginFailed clears it, and onResponseSuccess refreshes
     * status and then opens the reply. A user without a forum account goes to account settings and
     * is resumed through onActivityResult.
     */
    public void reply(final String author,final String pid) {
        if(BbsAccountManager.getInstance().isLogin()) {
            mPid = pid;
            rlReplyLayout.showReplyView(author);
        }else{
            BbsAccountManager.getInstance().loginAccount(getActivity(), new ConfirmAccountTask.SimpleMyInfoCallback(getActivity()) {
                @Override
                public void onLoginSuccess(Map<String, String> xiaoMiAccountCookies) {
                    mCookie = xiaoMiAccountCookies;
                }

                @Override
                public void onLoginFailed(String desc) {
                    super.onLoginFailed(desc);
                    mCookie = null;
                }

                @Override
                public void onResponseSuccess() {
                    updateSelfStatus();
                    mPid = pid;
                    rlReplyLayout.showReplyView(author);
                }

                @Override
                public void onNoAccountForForum() {
                    if(getActivity() != null) {
                        startActivityForResult(new Intent(getActivity(), AccountSettingActivity.class), REQUEST_REPLY_POST);
                    }
                }
            });
        }
    }

    /**
     * Builds plain text from the selected post by joining every segment except images and videos,
     * with no separator. For example, text "Hi ", an image, then text "there" copies as "Hi
     * there". When the post has no segment list, nothing is copied.
     */
    private void copy() {
        List<Segment> tSegments = mSelectedPost.msgSegments;
        if (tSegments != null) {
            StringBuilder tBuilder = new StringBuilder();
            for (Segment s : tSegments) {
                if (!"img".equals(s.type) && !"video".equals(s.type)) {
                    tBuilder.append(s.content);
                }
            }
            ActionUtil.copyToClipboard(getActivity(), tBuilder.toString());
        }
    }

    /**
     * Runs only while the fragment is attached to a usable activity. When no forum account exists,
     * the id is stored in mReportPostId so onActivityResult can report after account setup.
     */
    private void report(final String id) {
        if(isAdded() && Util.isActivityAvailable(getActivity())) {
            if (BbsAccountManager.getInstance().isLogin()) {
                ActionUtil.reportPost(getActivity(), id, mTid, mCookie);
            } else {
                BbsAccountManager.getInstance().loginAccount(getActivity(), new ConfirmAccountTask.SimpleMyInfoCallback(getActivity()) {
                    @Override
                    public void onLoginSuccess(Map<String, String> xiaoMiAccountCookies) {
                        mCookie = xiaoMiAccountCookies;
                    }

                    @Override
                    public void onLoginFailed(String desc) {
                        super.onLoginFailed(desc);
                        mCookie = null;
                    }

                    @Override
                    public void onResponseSuccess() {
                        updateSelfStatus();
                        ActionUtil.reportPost(getActivity(), id, mTid, mCookie);
                    }

                    @Override
                    public void onNoAccountForForum() {
                        if(getActivity() != null) {
                            mReportPostId = id;
                            startActivityForResult(new Intent(getActivity(), AccountSettingActivity.class), REQUEST_REPORT_POST);
                        }
                    }
                });
            }
        }
    }

    /**
     * Needs a cookie. A post deletable by its author is sent at once with a fixed reason;
     * otherwise a reason picker is shown first. On success the post is removed from the list by
     * its pid; empty, failed or error responses show a failure toast.
     */
    private void deletePost(final boolean isDeleteByAuthor) {
        if (mCookie != null) {
            Response.Listener<String> tResponseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if(isAdded()) {
                        if (StringUtils.isEmpty(response)) {
                            UiUtil.showToast(R.string.delete_failed);
                        } else {
                            try {
                                Gson gson = new Gson();
                                BizResult bizResult = gson.fromJson(response, BizResult.class);
                                if (bizResult.isSuccess()) {
                                    UiUtil.showToast(R.string.delete_success);
                                    if(mSelectedPost != null) {
                                        mQAndADetailListRequest.deleteSpecialPost(mSelectedPost.getPid());
                                    }
                                } else {
                                    UiUtil.showToast(R.string.delete_failed);
                                }
                            } catch (JsonSyntaxException e) {
                                LogUtils.errorReport(TAG, "QandADetailFragment.deletePost", null, null, response);
                            }
                        }
                    }
                }
            };

            Response.ErrorListener tResponseErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(isAdded()) {
                        UiUtil.showToast(R.string.delete_failed);
                    }
                }
            };

            // This map is handed on by reference, so the reason picker can add "reason" to it
            // before the request is sent.
            Map<String, String> tAgreeParam = new HashMap<>();
            tAgreeParam.put("fid", mFid);
            tAgreeParam.put("tid", mTid);
            tAgreeParam.put("pid", mSelectedPost.getPid());
            if (isDeleteByAuthor) {
                tAgreeParam.put("reason", getActivity().getString(R.string.delete_info));
                mQAndADetailListRequest.sendDeleteRequest("Path1/DELETE_POST", tAgreeParam, tResponseListener, tResponseErrorListener);
            } else {
                showDeleteReasonAndSendRequest("Path1/DELETE_POST", tAgreeParam, tResponseListener, tResponseErrorListener);
            }
        }
    }

    private void dealDeletePost() {
        if (isAdded()) {
            // Whether the post may be deleted by its author decides between a direct delete and
            // the reason picker.
            deletePost(mSelectedPost.isDeleteByAuthor());
        }
    }


    /**
     * Needs a cookie. Both topic paths end in a confirmation dialog: a topic deletable by its
     * author gets a fixed reason, and otherwise the reason picker comes first. On success the
     * activity finishes, and both listeners clear mIsDeletingTopic.
     */
    private void deleteTopic() {
        if (mCookie != null) {
            Response.Listener<String> tResponseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if(isAdded()) {
                        mIsDeletingTopic = false;
                        if (StringUtils.isEmpty(response)) {
                            UiUtil.showToast(R.string.delete_failed);
                        } else {
                            try {
                                Gson gson = new Gson();
                                BizResult bizResult = gson.fromJson(response, BizResult.class);
                                if (bizResult.isSuccess()) {
                                    UiUtil.showToast(R.string.delete_success);
                                    getActivity().finish();
                                } else {
                                    UiUtil.showToast(R.string.delete_failed);
                                }
                            } catch (JsonParseException e) {
                                LogUtils.errorReport(TAG, "TopicViewFragment.deleteTopic", null, null, e.toString());
                                UiUtil.showToast(R.string.delete_failed);
                            }
                        }
                    }
                }
            };

            Response.ErrorListener tResponseErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(isAdded()) {
                        mIsDeletingTopic = false;
                        UiUtil.showToast(R.string.delete_failed);
                    }
                }
            };

            Map<String, String> tAgreeParam = new HashMap<>();
            tAgreeParam.put("fid", mFid);
            tAgreeParam.put("tid", mTid);

            // When the first post has not arrived yet, the reason-picker path is taken.
            if (mFirstPost != null && mFirstPost.isDeleteByAuthor()) {
                tAgreeParam.put("reason", getActivity().getString(R.string.delete_info));
                showDeleteTopicDialog("Path1/DELETE_TOPIC", tAgreeParam, tResponseListener, tResponseErrorListener);
            } else {
                showDeleteReasonAndSendRequest("Path1/DELETE_TOPIC", tAgreeParam, tResponseListener, tResponseErrorListener);
            }
        }
    }

    /**
     * Confirmation before a topic delete. A second confirmation while mIsDeletingTopic is set only
     * shows a do-not-repeat toast; the flag is set through onUpdateDeleteStatus and cleared by the
     * delete listeners.
     */
    private void showDeleteTopicDialog(final String tPath,
                                       final Map<String, String> tAgreeParam,
                                       final Response.Listener tResponseListener,
                                       final Response.ErrorListener tResponseErrorListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.delete_reminder)
                .setMessage(R.string.delete_message)
                .setPositiveButton(R.string.delete_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        if (mIsDeletingTopic) {
                            UiUtil.showToast(R.string.toast_do_not_repeat_request);
                        } else {
                            mQAndADetailListRequest.sendDeleteRequest(tPath, tAgreeParam, tResponseListener, tResponseErrorListener);
                        }
                    }
                })
                .setNegativeButton(R.string.delete_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Offers four reasons, and the chosen label becomes the "reason" parameter. A topic delete,
     * recognised by its path string, goes on to the confirmation dialog; a post delete is sent
     * immediately.
     */
    private void showDeleteReasonAndSendRequest(final String tPath,
                                                final Map<String, String> tAgreeParam,
                                                final Response.Listener tResponseListener,
                                                final Response.ErrorListener tResponseErrorListener) {
        final ArrayList<DialogInfo> tDeleteList = new ArrayList<DialogInfo>() {
            {
                add(new DialogInfo(getActivity().getString(R.string.spam)));
                add(new DialogInfo(getActivity().getString(R.string.ad_fraud)));
                add(new DialogInfo(getActivity().getString(R.string.obscenity)));
                add(new DialogInfo(getActivity().getString(R.string.other_reasons)));
            }
        };
        final BaseCustomDialog tDialog = new BaseCustomDialog.Builder(getActivity())
                .setDataList(tDeleteList)
                .create();
        tDialog.setOnItemClickListener(new BaseCustomDialog.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                tAgreeParam.put("reason", tDeleteList.get(position).getInfo());
                if (tPath.equalsIgnoreCase("Path1/DELETE_TOPIC")) {
                    tDialog.dismiss();
                    showDeleteTopicDialog(tPath, tAgreeParam, tResponseListener, tResponseErrorListener);
                } else {
                    mQAndADetailListRequest.sendDeleteRequest(tPath, tAgreeParam, tResponseListener,
                            tResponseErrorListener);
                    tDialog.dismiss();
                }
            }

        });
        tDialog.show();
    }


    /**
     * Pause and resume are forwarded to the header view so it can follow the fragment's lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        headerView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        headerView.onResume();
    }

    /**
     * Restarts a cookie fetch cancelled in onStop; ensureCookie returns early when a cookie is
     * already cached, so a new fetch starts only when none was stored.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mGetCookieTask != null && mGetCookieTask.isCancelled()) {
            ensureCookie();
        }
    }

    @Override
    public void onStop() {
        // A cancelled AsyncTask does not call onPostExecute, so no requests are sent from a
        // stopped fragment. The cookie stays null, and onStart starts a new task.
        if (mGetCookieTask != null) {
            mGetCookieTask.cancel(true);
        }
        super.onStop();
    }

    /**
     * Results other than RESULT_OK go to super, which drops the action that was interrupted. In
     * the account-setup cases ensureCookie only starts an asynchronous fetch, so the step that
     * follows it runs at once with whatever mCookie holds at that moment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK != resultCode) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case IntentExtra.REQUEST_PICK_IMAGE: {
                if (data != null) {
                    // Collects the data path of each picked image and adds them to the reply bar
                    // as attachments.
                    List<ImageItem> tImages = data.getParcelableArrayListExtra("image_list");
                    if (tImages != null) {
                        List<String> tPaths = new ArrayList<>();
                        for (int i = 0; i < tImages.size(); i++) {
                            tPaths.add(tImages.get(i).getData());
                        }
                        rlReplyLayout.addImage(tPaths);
                    }
                }
            }
            break;
            case IntentExtra.REQUEST_TAKE_PHOTO: {
                // Uses the file prepared in onAttachPhoto; if none was prepared, the result is
                // ignored.
                if (mTempCameraFile != null) {
                    rlReplyLayout.dealTakePhotoCallback(mTempCameraFile);
                }
            }
            break;
            // Fetches the cookie and opens the topic reply screen with REQUEST_REPLY_TOPIC; that
            // result later reloads the topic from the network.
            case 21: {
                ensureCookie();
                replyTopic();
            }
            break;
            case REQUEST_REPLY_TOPIC:
                ensureCookie();
                mTopicLoader.remoteLoad();
                break;
            // After account setup the reply bar is reopened with the reply target cleared.
            case REQUEST_REPLY_POST:
                ensureCookie();
                mPid = null;
                rlReplyLayout.showReplyView(null);
                break;
            case REQUEST_UPDATE_LIKE_STATUS:
                ensureCookie();
                // The like state is redrawn from the current flag; no like request is sent here.
                rlReplyLayout.updateLike(mIsLiked);
                break;
            case REQUEST_UPDATE_FAVOURITE_STATUS:
                ensureCookie();
                titleActionBar.invalidateActionMenu();
                break;
            case REQUEST_REPORT_POST:
                ensureCookie();
                ActionUtil.reportPost(getActivity(), mReportPostId, mTid, mCookie);
                break;
            case REQUEST_UPDATE_ITEM_LIKE_STATUS:
                ensureCookie();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Starts the topic reply screen; its result arrives as REQUEST_REPLY_TOPIC and reloads the
     * topic.
     */
    private void replyTopic() {
        ActionUtil.replyTopic(this, mTid, REQUEST_REPLY_TOPIC);
    }


    /**
     * Stores the first post for the topic-delete checks, updates delete visibility in the action
     * menu and the header, and keeps the first image segment's URL for sharing. When the first
     * post has no image, mImageUrl keeps its previous value.
     */
    private void updateFirstPost(final Post firstPost) {
        if (firstPost != null) {
            if (firstPost != null) {
                mFirstPost = firstPost;
                mCanDeleteTopic = mFirstPost.canBeDeleted();
            }
            if (titleActionBar != null) {
                titleActionBar.invalidateActionMenu();
            }
            headerView.updateFirstPost(firstPost);
            List<Segment> tSegments = firstPost.msgSegments;
            if (tSegments != null) {
                for (Segment s : tSegments) {
                    if (s != null && "img".equals(s.type)) {
                        mImageUrl = s.content;
                        break;
                    }
                }
            }
        }
    }


    /**
     * Runs its body once, on the first successful list response. It swaps the loading states for
     * the list and the reply bar, then optionally opens the reply bar after 300 ms and scrolls to
     * the first answer in a posted runnable, so the list has laid out the new rows first.
     */
    private void showLoadFinished() {
        if (!mHasShowLoadFinished) {
            mHasShowLoadFinished = true;
            setEmptyLayoutVisible(false);
            setErrorLayoutVisible(false, "");
            progressBar.setVisibility(View.GONE);
            refreshListView.setVisibility(View.VISIBLE);
            rlReplyLayout.setVisibility(View.VISIBLE);

            if (mIsFromAnswer) {
                rlReplyLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showReplyView();
                    }
                }, 300);
            }
            if (mIsPostPosition) {
                refreshListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRepliesClick();
                    }
                }, 0);
            }
        }
    }

    /**
     * Does nothing unless the reply bar is attached to a window. Otherwise it focuses the input,
     * starts a cookie fetch if needed, and aims the reply at the topic by clearing mPid.
     */
    private void showReplyView(){
        if(rlReplyLayout.isAttachedToWindow()){
                rlReplyLayout.getEditTextFocus();
                ensureCookie();
                mPid = null;
                rlReplyLayout.showReplyView(null);
        }
    }

    @Override
    public void onScrollHead() {
    }

    /**
     * Paging: at the bottom of the list, if the request reports another page, it shows the footer
     * and fetches the next page (false means append). onResponseSuccess or onResponseFail hides
     * the footer again.
     */
    @Override
    public void onScrollFoot() {
        if(NetWorkStatusManager.getInstance().isNotNetworkConnected()){
            UiUtil.showToast(R.string.net_work_error);
        }else {
            if (mQAndADetailListRequest.hasNextPage()) {
                refreshListView.showRefreshFooter();
                mQAndADetailListRequest.sendRequest(mCookie, false);
            }
        }
    }

    /**
     * Topic-level like from the reply bar. It follows the same login flow as reply; a user without
     * a forum account returns through REQUEST_UPDATE_LIKE_STATUS.
     */
    @Override
    public void onLikeClick() {
        if(isAdded()) {
            if(BbsAccountManager.getInstance().isLogin()) {
                bottomLikeRequest();
            }else{
                BbsAccountManager.getInstance().loginAccount(getActivity(), new ConfirmAccountTask.SimpleMyInfoCallback(getActivity()) {
                    @Override
                    public void onLoginSuccess(Map<String, String> xiaoMiAccountCookies) {
                        mCookie = xiaoMiAccountCookies;
                    }

                    @Override
                    public void onLoginFailed(String desc) {
                        super.onLoginFailed(desc);
                        mCookie = null;
                    }

                    @Override
                    public void onResponseSuccess() {
                        updateSelfStatus();
                        bottomLikeRequest();
                    }

                    @Override
                    public void onNoAccountForForum() {
                        if(getActivity() != null) {
                            startActivityForResult(new Intent(getActivity(), AccountSettingActivity.class), REQUEST_UPDATE_LIKE_STATUS);
                        }
                    }
                });
            }
        }

    }

    /**
     * Sends the opposite of the current state: with mIsLiked false, type is "on". Only an error
     * value of "0" flips the flag, and only while the reply bar is attached, so a detached bar
     * leaves mIsLiked unchanged.
     */
    private void bottomLikeRequest(){
        if (mCookie != null) {
            Map<String, String> tAgreeParam = new HashMap<>();
            tAgreeParam.put("tid", mTid);
            tAgreeParam.put("type", mIsLiked ? "off" : "on");
            mQueue.add(new CookieRequest(Request.Method.POST, UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_SET_LIKE)).toString(), tAgreeParam, mCookie, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    if (!TextUtils.isEmpty(s)) {
                        try {
                            Gson tGson = new Gson();
                            StatusInfo tStatusInfo = tGson.fromJson(s, StatusInfo.class);
                            if("0".equals(tStatusInfo.getError())){
                                if (rlReplyLayout.isAttachedToWindow()) {
                                    mIsLiked = !mIsLiked;
                                    rlReplyLayout.updateLike(mIsLiked);
                                }
                            }
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, null));
        }
    }

    /**
     * Updates the item view before the request is sent. If itemLikeRequest did not queue a request
     * (no cookie or the tag is not a Post), the busy flag is still false and the same adapter
     * update is applied again, pairing it with the first call.
     */
    public void onClickItemLike(final QAndAPostInfoView qAndAPostInfoView){
        if(isAdded()) {
            if(BbsAccountManager.getInstance().isLogin()) {
                if (mIsLikeRequesting) {
                    UiUtil.showToast(R.string.toast_do_not_repeat_request);
                }else {
                    mListAdapter.updateQAndAPostInfoView(qAndAPostInfoView);
                    itemLikeRequest(qAndAPostInfoView);
                    if (!mIsLikeRequesting) {
                        mListAdapter.updateQAndAPostInfoView(qAndAPostInfoView);
                    }
                }
            }else{
                BbsAccountManager.getInstance().loginAccount(getActivity(), new ConfirmAccountTask.SimpleMyInfoCallback(getActivity()) {
                    @Override
                    public void onLoginSuccess(Map<String, String> xiaoMiAccountCookies) {
                        mCookie = xiaoMiAccountCookies;
                    }

                    @Override
                    public void onLoginFailed(String desc) {
                        super.onLoginFailed(desc);
                        mCookie = null;
                    }

                    @Override
                    public void onResponseSuccess() {
                        updateSelfStatus();
                        if (mIsLikeRequesting) {
                            UiUtil.showToast(R.string.toast_do_not_repeat_request);
                        } else {
                            mListAdapter.updateQAndAPostInfoView(qAndAPostInfoView);
                            itemLikeRequest(qAndAPostInfoView);
                        }
                    }

                    @Override
                    public void onNoAccountForForum() {
                        if(getActivity() != null) {
                            startActivityForResult(new Intent(getActivity(), AccountSettingActivity.class), REQUEST_UPDATE_ITEM_LIKE_STATUS);
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends type "on" when the post's isLiked is true at this point, read after the adapter update
     * made by the caller. An empty body, a non-zero error, a parse failure or a network error each
     * apply the adapter update again and clear the busy flag, as long as the fragment is still
     * added.
     */
    public void itemLikeRequest(final QAndAPostInfoView qAndAPostInfoView){
        if (mCookie != null && qAndAPostInfoView.getTag() != null && qAndAPostInfoView.getTag() instanceof Post) {
            Post tItemPost = (Post) qAndAPostInfoView.getTag();
            Map<String, String> tAgreeParam = new HashMap<>();
            tAgreeParam.put("tid", tItemPost.tid);
            tAgreeParam.put("pid", tItemPost.pid);
            tAgreeParam.put("type", tItemPost.isLiked() ? "on" : "off");
            mIsLikeRequesting = true;
            mQueue.add(new CookieRequest(Request.Method.POST, UriUtil.buildUri(ApiManager.getInstance().getPath("Path1/SET_POST_LIKE")).toString(), tAgreeParam, mCookie, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    if(isAdded()) {
                        mIsLikeRequesting = false;
                        if (StringUtils.isEmpty(s)) {
                            mListAdapter.updateQAndAPostInfoView(qAndAPostInfoView);
                        } else {
                            try {
                                Gson tGson = new Gson();
                                StatusInfo tStatusInfo = tGson.fromJson(s, StatusInfo.class);
                                if (!"0".equals(tStatusInfo.getError())) {
                                    mListAdapter.updateQAndAPostInfoView(qAndAPostInfoView);
                                }
                            } catch (JsonParseException e) {
                                mListAdapter.updateQAndAPostInfoView(qAndAPostInfoView);
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(isAdded()) {
                        mIsLikeRequesting = false;
                        mListAdapter.updateQAndAPostInfoView(qAndAPostInfoView);
                    }
                }
            }));
        }
    }

    /**
     * Does nothing until the topic is loaded. It builds a draft for the topic, adds the target
     * post when one is set, and hands it to SyncService; the flag set here lets the broadcast
     * receiver refresh the list once the service reports back.
     */
    @Override
    public void onReplyClick(CharSequence chars) {
        if (mTopic != null) {
            ReplyDraft tReplyDraft = new ReplyDraft(null, chars);
            tReplyDraft.setTid(mTopic.getTid());
            if (mPid != null) {
                tReplyDraft.setPid(mPid);
            }
            Intent tIntent = new Intent(getActivity(), SyncService.class)
                    .setAction("post_reply")
                    .putExtra("message", tReplyDraft);
            getActivity().startService(tIntent);
            mNeedReplyCallbackReceiver = true;
        }
    }

    @Override
    public void onAttachImage() {
        ActionUtil.pickImage(this);
    }

    /**
     * checkAndRequestPermission returns true while a permission request is pending; only otherwise
     * is a photo taken, and its file is kept for the REQUEST_TAKE_PHOTO result.
     */
    @Override
    public void onAttachPhoto() {
        boolean tRequesting = PermissionUtil.checkAndRequestPermission(getActivity(), android.Manifest.permission.CAMERA, 1);
        if (!tRequesting) {
            mTempCameraFile = CameraUtil.takePhoto(this, R.string.start_camera_failed);
        }
    }

    /**
     * Selecting the position equal to the header count jumps to the first answer row.
     */
    @Override
    public void onRepliesClick() {
        ListView tListView = refreshListView.getRefreshableView();
        tListView.setSelection(tListView.getHeaderViewsCount());
    }

    /**
     * Opens the reply bar aimed at the topic; a logged-out user goes through the same login flow,
     * and one without a forum account resumes through REQUEST_REPLY_POST.
     */
    @Override
    public void onTextHintClick() {
        if(isAdded()) {
            if (BbsAccountManager.getInstance().isLogin()) {
                mPid = null;
                rlReplyLayout.showReplyView(null);
            } else {
                BbsAccountManager.getInstance().loginAccount(getActivity(), new ConfirmAccountTask.SimpleMyInfoCallback(getActivity()) {
                    @Override
                    public void onLoginSuccess(Map<String, String> xiaoMiAccountCookies) {
                        mCookie = xiaoMiAccountCookies;
                    }

                    @Override
                    public void onLoginFailed(String desc) {
                        super.onLoginFailed(desc);
                        mCookie = null;
                    }

                    @Override
                    public void onResponseSuccess() {
                        updateSelfStatus();
                        mPid = null;
                        rlReplyLayout.showReplyView(null);
                    }

                    @Override
                    public void onNoAccountForForum() {
                        if(getActivity() != null) {
                            startActivityForResult(new Intent(getActivity(), AccountSettingActivity.class), REQUEST_REPLY_POST);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onCancel(Boolean isEdited) {
    }

    /**
     * The first back press closes an open attachment panel and clears the reply target; a press
     * with no panel open finishes the activity.
     */
    public void onBackPressed() {
        if (rlReplyLayout.isAttachViewVisible()) {
            rlReplyLayout.hideAttachView();
            mPid = null;
            rlReplyLayout.showActionView();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Results are ignored once the fragment is detached. Otherwise the adapter's data is replaced
     * with the delivered list and the first-load reveal runs.
     */
    @Override
    public void onResponseSuccess(List<Post> resultList) {
        if(isAdded()) {
            refreshListView.hideRefreshFooter();
            mListAdapter.setDataList(resultList);
            mListAdapter.notifyDataSetChanged();
            showLoadFinished();
        }
    }

    @Override
    public void onResponseFail(String desc) {
        if(isAdded()) {
            refreshListView.hideRefreshFooter();
        }
    }

    /**
     * Ends the pull-to-refresh animation started by the refresh listener.
     */
    @Override
    public void onRefreshDownUpdateView() {
        if(isAdded()) {
            refreshListView.refreshComplete();
        }
    }

    @Override
    public void onUpdateFirstPost(Post firstPost) {
        if(isAdded()) {
            updateFirstPost(firstPost);
        }
    }

    @Override
    public void onNetWorkNotAvailable() {
        if(isAdded()) {
            showEmpty();
        }
    }

    /**
     * Set by the list request and read by the topic-delete confirmation to block repeat requests.
     */
    @Override
    public void onUpdateDeleteStatus(boolean deleteStatus) {
        mIsDeletingTopic = deleteStatus;
    }

    private class QAndADetailPopupMenuCallBack implements ActionMenu.PopupMenuCallBack {
        @Override
        public void onCreatePopupMenu(PopupMenu menu) {
            if ("mi_market".equals("english")) {
                menu.getMenuInflater().inflate(R.menu.popup_menu_english, menu.getMenu());
            } else {
                menu.getMenuInflater().inflate(R.menu.popup_menu, menu.getMenu());
            }
        }

        /**
         * Reads mIsFavourited and mCanDeleteTopic, which the favourite listeners and
         * updateFirstPost change before invalidating the menu; the delete item is checked for null
         * before it is used.
         */
        @Override
        public void onPreparePopupMenu(PopupMenu menu) {
            MenuItem tItem = menu.getMenu().findItem(R.id.favourite_topic);
            tItem.setTitle(mIsFavourited ? R.string.disfavorite_topic : R.string.favorite_topic);

            MenuItem tDeleteItem = menu.getMenu().findItem(R.id.delete_topic);
            if (tDeleteItem != null) {
                tDeleteItem.setVisible(mCanDeleteTopic);
            }
        }

        /**
         * Every branch returns false, including when no browser is found.
         */
        @Override
        public boolean onPopupItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.favourite_topic: {
                    clickFavouriteTopic();
                }
                break;
                case R.id.share: {
                    clickShare();
                }
                break;
                case R.id.copy_topic: {
                    ActionUtil.copyToClipboard(getActivity(), UriUtil.formatUriFromTid(mTid).toString());
                }
                break;
                case R.id.open_browser: {
                    try {
                        // First checks that any activity can view the topic URI, then targets a
                        // specific browser activity and falls back to a chooser if that one is not
                        // installed; any exception is logged instead of thrown.
                        Intent intent = new Intent(Intent.ACTION_VIEW, UriUtil.formatUriFromTid(mTid));
                        if((intent.resolveActivity(getActivity().getPackageManager() )) == null) {
                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.no_browser), Toast.LENGTH_SHORT).show();
                            return false;
                        }

                        //设定内置浏览器
                        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                        if ((intent.resolveActivity(getActivity().getPackageManager() )) != null) {
                            startActivity(intent);
                        } else {
                            //让用户选择浏览器
                            startActivity(Intent.createChooser(intent, getResources().getString(R.string.select_browser)));
                        }
                    } catch (Exception e) {
                        LogUtils.errorReport(TAG, "TopicViewFragment.open_browser", null, null, e.toString());
                    }
                }
                break;
                case R.id.report_post: {
                    // Reports the topic itself, passing its tid as the report id.
                    report(mTid);
                }
                break;
                case R.id.delete_topic: {
                    deleteTopic();
                }
                break;
            }
            return false;
        }

        /**
         * Needs the loaded topic for its subject; the image URL may be null.
         */
        private void clickShare() {
            if (mTopic != null) {
                ActionUtil.share(getActivity(), UriUtil.formatUriFromTid(mTid).toString(), mTopic.getSubject(), mImageUrl);
            }
        }

        /**
         * Same login flow as the other actions; a user without a forum account resumes through
         * REQUEST_UPDATE_FAVOURITE_STATUS.
         */
        private void clickFavouriteTopic() {
            if(isAdded()) {
                if(BbsAccountManager.getInstance().isLogin()) {
                    favouriteTopic();
                }else{
                    BbsAccountManager.getInstance().loginAccount(getActivity(), new ConfirmAccountTask.SimpleMyInfoCallback(getActivity()) {
                        @Override
                        public void onLoginSuccess(Map<String, String> xiaoMiAccountCookies) {
                            mCookie = xiaoMiAccountCookies;
                        }

                        @Override
                        public void onLoginFailed(String desc) {
                            super.onLoginFailed(desc);
                            mCookie = null;
                        }

                        @Override
                        public void onResponseSuccess() {
                            updateSelfStatus();
                            favouriteTopic();
                        }

                        @Override
                        public void onNoAccountForForum() {
                            if(getActivity() != null) {
                                startActivityForResult(new Intent(getActivity(), AccountSettingActivity.class), REQUEST_UPDATE_FAVOURITE_STATUS);
                            }
                        }
                    });
                }
            }
        }

        /**
         * Sends the opposite of the current state: "off" when favourited, "on" otherwise. The
         * response is handled only while the fragment is added.
         */
        private void favouriteTopic() {
            if (mCookie != null) {
                Map<String, String> tCollectParam = new HashMap<>();
                tCollectParam.put("tid", mTid);
                tCollectParam.put("type", mIsFavourited ? "off" : "on");
                mQueue.add(new CookieRequest(Request.Method.POST, UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_SET_FAVORATE)).toString(), tCollectParam, mCookie, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if(isAdded()) {
                            dealResponseResult(s);
                        }
                    }
                }, null));
            }
        }

        /**
         * On success the toast is chosen from the state before the flip. For example, with
         * mIsFavourited false the toast is favorite_success, the favourite broadcast is sent, the
         * flag becomes true, and the menu then shows the disfavorite title.
         */
        private void dealResponseResult(String result) {
            if (!StringUtils.isEmpty(result)) {
                try {
                    Gson tGson = new Gson();
                    StatusInfo tStatusInfo = tGson.fromJson(result, StatusInfo.class);
                    if ("0".equals(tStatusInfo.getError())) {
                        UiUtil.showToast(mIsFavourited ? R.string.disfavorite_success : R.string.favorite_success);
                        if (!mIsFavourited && mTopic != null && getActivity() != null) {
                            ActionUtil.sendBroadcastToFavorite(getActivity(),
                                    getActivity().getClass().getName(),
                                    UriUtil.formatUriFromTid(mTid).toString(), null,
                                    mTopic.getSubject(), mImageUrl);
                        }
                        mIsFavourited = !mIsFavourited;
                        titleActionBar.invalidateActionMenu();
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * A Runnable run on the UI thread, not a thread. The first visible request inflates the stub
     * and sets the hint. Later calls only toggle visibility, so the first hint text stays. A hide
     * before any inflation does nothing.
     */
    private class ShowErrorLayoutThread implements Runnable {
        private boolean mIsVisible;
        private String mHint;

        private ShowErrorLayoutThread(boolean isVisible, String hint) {
            mIsVisible = isVisible;
            mHint = hint;
        }

        @Override
        public void run() {
            if(isAdded()) {
                if (rlErrorLayout != null) {
                    rlErrorLayout.setVisibility(mIsVisible ? View.VISIBLE : View.GONE);
                } else {
                    if (mIsVisible) {
                        rlErrorLayout = vsErrorLayout.inflate();
                        tvErrorView = (TextView) rlErrorLayout.findViewById(R.id.error_hint);
                        tvErrorView.setText(mHint);
                        rlErrorLayout.setVisibility(View.VISIBLE);

                        // The first inflation also hides the spinner, the empty layout and the
                        // reply bar, so the error layout is shown on its own.
                        progressBar.setVisibility(View.GONE);
                        setEmptyLayoutVisible(false);
                        rlReplyLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private class OnItemLongClickListener implements AdapterView.OnItemLongClickListener{
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            boolean tResult = false;

            // mListAdapter does not count the header, so the header count is subtracted; with one
            // header, list position 3 maps to adapter item 2.
            mSelectedPost = (Post) mListAdapter.getItem(position - ((CustomListView) refreshListView.getRefreshableView()).getHeaderViewsCount());
            // Rows with itemType 1, 2 or 3 get no menu and the long press is not consumed.
            if (mSelectedPost != null && mSelectedPost.itemType != 1 &&
                    mSelectedPost.itemType != 2 && mSelectedPost.itemType != 3) {
                ArrayList<DialogInfo> tMenuList = new ArrayList<DialogInfo>();
                // "Set best answer" is offered only for posts that allow rewards, and only while
                // no best answer has been set in this fragment.
                if (mSelectedPost.isCanReward() && mHasNotSetBestAnswer) {
                    tMenuList.add(new DialogInfo(getActivity().getString(R.string.set_best_answer)));
                }
                tMenuList.add(new DialogInfo(getActivity().getString(R.string.reply)));
                tMenuList.add(new DialogInfo(getActivity().getString(R.string.copy)));
                if (!"mi_market".equals("english")) {
                    tMenuList.add(new DialogInfo(getActivity().getString(R.string.report_post)));
                }
                // Delete is offered only when the post reports it can be deleted.
                if (mSelectedPost.canBeDeleted()) {
                    tMenuList.add(new DialogInfo(getActivity().getString(R.string.delete_post)));
                }
                BaseCustomDialog.Builder tBuilder = new BaseCustomDialog.Builder(getActivity());
                mDialog = tBuilder.setDataList(tMenuList)
                        .setCanceledOnTouchOutside(true)
                        .create();
                // The callback receives the menu list, this fragment as the selection listener,
                // and the dialog, so the chosen entry reaches onItemSelected.
                mDialog.setOnItemClickListener(new BaseCustomDialog.MenuOnItemClickCallBack(tMenuList,QAndADetailFragment.this, mDialog));
                mDialog.show();
                tResult = true;
            }
            return tResult;
        }
    }

    /**
     * Loader id used both in initLoader and in the loader callback's switch statements.
     */
    private static final int TOPIC_LOADER = 0;
    private static final int MENU_SET_BEST = 2;
    private static final int MENU_REPLY = 3;
    private static final int MENU_COPY = 4;
    private static final int MENU_REPORT = 5;
    private static final int MENU_DELETE = 6;

    /**
     * Builds the topic loader, routes its error message to the error layout, and applies each
     * loaded topic.
     */
    private class LocalLoaderCallback implements LoaderManager.LoaderCallbacks<Object> {
        private SoapLoader.ErrorCallback mErrorCallback = new SoapLoader.ErrorCallback() {
            @Override
            public void onErrorCallback(String errorMessage) {
                showError(errorMessage);
            }
        };


        @Override
        public Loader<Object> onCreateLoader(int id, Bundle args) {
            SoapLoader loader = null;
            switch (id) {
                case TOPIC_LOADER:
                    if ("mi_market".equals("english")) {
                        loader = new EnTopicLoader(getActivity(), mTid, mErrorCallback, mRequestTag);
                    } else {
                        loader = new TopicLoader(getActivity(), mTid, mErrorCallback, mRequestTag);
                    }
                    break;
                default:
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Object> loader, Object data) {
            switch (loader.getId()) {
                case TOPIC_LOADER: {
                    updateTopic((Topic) data);
                }
                break;

                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Object> loader) {
        }

        /**
         * A null topic is ignored, and a topic equal to the current one is skipped. Otherwise it
         * stores the topic, its forum id (used by the delete requests), updates the header and
         * reply count, and refreshes the author and follow views.
         */
        private void updateTopic(Topic topic) {
            if (topic != null) {
                if (!topic.equals(mTopic)) {
                    mTopic = topic;
                    mFid = mTopic.getFid();
                    headerView.updateTopic(mTopic);
                    rlReplyLayout.setReplies(mTopic.getReplies());
                    updateActionAndFollowStatus(topic);
                }
            }
        }
    }

    /**
     * Supplies parameters to both follow views. It returns null until both a cookie and a topic
     * exist; otherwise it puts the author's uid into mCookie itself and returns that map, which is
     * the same map every other request in this class uses.
     */
    private FollowStatusTextView.OnFollowStatusViewClickListener mFollowStatusClickListener = new FollowStatusTextView.OnFollowStatusViewClickListener() {
        @Override
        public Map<String, String> getCookieAmdParam() {
            if(mCookie != null && mTopic != null) {
                mCookie.put("uid", mTopic.getAuthorid());
            }else{
                return null;
            }
            return mCookie;
        }

        @Override
        public void onSuccess(View v, int oldStatus, String uid, String type) {

        }

        // After a login started by a follow view, fetches the cookie so later requests have one.
        @Override
        public void onLoginSuccess() {
            ensureCookie();
        }
    };
}
