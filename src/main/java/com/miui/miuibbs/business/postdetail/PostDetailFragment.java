/*
 * Shows one forum post in detail with its replies: a header view holds the first post and topic
 * data, a refreshable list holds the replies, and a reply bar at the bottom sends new replies.
 * Topic data arrives through a loader, while the reply list is paged by PostDetailListRequest,
 * which calls back into this fragment with results, failures and the first post. A login cookie,
 * fetched in the background when an account is signed in, goes with list, like, report and delete
 * requests. Reply, like and report actions run a login flow when needed and fall back to account
 * setup, resuming in onActivityResult. Replies are posted through SyncService, and a broadcast
 * then tells the list which post to refresh.
 */
package com.miui.miuibbs.business.postdetail;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.miui.miuibbs.base.eventbus.intent.IntentMessageManager;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEvent;
import com.miui.miuibbs.business.qanda.qandadetail.QAndADetailActivity;
import com.miui.miuibbs.provider.DialogInfo;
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
import com.miui.miuibbs.widget.BaseCustomDialog;
import com.miui.miuibbs.widget.CustomListView;
import com.miui.miuibbs.widget.IRefreshView;
import com.miui.miuibbs.widget.OnScrollEdgeListener;
import com.miui.miuibbs.widget.RefreshListView;
import com.miui.miuibbs.widget.ReplyLayout;
import com.miui.miuibbs.widget.TitleActionBar;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the list's scroll-edge listener, the reply bar's callback, the receiver of list request
 * results and the listener for long-press menu choices, so most user and network events end up in
 * methods of this one class.
 */
public class PostDetailFragment extends Fragment implements OnScrollEdgeListener, ReplyLayout.OnReplyCallback,
        PostDetailListRequest.ResponseCallback, BaseCustomDialog.OnItemSelectedListener {

    /**
     * Loader id, matched in LocalLoaderCallback when the loader is created and when it finishes.
     */
    private static final int TOPIC_LOADER = 0;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to
     * resume the action that needed an account.
     */
    public static final int REQUEST_REPLY_TOPIC = 0;

    public static final int REQUEST_REPLY_POST = 1;

    public static final int REQUEST_REPORT_POST = 2;

    public static final int REQUEST_UPDATE_ITEM_LIKE_STATUS = 3;

    public static final String TAG = PostDetailFragment.class.getSimpleName();

    /**
     * The tid of the topic shown, kept across recreation under the key "tid" and sent with list,
     * like, report and delete requests.
     */
    private String mTid;

    /**
     * The pid given at creation; it is the default reply target and the id reported from the
     * header.
     */
    private String mPid;

    private String mImageUrl;

    /**
     * Chooses header text, title and where the "origin" links lead; the code checks for "common"
     * and "answer".
     */
    private String mComeFrom;

    /**
     * Pid of the reply tapped in the list; onReplyClick uses it as the reply target once and then
     * clears it.
     */
    private String mSomebodyPid;

    /**
     * Forum id taken from the loaded topic and sent as "fid" with delete requests.
     */
    private String mFid;

    /**
     * Passed unchanged as the type parameter of the list request.
     */
    private String mType = "";

    private Topic mTopic;

    private ProgressBar progressBar;

    private RefreshListView refreshListView;

    private RequestQueue mQueue;

    private View rlErrorLayout;

    private View rlEmptyLayout;

    private ViewStub vsErrorLayout;

    private ViewStub vsEmptyLayout;

    private PostDetailHeaderView headerView;

    private PostDetailListAdapter mListAdapter;

    private PostDetailListRequest mPostDetailListRequest;

    /**
     * Tag shared by this fragment's requests and the topic loader, so onDestroy can cancel all of
     * them with one cancelAll call.
     */
    private final String mRequestTag = VolleyRequestPathManager.getInstance().generateRequestPath(TAG);

    private TextView tvErrorDesc;

    private ReplyLayout rlReplyLayout;

    private TitleActionBar titleActionBar;

    /**
     * Account cookie; null until ensureCookie or a login callback sets it, and reset to null when
     * login fails.
     */
    private Map<String, String> mCookie;

    private AsyncTask<Object, Void, Map<String, String>> mGetCookieTask;

    /**
     * Post that copy, report and delete act on: set to the first post by onUpdateFirstPost and
     * replaced by the item under a long press.
     */
    private FolderPostBean mSelectedPost;

    /**
     * Long-press menu; while it is showing, taps on list items do not open the reply view.
     */
    private BaseCustomDialog mDialog;

    private static final int MENU_COPY = 2;

    private static final int MENU_REPORT = 3;

    private static final int MENU_DELETE = 6;

    /**
     * True while a like request is in flight, so a second tap shows a toast instead of sending
     * again; both response handlers clear it.
     */
    private boolean mIsLikeRequesting;

    private SoapLoader mTopicLoader;

    /**
     * Set after a reply is handed to SyncService so that only the next callback broadcast updates
     * the list.
     */
    private boolean mNeedReplyCallbackReceiver;

    private LoaderManager.LoaderCallbacks<Object> mLocalLoaderCallback = new LocalLoaderCallback();

    /**
     * File the camera writes to; onActivityResult passes it to the reply bar when the photo
     * request succeeds.
     */
    private File mTempCameraFile;

    /**
     * Makes showLoadFinished switch the views only once per fragment instance.
     */
    private boolean mHasShowLoadFinished;

    /**
     * Post id kept while the user goes through account setup, then reported in onActivityResult.
     */
    private String mReportPostId;

    /**
     * Builds the fragment with its ids in the arguments; onCreate reads the same three keys, and
     * onSaveInstanceState writes them back so a recreated fragment gets the same values.
     */
    public static PostDetailFragment newInstance(String tid, String pid, String comeFrom) {
        PostDetailFragment tFragment = new PostDetailFragment();
        Bundle tBundle = new Bundle();
        tBundle.putString("tid", tid);
        tBundle.putString("pid", pid);
        tBundle.putString("come_from", comeFrom);
        tFragment.setArguments(tBundle);
        return tFragment;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tid", mTid);
        outState.putString("pid", mPid);
        outState.putString("come_from", mComeFrom);
    }

    /**
     * Restores ids from saved state first and from the arguments otherwise, then registers the
     * receiver for SyncService callbacks; with neither source present it returns before
     * registering.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQueue = ((BbsApplication) getActivity().getApplicationContext()).getQueue();
        if (savedInstanceState != null) {
            mTid = savedInstanceState.getString("tid");
            mPid = savedInstanceState.getString("pid");
            mComeFrom = savedInstanceState.getString("come_from");
        } else {
            Bundle tArguments = getArguments();
            if (tArguments == null) {
                return;
            }
            mTid = tArguments.getString("tid");
            mPid = tArguments.getString("pid");
            mComeFrom = tArguments.getString("come_from");
        }
        IntentFilter replyCallbackFilter = new IntentFilter();
        replyCallbackFilter.addAction("miui.intent.action.SYNC_SERVICE_CALLBACK");
        // Registered on the activity and unregistered in onDestroy, so reply callbacks are
        // received for the whole life of the fragment, not only while it is visible.
        getActivity().registerReceiver(mReplyCallbackReceiver, replyCallbackFilter);
    }

    /**
     * Clears the reply flag before unregistering, releases the header view, then cancels every
     * pending request carrying this fragment's tag so that no response arrives after teardown.
     */
    @Override public void onDestroy() {
        mNeedReplyCallbackReceiver = false;
        getActivity().unregisterReceiver(mReplyCallbackReceiver);
        headerView.onDestroy();
        mQueue.cancelAll(mRequestTag);
        super.onDestroy();
    }

    /**
     * Builds the views in a fixed order: the header must exist before initRefreshListView adds it
     * to the list, and the list request is created last because onActivityCreated configures it.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View tRoot = inflater.inflate(R.layout.fragment_q_and_a_detail, container, false);
        initNoDataLayout(tRoot);
        initReplyLayout(tRoot);
        initListViewHeader(inflater);
        initRefreshListView(tRoot);
        addSoftKeyboardStateListenerForView(tRoot);
        mPostDetailListRequest = new PostDetailListRequest(getActivity());
        return tRoot;
    }

    /**
     * The error and empty layouts stay ViewStubs until first needed; setErrorLayoutVisible and
     * setEmptyLayoutVisible inflate them lazily.
     */
    private void initNoDataLayout(View root) {
        progressBar = (ProgressBar) root.findViewById(android.R.id.progress);
        vsErrorLayout = (ViewStub) root.findViewById(R.id.vsErrorLayout);
        vsEmptyLayout = (ViewStub) root.findViewById(R.id.vsEmptyLayout);
    }

    private void initReplyLayout(View root) {
        rlReplyLayout = (ReplyLayout) root.findViewById(R.id.replyLayout);
        rlReplyLayout.setActionVisible(false);
        rlReplyLayout.setReplyCallback(this);
    }

    /**
     * The header is inflated without a parent because the list adds it as a header view; its
     * report, like and origin links are wired back into this fragment.
     */
    private void initListViewHeader(LayoutInflater inflater) {
        headerView = (PostDetailHeaderView) inflater.inflate(R.layout.header_post_detail, null);
        // "common" hides the header title and labels the link as the origin post; every other
        // source labels it as the origin answer.
        if ("common".equals(mComeFrom)) {
            headerView.hideTitleLayout();
            headerView.setgotoOriginQuestionText(R.string.see_origin_post);
        } else {
            headerView.setgotoOriginQuestionText(R.string.see_origin_answer);
        }
        headerView.setOnReportClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                report(mPid);
            }
        });
        headerView.setOnLikeClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onClickItemLike(headerView.getPostInfoView());
            }
        });
        headerView.setOnGotoOriginHeaderPositionListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gotoOriginPost(false);
            }
        });
        headerView.setOnGotoOriginPostPositionListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gotoOriginPost(true);
            }
        });
    }

    /**
     * Opens the question and answer detail screen for this topic; postPosition is true from the
     * post-position link and false from the header link. Coming from "answer" sends answer=false,
     * while other sources use the "show_topic" action instead.
     */
    private void gotoOriginPost(boolean postPosition) {
        if ("answer".equals(mComeFrom)) {
            Intent tIntent = new Intent(getActivity(), QAndADetailActivity.class);
            tIntent.putExtra("tid", mTid);
            tIntent.putExtra("post_position", postPosition);
            tIntent.putExtra("answer", false);
            startActivity(tIntent);
        } else {
            Intent tIntent = new Intent(getActivity(), QAndADetailActivity.class);
            tIntent.setAction("show_topic");
            tIntent.putExtra("tid", mTid);
            tIntent.putExtra("post_position", postPosition);
            startActivity(tIntent);
        }
    }

    /**
     * Header is added before setAdapter, the order older ListView versions demand. Header dividers
     * and item dividers are turned off, and FOCUS_AFTER_DESCENDANTS lets child views such as links
     * take focus before the list row.
     */
    private void initRefreshListView(View root) {
        refreshListView = (RefreshListView) root.findViewById(R.id.refreshListView);
        refreshListView.setRefreshable(true);
        refreshListView.setOnScrollEdgeListener(this);
        refreshListView.getRefreshableView().setDividerHeight(0);
        refreshListView.getRefreshableView().addHeaderView(headerView);
        mListAdapter = new PostDetailListAdapter(this);
        refreshListView.getRefreshableView().setAdapter(mListAdapter);
        refreshListView.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener());
        refreshListView.getRefreshableView().setHeaderDividersEnabled(false);
        refreshListView.getRefreshableView().setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    /**
     * Keeps the reply bar in step with the keyboard: opening it hides the attachment panel and
     * closing it shows the action buttons again.
     */
    private void addSoftKeyboardStateListenerForView(View view) {
        SoftKeyboardStateHelper tSoftKeyboardStateHelper = new SoftKeyboardStateHelper(view);
        tSoftKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override public void onSoftKeyboardOpened() {
                rlReplyLayout.hideAttachView();
            }

            @Override public void onSoftKeyboardClosed() {
                rlReplyLayout.showActionView();
            }
        });
    }

    /**
     * Runs after the views exist: the action bar needs the list for scroll-to-top, and the
     * response callback is set before initListData because that call may send the first request at
     * once.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActionBar();
        mTopicLoader = (SoapLoader) getLoaderManager().initLoader(TOPIC_LOADER, null, mLocalLoaderCallback);
        // Starts from page index 0 with the given tid and pid.
        mPostDetailListRequest.setRequestParams(mTid, mPid, mType, 0);
        mPostDetailListRequest.setResponseCallback(this);
        initListener();
        initListData();
    }

    /**
     * Borrows the title bar owned by PostDetailActivity, so this fragment only works inside that
     * activity.
     */
    private void initActionBar() {
        titleActionBar = ((PostDetailActivity) getActivity()).getTitleActionBar();
        if ("answer".equals(mComeFrom)) {
            titleActionBar.setLeftTitle(R.string.title_answer_detail);
        } else {
            titleActionBar.setLeftTitle(R.string.title_post_detail);
        }
        titleActionBar.setLeftTitleTextColor(R.color.color_black_60);
        titleActionBar.setIcon(R.drawable.left_array_normal);
        titleActionBar.showBottomLine();
        titleActionBar.setViewCanScrollTop(refreshListView.getRefreshableView());
    }

    /**
     * Pull-to-refresh reloads the list from the start with the current cookie, or shows a network
     * error toast when offline.
     */
    private void initListener() {
        refreshListView.setRefreshListener(new IRefreshView.OnRefreshListener() {
            @Override public void doRefreshInBackground() {
                if (NetWorkStatusManager.getInstance().isNetworkConnected()) {
                    mPostDetailListRequest.sendRequest(mCookie, true);
                } else {
                    UiUtil.showToast(R.string.net_work_error);
                }
            }
        });
        refreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps while the long-press menu is open. Items of type 3 open the reply
                // view with no author and leave mSomebodyPid as it was, so the reply goes to the
                // default pid; other items set it to their own pid.
                if (mDialog == null || !mDialog.isShowing()) {
                    if (parent.getAdapter() != null && parent.getAdapter().getItem(position) != null) {
                        if (parent.getAdapter().getItem(position) instanceof FolderPostBean) {
                            FolderPostBean tPost = (FolderPostBean) parent.getAdapter().getItem(position);
                            String tAuthor = null;
                            if (tPost.itemType != 3) {
                                tAuthor = tPost.author;
                                mSomebodyPid = tPost.pid;
                            }
                            reply(tAuthor);
                        }
                    }
                }
            }
        });
    }

    /**
     * Offline shows the empty layout; with a cookie already known the list loads at once;
     * otherwise getCookie decides whether to fetch one first.
     */
    private void initListData() {
        if (NetWorkStatusManager.getInstance().isNotNetworkConnected()) {
            showEmpty();
        } else if (mCookie != null) {
            mPostDetailListRequest.sendRequest(mCookie, true);
        } else {
            getCookie();
        }
    }

    /**
     * Reached when mCookie is still null: a signed-in account waits for its cookie, while a guest
     * loads the list straight away with a null cookie.
     */
    private void getCookie() {
        if (BbsAccountManager.getInstance().isLogin()) {
            ensureCookie();
        } else {
            mPostDetailListRequest.sendRequest(mCookie, true);
        }
    }

    /**
     * Fetches the cookie on a background thread and, only if the fragment is still added, stores
     * it and reloads the list. Holding the activity through a SoftReference stops the task from
     * keeping it alive; the background step returns null once it is gone. Nothing happens when a
     * cookie is already known.
     */
    private void ensureCookie() {
        if (mCookie == null) {
            SoftReference<Context> tSoftReference = new SoftReference<>(getActivity());
            mGetCookieTask = new AsyncTask<Object, Void, Map<String, String>>() {
                @Override protected Map<String, String> doInBackground(Object... params) {
                    return (tSoftReference == null || tSoftReference.get() == null) ? null
                            : BbsAccountManager.getInstance().getAccountCookie();
                }

                @Override protected void onPostExecute(Map<String, String> cookie) {
                    if (cookie != null && isAdded()) {
                        mCookie = cookie;
                        mPostDetailListRequest.sendRequest(mCookie, true);
                    }
                }
            }.execute();
        }
    }

    /**
     * Reloads the list after login so that per-user state shown in the list matches the new
     * account; without a cookie it does nothing.
     */
    private void updateSelfStatus() {
        if (mCookie != null) {
            mPostDetailListRequest.sendRequest(mCookie, true);
        }
    }

    /**
     * Flips the order in the request object first, so the button label and icon set just after
     * show the new order.
     */
    public void onClickBtnSort(Button btnSort) {
        mPostDetailListRequest.clickUpdateOrderReverse();
        updatePostSortStatus(btnSort);
    }

    /**
     * Order value 0 shows the ascending icon with the by-date text; any other value shows the
     * descending icon with the reverse-date text.
     */
    public void updatePostSortStatus(Button btnSort) {
        int tDrawableLeft = R.drawable.order_descend;
        if (mPostDetailListRequest.getOrderReverse() == 0) {
            tDrawableLeft = R.drawable.order_ascend;
        }
        btnSort.setCompoundDrawablesWithIntrinsicBounds(tDrawableLeft, 0, 0, 0);
        btnSort.setText((mPostDetailListRequest.getOrderReverse() == 0) ?
                R.string.order_by_dateline : R.string.reverse_order_by_dateline);
    }

    /**
     * Loading state: progress shown, error and empty layouts hidden, reply bar removed.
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
     * Only shows the error layout; the progress bar and other views are handled when it is first
     * inflated in ShowErrorLayoutThread.
     */
    private void showError(String hint) {
        setErrorLayoutVisible(true, hint);
    }

    /**
     * Once inflated, the error layout is just shown or hidden. Before that, hiding does nothing,
     * and showing posts ShowErrorLayoutThread to the UI thread to inflate it, since the loader
     * error callback may not run on the UI thread.
     */
    private void setErrorLayoutVisible(boolean isVisible, String hint) {
        if (rlErrorLayout != null) {
            rlErrorLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        } else if (isVisible && getActivity() != null) {
            getActivity().runOnUiThread(new ShowErrorLayoutThread(hint));
        }
    }

    /**
     * Inflates the empty stub the first time it must be shown and makes it tappable to retry;
     * hiding before inflation does nothing because there is nothing to hide.
     */
    private void setEmptyLayoutVisible(boolean isVisible) {
        if (rlEmptyLayout != null) {
            rlEmptyLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        } else if (isVisible) {
            rlEmptyLayout = vsEmptyLayout.inflate();
            rlEmptyLayout.setVisibility(View.VISIBLE);
            rlEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    clickEmptyLayoutUpdateData();
                }
            });
        }
    }

    /**
     * Retry from the empty screen: offline keeps the empty layout; online reloads both the topic
     * and the reply list.
     */
    private void clickEmptyLayoutUpdateData() {
        if (NetWorkStatusManager.getInstance().isNotNetworkConnected()) {
            showEmpty();
        } else {
            mTopicLoader.remoteLoad();
            mPostDetailListRequest.sendRequest(mCookie, true);
        }
    }

    /**
     * Handles choices from the long-press menu by comparing the chosen label with the same string
     * resources the menu was built from, so the action is picked by text, ignoring case, not by
     * index.
     */
    @Override
    public void onItemSelected(List<DialogInfo> menuList, int position) {
        String tSelected = menuList.get(position).getInfo();
        String tCopyString = getString(R.string.copy);
        String tReportString = getString(R.string.report_post);
        String tDeleteString = getString(R.string.delete_post);
        if (position < 0 || position >= menuList.size()) {
            return;
        }
        if (tSelected.equalsIgnoreCase(tCopyString)) {
            copy();
        } else if (tSelected.equalsIgnoreCase(tReportString)) {
            report(mSelectedPost.pid);
        } else if (tSelected.equalsIgnoreCase(tDeleteString)) {
            dealDeletePost();
        }
    }

    /**
     * A signed-in user gets the reply view at once. Otherwise login runs first: a success stores
     * the cookie, the full response refreshes the list and opens the reply view, and a missing
     * forum account opens account setup, which resumes as REQUEST_REPLY_POST in onActivityResult.
     */
    public void reply(String author) {
        if (BbsAccountManager.getInstance().isLogin()) {
            rlReplyLayout.showReplyView(author);
        } else {
            BbsAccountManager.getInstance().loginAccount(getActivity(),
                    new ConfirmAccountTask.SimpleMyInfoCallback(getActivity()) {
                        @Override public void onLoginSuccess(Map<String, String> xiaoMiAccountCookies) {
                            mCookie = xiaoMiAccountCookies;
                        }

                        @Override public void onLoginFailed(String desc) {
                            super.onLoginFailed(desc);
                            mCookie = null;
                        }

                        @Override public void onResponseSuccess() {
                            updateSelfStatus();
                            rlReplyLayout.showReplyView(author);
                        }

                        @Override public void onNoAccountForForum() {
                            if (getActivity() != null) {
                                startActivityForResult(new Intent(getActivity(), AccountSettingActivity.class),
                                        REQUEST_REPLY_POST);
                            }
                        }
                    });
        }
    }

    /**
     * Copies only the text of the selected post: segments of type img and video are skipped and
     * the remaining contents are joined without separators. Nothing is copied when the post has no
     * segment list.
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
     * Reports the given post id within this topic once the fragment is attached, logging in first
     * if needed. When no forum account exists, the id is kept in mReportPostId so onActivityResult
     * can report it after account setup.
     */
    private void report(final String id) {
        if (isAdded() && Util.isActivityAvailable(getActivity())) {
            if (BbsAccountManager.getInstance().isLogin()) {
                ActionUtil.reportPost(getActivity(), id, mTid, mCookie);
            } else {
                BbsAccountManager.getInstance().loginAccount(getActivity(),
                        new ConfirmAccountTask.SimpleMyInfoCallback(getActivity()) {
                            @Override public void onLoginSuccess(Map<String, String> xiaoMiAccountCookies) {
                                mCookie = xiaoMiAccountCookies;
                            }

                            @Override public void onLoginFailed(String desc) {
                                super.onLoginFailed(desc);
                                mCookie = null;
                            }

                            @Override public void onResponseSuccess() {
                                updateSelfStatus();
                                ActionUtil.reportPost(getActivity(), id, mTid, mCookie);
                            }

                            @Override public void onNoAccountForForum() {
                                if (getActivity() != null) {
                                    mReportPostId = id;
                                    startActivityForResult(new Intent(getActivity(), AccountSettingActivity.class),
                                            REQUEST_REPORT_POST);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Deletes the selected post; without a cookie it returns at once. On success the post is
     * removed from the list by pid and a toast is shown; an empty body, a failure flag or a
     * network error shows the failure toast, while malformed JSON is only logged.
     */
    private void deletePost(boolean isDeleteByAuthor) {
        if (mCookie == null) {
            return;
        }
        Response.Listener<String> tResponseListener = new Response.Listener<String>() {
            @Override public void onResponse(String response) {
                if (isAdded()) {
                    if (StringUtils.isEmpty(response)) {
                        UiUtil.showToast(R.string.delete_failed);
                    } else {
                        try {
                            BizResult bizResult = new Gson().fromJson(response, BizResult.class);
                            if (bizResult.isSuccess()) {
                                UiUtil.showToast(R.string.delete_success);
                                if (mSelectedPost != null) {
                                    mPostDetailListRequest.deleteSpecailPost(mSelectedPost.getPid());
                                }
                            } else {
                                UiUtil.showToast(R.string.delete_failed);
                            }
                        } catch (JsonSyntaxException e) {
                            LogUtils.errorReport(TAG, "PostDetailFragment.deletePost", null, null, response);
                        }
                    }
                }
            }
        };

        Response.ErrorListener tResponseErrorListener = new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                if (isAdded()) {
                    UiUtil.showToast(R.string.delete_failed);
                }
            }
        };
        Map<String, String> tAgreeParam = new HashMap<>();
        tAgreeParam.put("fid", mFid);
        tAgreeParam.put("tid", mTid);
        tAgreeParam.put("pid", mSelectedPost.getPid());
        // A post deleted by its author gets the fixed reason from resources and is sent at once;
        // otherwise the user picks a reason first.
        if (isDeleteByAuthor) {
            tAgreeParam.put("reason", getActivity().getString(R.string.delete_info));
            mPostDetailListRequest.sendDeleteRequest("Path1/DELETE_POST", tAgreeParam, tResponseListener,
                    tResponseErrorListener);
        } else {
            showDeleteReasonAndSendRequest("Path1/DELETE_POST", tAgreeParam, tResponseListener,
                    tResponseErrorListener);
        }
    }

    /**
     * Lets the selected post decide whether the author deletion path applies.
     */
    private void dealDeletePost() {
        if (isAdded()) {
            deletePost(mSelectedPost.isDeleteByAuthor());
        }
    }

    /**
     * Shows four reasons; the chosen label becomes the "reason" parameter, the request is sent and
     * the dialog closes. Closing without a choice sends nothing.
     */
    private void showDeleteReasonAndSendRequest(String tPath, final Map<String, String> tAgreeParam,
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

        BaseCustomDialog.Builder builder = new BaseCustomDialog.Builder(getActivity());
        final BaseCustomDialog tDialog = builder.setDataList(tDeleteList).create();
        tDialog.setOnItemClickListener(new BaseCustomDialog.OnItemClickListener() {
            @Override public void OnItemClick(int position) {
                tAgreeParam.put("reason", tDeleteList.get(position).getInfo());
                mPostDetailListRequest.sendDeleteRequest(tPath, tAgreeParam, tResponseListener,
                        tResponseErrorListener);
                tDialog.dismiss();
            }
        });
        tDialog.show();
    }

    @Override public void onPause() {
        super.onPause();
        headerView.onPause();
    }

    @Override public void onResume() {
        super.onResume();
        headerView.onResume();
    }

    /**
     * Restarts the cookie fetch only when onStop cancelled it, so a fetch cut off by going to the
     * background runs again when the screen returns.
     */
    @Override public void onStart() {
        super.onStart();
        if (mGetCookieTask != null && mGetCookieTask.isCancelled()) {
            ensureCookie();
        }
    }

    /**
     * Cancels a pending cookie fetch so it does not keep running while the fragment is stopped.
     */
    @Override public void onStop() {
        if (mGetCookieTask != null) {
            mGetCookieTask.cancel(true);
        }
        super.onStop();
    }

    /**
     * Any result other than RESULT_OK goes to the default handling and resumes nothing.
     * Account-related codes first make sure a cookie is loaded, then resume what was interrupted:
     * reload the topic, reply, report the remembered post id, or just refresh the cookie.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK != resultCode) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case REQUEST_REPLY_TOPIC:
                ensureCookie();
                mTopicLoader.remoteLoad();
                break;
            case 21:
                ensureCookie();
                replyTopic();
                break;
            case REQUEST_REPLY_POST:
                ensureCookie();
                rlReplyLayout.showReplyView(null);
                break;
            case REQUEST_REPORT_POST:
                ensureCookie();
                ActionUtil.reportPost(getActivity(), mReportPostId, mTid, mCookie);
                break;
            case REQUEST_UPDATE_ITEM_LIKE_STATUS:
                ensureCookie();
                break;
            // Collects the data path of each picked image and hands the whole list to the reply
            // bar at once.
            case IntentExtra.REQUEST_PICK_IMAGE:
                if (data != null) {
                    List<ImageItem> tImages = data.getParcelableArrayListExtra("image_list");
                    if (tImages != null) {
                        List<String> tPaths = new ArrayList<>();
                        for (int i = 0; i < tImages.size(); i++) {
                            tPaths.add(tImages.get(i).getData());
                        }
                        rlReplyLayout.addImage(tPaths);
                    }
                }
                break;
            case IntentExtra.REQUEST_TAKE_PHOTO:
                if (mTempCameraFile != null) {
                    rlReplyLayout.dealTakePhotoCallback(mTempCameraFile);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Opens the topic reply screen; its result returns as REQUEST_REPLY_TOPIC and reloads the
     * topic.
     */
    private void replyTopic() {
        ActionUtil.replyTopic(this, mTid, REQUEST_REPLY_TOPIC);
    }

    /**
     * Sends the first post to the header and remembers the content of its first img segment; posts
     * without images leave mImageUrl as it was.
     */
    private void updateFirstPost(FolderPostBean folderPostBean) {
        if (folderPostBean != null) {
            headerView.updateFirstPost(folderPostBean);
            List<Segment> tSegments = folderPostBean.msgSegments;
            if (tSegments != null) {
                for (Segment segment : tSegments) {
                    if (segment != null && "img".equals(segment.type)) {
                        mImageUrl = segment.content;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Switches from loading to content the first time data arrives; later pages and refreshes skip
     * this because of the flag.
     */
    private void showLoadFinished() {
        if (!mHasShowLoadFinished) {
            mHasShowLoadFinished = true;
            setEmptyLayoutVisible(false);
            setErrorLayoutVisible(false, "");
            progressBar.setVisibility(View.GONE);
            refreshListView.setVisibility(View.VISIBLE);
            rlReplyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override public void onScrollHead() {
    }

    /**
     * Reaching the bottom loads the next page, if there is one, with false as the second argument,
     * unlike the true used for first loads and refreshes; the footer shows until a response hides
     * it.
     */
    @Override public void onScrollFoot() {
        if (NetWorkStatusManager.getInstance().isNotNetworkConnected()) {
            UiUtil.showToast(R.string.net_work_error);
        } else if (mPostDetailListRequest.hasNextPage()) {
            refreshListView.showRefreshFooter();
            mPostDetailListRequest.sendRequest(mCookie, false);
        }
    }

    @Override public void onLikeClick() {
    }

    /**
     * Posts a "click_like_success" event with this tid and pid so other screens can update their
     * like state.
     */
    private void sendClickLikeSuccessEvent() {
        IntentResultEvent tEvent = new IntentResultEvent("click_like_success");
        tEvent.addParam("tid", mTid);
        tEvent.addParam("pid", mPid);
        IntentMessageManager.getInstance().postMessage(tEvent);
    }

    /**
     * The row is updated before the request goes out, so the tap shows at once. If itemLikeRequest
     * returns without sending (no cookie or no post tag), the flag stays false and the same update
     * runs again to restore the row. When login is needed, the request waits until the login
     * response succeeds.
     */
    public void onClickItemLike(final PostInfoView postInfoView) {
        if (isAdded()) {
            if (BbsAccountManager.getInstance().isLogin()) {
                if (mIsLikeRequesting) {
                    UiUtil.showToast(R.string.toast_do_not_repeat_request);
                } else {
                    mListAdapter.updateQAndAPostInfoView(postInfoView);
                    itemLikeRequest(postInfoView);
                    if (!mIsLikeRequesting) {
                        mListAdapter.updateQAndAPostInfoView(postInfoView);
                    }
                }
            } else {
                BbsAccountManager.getInstance().loginAccount(getActivity(),
                        new ConfirmAccountTask.SimpleMyInfoCallback(getActivity()) {
                            @Override public void onLoginSuccess(Map<String, String> xiaoMiAccountCookies) {
                                mCookie = xiaoMiAccountCookies;
                            }

                            @Override public void onLoginFailed(String desc) {
                                super.onLoginFailed(desc);
                                mCookie = null;
                            }

                            @Override public void onResponseSuccess() {
                                updateSelfStatus();
                                if (mIsLikeRequesting) {
                                    UiUtil.showToast(R.string.toast_do_not_repeat_request);
                                } else {
                                    mListAdapter.updateQAndAPostInfoView(postInfoView);
                                    itemLikeRequest(postInfoView);
                                }
                            }

                            @Override public void onNoAccountForForum() {
                                if (getActivity() != null) {
                                    startActivityForResult(new Intent(getActivity(), AccountSettingActivity.class),
                                            REQUEST_UPDATE_ITEM_LIKE_STATUS);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Needs a cookie and a FolderPostBean tag on the view; otherwise nothing is sent and the flag
     * stays false, which onClickItemLike checks. The "type" parameter is "on" or "off" from the
     * post's liked state as read after the row was updated.
     */
    public void itemLikeRequest(final PostInfoView postInfoView) {
        if (mCookie == null || postInfoView.getTag() == null || !(postInfoView.getTag() instanceof FolderPostBean)) {
            return;
        }
        final FolderPostBean tItemPost = (FolderPostBean) postInfoView.getTag();
        Map<String, String> tAgreeParam = new HashMap<>();
        tAgreeParam.put("tid", tItemPost.tid);
        tAgreeParam.put("pid", tItemPost.pid);
        tAgreeParam.put("type", tItemPost.isLiked() ? "on" : "off");
        mIsLikeRequesting = true;
        mQueue.add(new CookieRequest(Request.Method.POST, UriUtil.buildUri(ApiManager.getInstance().getPath("Path1/SET_POST_LIKE")).toString(),
                tAgreeParam, mCookie, new Response.Listener<String>() {
            @Override public void onResponse(String s) {
                // Error code "0" counts as success and fires the success event. An empty body, any
                // other code, unparsable JSON or a network error all run the row update again, the
                // same step onClickItemLike uses to restore the row.
                if (isAdded()) {
                    mIsLikeRequesting = false;
                    if (StringUtils.isEmpty(s)) {
                        mListAdapter.updateQAndAPostInfoView(postInfoView);
                    } else {
                        try {
                            Gson tGson = new Gson();
                            StatusInfo tStatusInfo = tGson.fromJson(s, StatusInfo.class);
                            if (!"0".equals(tStatusInfo.getError())) {
                                mListAdapter.updateQAndAPostInfoView(postInfoView);
                            } else {
                                sendClickLikeSuccessEvent();
                            }
                        } catch (JsonParseException e) {
                            mListAdapter.updateQAndAPostInfoView(postInfoView);
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError volleyError) {
                if (isAdded()) {
                    mIsLikeRequesting = false;
                    mListAdapter.updateQAndAPostInfoView(postInfoView);
                }
            }
        }));
    }

    /**
     * Does nothing until the topic has loaded. The reply target is the tapped reply's pid if there
     * is one, cleared after use, otherwise the pid given at creation. The draft goes to
     * SyncService, whose callback broadcast is then let through by setting the flag.
     */
    @Override public void onReplyClick(CharSequence chars) {
        if (mTopic != null) {
            ReplyDraft tReplyDraft = new ReplyDraft(null, chars);
            tReplyDraft.setTid(mTopic.getTid());
            if (StringUtils.notEmpty(mSomebodyPid)) {
                tReplyDraft.setPid(mSomebodyPid);
                mSomebodyPid = null;
            } else if (StringUtils.notEmpty(mPid)) {
                tReplyDraft.setPid(mPid);
            }
            Intent tIntent = new Intent(getActivity(), SyncService.class).setAction("post_reply")
                    .putExtra("message", tReplyDraft);
            getActivity().startService(tIntent);
            mNeedReplyCallbackReceiver = true;
        }
    }

    @Override public void onAttachImage() {
        ActionUtil.pickImage(this);
    }

    /**
     * When the permission helper reports no pending request, the camera starts at once and its
     * file is kept for onActivityResult; otherwise the answer arrives in
     * onRequestPermissionsResult, which hands it to CameraUtil.
     */
    @Override public void onAttachPhoto() {
        final String CAMERA = Manifest.permission.CAMERA;
        boolean tRequesting = PermissionUtil.checkAndRequestPermission(getActivity(), CAMERA, 1);
        if (!tRequesting) {
            mTempCameraFile = CameraUtil.takePhoto(this, R.string.start_camera_failed);
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                     @NonNull int[] grantResults) {
        CameraUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Selecting the position equal to the header count scrolls to the first reply, just below the
     * header.
     */
    @Override public void onRepliesClick() {
        ListView tListView = refreshListView.getRefreshableView();
        tListView.setSelection(tListView.getHeaderViewsCount());
    }

    /**
     * Does nothing until a post is selected. The reply view is addressed to the selected post's
     * author only when a pid was given at creation; otherwise it opens with no author. Login and
     * account setup follow the same pattern as reply.
     */
    @Override public void onTextHintClick() {
        if (isAdded() && mSelectedPost != null) {
            if (BbsAccountManager.getInstance().isLogin()) {
                rlReplyLayout.showReplyView((mPid == null || mSelectedPost == null) ? null : mSelectedPost.author);
            } else {
                BbsAccountManager.getInstance().loginAccount(getActivity(),
                        new ConfirmAccountTask.SimpleMyInfoCallback(getActivity()) {
                            @Override public void onLoginSuccess(Map<String, String> xiaoMiAccountCookies) {
                                mCookie = xiaoMiAccountCookies;
                            }

                            @Override public void onLoginFailed(String desc) {
                                super.onLoginFailed(desc);
                                mCookie = null;
                            }

                            @Override public void onResponseSuccess() {
                                updateSelfStatus();
                                rlReplyLayout.showReplyView((mPid == null) ? null : mSelectedPost.author);
                            }

                            @Override public void onNoAccountForForum() {
                                if (getActivity() != null) {
                                    startActivityForResult(new Intent(getActivity(), AccountSettingActivity.class),
                                            REQUEST_REPLY_POST);
                                }
                            }
                        });
            }
        }
    }

    @Override public void onCancel(Boolean isEdited) {
    }

    /**
     * Back first closes the attachment panel and restores the action buttons; only when that panel
     * is already closed does it finish the activity.
     */
    public void onBackPressed() {
        if (rlReplyLayout.isAttachViewVisible()) {
            rlReplyLayout.hideAttachView();
            rlReplyLayout.showActionView();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Replaces the adapter data with the list from the request and ends the loading state the
     * first time. All these callbacks check isAdded because responses may come after the fragment
     * has left its activity.
     */
    @Override public void onResponseSuccess(List<FolderPostBean> resultList) {
        if (isAdded()) {
            refreshListView.hideRefreshFooter();
            mListAdapter.setDataList(resultList);
            mListAdapter.notifyDataSetChanged();
            showLoadFinished();
        }
    }

    /**
     * Failure only hides the load-more footer; the list keeps what it showed before.
     */
    @Override public void onResponseFail(String desc) {
        if (isAdded()) {
            refreshListView.hideRefreshFooter();
        }
    }

    @Override public void onRefreshDownUpdateView() {
        if (isAdded()) {
            refreshListView.refreshComplete();
        }
    }

    /**
     * The first post becomes the default target for copy, report and delete until a long press
     * selects another one.
     */
    @Override public void onUpdateFirstPost(FolderPostBean firstPost) {
        if (isAdded()) {
            mSelectedPost = firstPost;
            updateFirstPost(firstPost);
        }
    }

    @Override public void onNetWorkNotAvailable() {
        if (isAdded()) {
            showEmpty();
        }
    }

    /**
     * Runnable that inflates the error stub on the UI thread, fills in the hint and puts the
     * screen into the error state by hiding progress, the empty layout and the reply bar.
     */
    private class ShowErrorLayoutThread implements Runnable {
        private String mHint;

        private ShowErrorLayoutThread(String hint) {
            mHint = hint;
        }

        @Override public void run() {
            rlErrorLayout = vsErrorLayout.inflate();
            tvErrorDesc = (TextView) rlErrorLayout.findViewById(R.id.error_hint);
            tvErrorDesc.setText(mHint);
            rlErrorLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            setEmptyLayoutVisible(false);
            rlReplyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * List positions count header views, so the header count is taken off before asking the
     * adapter; with one header, position 3 is adapter item 2. Items of type 1, 2 or 3 get no menu
     * and the press is not consumed. Other items get Copy and Report, plus Delete when the post
     * allows it.
     */
    private class OnItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            int tHeaderViewsCount = ((CustomListView) refreshListView.getRefreshableView()).getHeaderViewsCount();
            mSelectedPost = (FolderPostBean) mListAdapter.getItem(position - tHeaderViewsCount);
            if (mSelectedPost == null || mSelectedPost.itemType == 1
                    || mSelectedPost.itemType == 2 || mSelectedPost.itemType == 3) {
                return false;
            }
            final ArrayList<DialogInfo> mMenuList = new ArrayList<DialogInfo>() {
                {
                    add(new DialogInfo(getActivity().getString(R.string.copy)));
                }
            };

            if (!"mi_market".equals("english")) {
                mMenuList.add(new DialogInfo(getActivity().getString(R.string.report_post)));
            }
            if (mSelectedPost.canBeDeleted()) {
                mMenuList.add(new DialogInfo(getActivity().getString(R.string.delete_post)));
            }
            final BaseCustomDialog.Builder builder = new BaseCustomDialog.Builder(getActivity());
            mDialog = builder.setDataList(mMenuList).setCanceledOnTouchOutside(true).create();
            // The fragment is passed as the listener, so a choice from this menu arrives in
            // onItemSelected.
            mDialog.setOnItemClickListener(new BaseCustomDialog.MenuOnItemClickCallBack(mMenuList, PostDetailFragment.this, mDialog));
            mDialog.show();
            return true;
        }
    }

    /**
     * Creates the topic loader with the shared request tag and an error callback that shows the
     * error layout, and sends loaded topics to updateTopic only while the fragment is attached.
     */
    private class LocalLoaderCallback implements LoaderManager.LoaderCallbacks<Object> {

        private SoapLoader.ErrorCallback mErrorCallback = new SoapLoader.ErrorCallback() {
            @Override public void onErrorCallback(String s) {
                showError(s);
            }
        };

        @Override public Loader<Object> onCreateLoader(int id, Bundle args) {
            SoapLoader loader = null;
            switch (id) {
                case TOPIC_LOADER:
                    loader = "mi_market".equals("english") ? new EnTopicLoader(
                            PostDetailFragment.this.getActivity(), PostDetailFragment.this.mTid, mErrorCallback, mRequestTag) :
                            new TopicLoader(PostDetailFragment.this.getActivity(), mTid, mErrorCallback, mRequestTag);
                    break;
                default:
                    break;
            }
            return loader;
        }

        @Override public void onLoadFinished(Loader<Object> loader, Object data) {
            switch (loader.getId()) {
                case TOPIC_LOADER:
                    if (isAdded()) {
                        updateTopic((Topic) data);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override public void onLoaderReset(Loader<Object> loader) {
        }

        /**
         * Skips null topics and topics equal to the current one, so repeated loads do not redraw
         * the header. A new topic sets the forum id used for deletion and updates the header and
         * the reply count in the reply bar.
         */
        private void updateTopic(Topic topic) {
            if (topic == null || topic.equals(mTopic)) {
                return;
            }
            mTopic = topic;
            mFid = mTopic.getFid();
            headerView.updateTopic(mTopic);
            rlReplyLayout.setReplies(mTopic.getReplies());
        }
    }

    /**
     * Acts on a SyncService callback only after this fragment has sent a reply, updating the list
     * for the pid in the broadcast. The flag is cleared on every broadcast, so one reply leads to
     * at most one list update.
     */
    private BroadcastReceiver mReplyCallbackReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (isAdded() && mNeedReplyCallbackReceiver) {
                String tPid = intent.getStringExtra("pid");
                mPostDetailListRequest.updateDataListAfterReply(tPid);
            }
            mNeedReplyCallbackReceiver = false;
        }
    };

}
