/*
 * Shows one reply of a forum thread: a header for its topic, then the reply's author, info and
 * content, with a reply bar below and a popup menu in the host's title bar. Two loaders, one for
 * the topic and one for the post, share a single callback; each result sets its own finished flag,
 * and the scroll view appears only once both flags are set. Login, image picking, the camera and
 * reporting go out through other activities and come back through onActivityResult, told apart by
 * request code. A session cookie is fetched in the background and kept in mCookie for reporting.
 */
package com.miui.miuibbs;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miui.miuibbs.activity.LoginActivity;
import com.miui.miuibbs.provider.Post;
import com.miui.miuibbs.provider.ReplyDraft;
import com.miui.miuibbs.provider.SoftKeyboardStateHelper;
import com.miui.miuibbs.provider.Topic;
import com.miui.miuibbs.provider.utility.EnTopicLoader;
import com.miui.miuibbs.provider.utility.PostLoader;
import com.miui.miuibbs.provider.utility.SoapLoader;
import com.miui.miuibbs.provider.utility.TopicLoader;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.CameraUtil;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.util.PermissionUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.IntentExtra;
import com.miui.miuibbs.utility.LoadCookieAsyncTask;
import com.miui.miuibbs.utility.Util;
import com.miui.miuibbs.widget.ActionMenu;
import com.miui.miuibbs.widget.MsgSegmentLinearView;
import com.miui.miuibbs.widget.PostInfoView;
import com.miui.miuibbs.widget.ReplyLayout;
import com.miui.miuibbs.widget.TitleActionBar;
import com.miui.miuibbs.widget.UrlImageView;

import java.io.File;
import java.util.List;
import java.util.Map;

public class PostViewFragment extends Fragment implements
        ReplyLayout.OnReplyCallback {
	public static final String TAG = PostViewFragment.class.getSimpleName();
	
	/**
	 * Thread and post ids; they come from the arguments, or from the saved state after a
	 * re-create, and are the inputs of both loaders.
	 */
	private String mTid;
    private String mPid;
    private ImageView mTopicAvatar;
    private RelativeLayout mTopicInfoView;
    private TextView mTopicTitle;
    private TextView mTopicAuthor;
    private ImageView mPositionAvatar;
    private PostInfoView mPostInfo;
    private MsgSegmentLinearView mPositionSegment;
    private ReplyLayout mReplyLayout;
    private ScrollView mScrollView;
    private ProgressBar mProgress;
    private RelativeLayout mInfoLayout;
    private RelativeLayout mErrorLayout;
    private TextView mErrorView;
    private TitleActionBar mActionBar;

    /**
     * Output file of the photo in progress; onAttachPhoto sets it, and the REQUEST_TAKE_PHOTO
     * result consumes it and clears it.
     */
    private File mTempCameraFile;

    /**
     * The topic and post flags gate onLoadFinished; each is set only when a new, non-null result
     * is drawn, and the shown code never clears them.
     */
    private boolean mTopicFinished;
    private Topic mTopic;
    private boolean mPostFinished;
    private Post mPost;

    /**
     * These codes share one switch in onActivityResult with the IntentExtra image codes, so all
     * must be distinct, as duplicate case labels would not compile.
     */
    private static final int REQUEST_REPLY_POST = 0;
    private static final int REQUEST_TO_TOPIC = 1;
    private static final int REQUEST_REPORT_POST = 2;
    /**
     * Loader ids; onCreateLoader and onLoadFinished dispatch on them, and the update_topic menu
     * item restarts POST_LOADER_ID.
     */
    private static final int TOPIC_LOADER_ID = 0;
    private static final int POST_LOADER_ID = 1;

    /**
     * Cookie map from LoadCookieAsyncTask; it stays null until a task finishes, and reporting
     * passes it as it stands at that moment.
     */
    private Map<String, String> mCookie;
    private LoadCookieAsyncTask mLoadCookieTask;

    /**
     * Only the ids go in the arguments; onCreate reads them back under the same "tid" and "pid"
     * keys.
     */
    public static PostViewFragment newInstance(String tid, String pid) {
        PostViewFragment viewFragment = new PostViewFragment();

        Bundle bundle = new Bundle();
        bundle.putString("tid", tid);
        bundle.putString("pid", pid);
        viewFragment.setArguments(bundle);

        return viewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments; when there is none, the fragment must have been
        // built by newInstance so that the arguments hold the ids.
        if (savedInstanceState != null) {
            mTid = savedInstanceState.getString("tid");
            mPid = savedInstanceState.getString("pid");
        } else {
            Bundle bundle = getArguments();
            mTid = bundle.getString("tid");
            mPid = bundle.getString("pid");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mPositionSegment is assigned in onCreateView, so this expects the view to have been
        // created first.
        mPositionSegment.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        
    	final Context context = getActivity();

        // Inflated without a parent, so the root's layout params are not applied against the
        // container.
        View view = LayoutInflater.from(context).inflate(
                R.layout.fragment_topic_post, null);

        mReplyLayout = (ReplyLayout) UiUtil.findViewById(view,
                R.id.reply_layout);
        // The reply bar starts with its action hidden, and the fragment receives its callbacks.
        mReplyLayout.setActionVisible(false);
        mReplyLayout.setReplyCallback(this);

        mPositionAvatar = (ImageView) UiUtil.findViewById(view,
                R.id.post_avatar);
        mPostInfo = (PostInfoView) UiUtil.findViewById(view,
                R.id.post_info);
        mPositionSegment = (MsgSegmentLinearView) UiUtil.findViewById(view,
                R.id.post_content);

        mTopicInfoView = (RelativeLayout) UiUtil.findViewById(view,
                R.id.topic_info_view);
        mTopicInfoView.setOnClickListener(topicInfoListener);
        mTopicAvatar = (ImageView) UiUtil.findViewById(view,
                R.id.author_avatar);
        mTopicTitle = (TextView) UiUtil.findViewById(view, R.id.topic_title);
        mTopicAuthor = (TextView) UiUtil.findViewById(view, R.id.topic_author);

        mScrollView = (ScrollView) UiUtil.findViewById(view, R.id.scroll_view);

        mInfoLayout = (RelativeLayout) UiUtil.findViewById(view,
                R.id.info_layout);
        mProgress = (ProgressBar) UiUtil.findViewById(view,
                android.R.id.progress);
        mErrorLayout = (RelativeLayout) view.findViewById(R.id.error_view);
        mErrorView = (TextView) view.findViewById(R.id.error_hint);
        
        // When the keyboard closes the reply bar shows its action view again; when it opens the
        // attach panel is hidden, so the two never share the space.
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(view);
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardClosed() {
                mReplyLayout.showActionView();
            }

            @Override
            public void onSoftKeyboardOpened() {
                mReplyLayout.hideAttachView();
            }
        });

        return view;
    }

    /**
     * Does nothing until both loaders have delivered; for example, with the topic drawn and the
     * post still pending, the progress stays up and the scroll view stays hidden.
     */
    private void onLoadFinished() {
        if (mTopicFinished && mPostFinished) {
            mInfoLayout.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
            mScrollView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The action bar comes first, because updatePost sets its title. The cookie fetch starts
        // before the loaders, and initLoader reuses an existing loader with the same id rather
        // than starting a new load.
        ensureActionBar();
        ensureCookie();
        getLoaderManager().initLoader(TOPIC_LOADER_ID, null, mLoaderCallback);
        getLoaderManager().initLoader(POST_LOADER_ID, null, mLoaderCallback);
    }

    /**
     * The change is posted to the view's message queue, so it runs on the main thread whichever
     * thread calls this. It hides the progress and shows the hint.
     */
    private void showError(final String hint) {
        mInfoLayout.post(new Runnable() {
            @Override
            public void run() {
                mProgress.setVisibility(View.GONE);
                mErrorView.setVisibility(View.VISIBLE);
                mErrorLayout.setVisibility(View.VISIBLE);
                mErrorView.setText(hint);
            }
        });
    }

    /**
     * Reverses showError; it is used when a reload starts while the error is visible.
     */
    private void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tid", mTid);
        outState.putString("pid", mPid);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_REPLY_POST:
            if (resultCode == Activity.RESULT_OK) {
                // Login for a reply succeeded, so the reply view opens as if the user were already
                // signed in.
                mReplyLayout.showReplyView(null);
            }
            break;
        case REQUEST_TO_TOPIC:
            if (resultCode == Activity.RESULT_OK) {
                startActivity(new Intent(getActivity(), ForumViewActivity.class)
                        .setAction(Intent.ACTION_VIEW).setData(UriUtil.formatUriFromTid(mTid)));
            }
            break;
        case REQUEST_REPORT_POST:
            if(resultCode == Activity.RESULT_OK) {
                // Load the cookie of the account just logged in, and report once it is available.
                if (mLoadCookieTask != null) {
                    // Cancelling the earlier task makes its isCancelled check true, so it no
                    // longer writes mCookie or sends a report.
                    mLoadCookieTask.cancel(false);
                }
                mLoadCookieTask = new LoadCookieAsyncTask() {
                    @Override
                    protected void onPostExecute(Object result) {
                        if(!isCancelled() && Util.isActivityAvailable(getActivity())) {
                            mCookie = (Map<String, String>) result;
                            ActionUtil.reportPost(getActivity(),mPid,mTid,mCookie);
                        }
                    }
                };
                mLoadCookieTask.execute(getActivity());
            }
            break;
        // image picker result
        case IntentExtra.REQUEST_PICK_IMAGE:
            // The picker returns its paths under "image_list"; a missing list or a cancelled pick
            // adds nothing.
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<String> list = data
                        .getStringArrayListExtra("image_list");
                if (list != null)
                    mReplyLayout.addImage(list);
            }
            break;
        // camera result
        case IntentExtra.REQUEST_TAKE_PHOTO:
            if (resultCode == Activity.RESULT_OK && mTempCameraFile != null) {
                final String path = mTempCameraFile.getPath();
                mReplyLayout.addImage(path);
                // Cleared after use, so a later result with no new photo cannot add the same file
                // twice.
                mTempCameraFile = null;
            }
            break;
        }
    }

    private void ensureCookie() {
        // A new fetch starts only when no cookie is held and Util.isAsyncTaskAvailable rejects the
        // current task, which avoids a second fetch beside one still in use. The result is dropped
        // if the task was cancelled or the activity is no longer available.
        if(mCookie == null && !Util.isAsyncTaskAvailable(mLoadCookieTask)) {
            mLoadCookieTask = new LoadCookieAsyncTask() {
                
                @Override
                protected void onPostExecute(Object result) {
                    if(!isCancelled() && Util.isActivityAvailable(getActivity())) {
                        mCookie = (Map<String, String>) result;
                    }
                }
            };
            mLoadCookieTask.execute(getActivity());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Assumes the context menu was raised by a UrlImageView, whose menu info carries the image
        // URL.
        UrlImageView.UrlContextMenuInfo menuInfo = (UrlImageView.UrlContextMenuInfo) item
                .getMenuInfo();
        switch (item.getItemId()) {
        case R.id.save:
            ImageUtils.saveImageToGallery(getActivity(), menuInfo.url);
            break;
        case R.id.qrcode:
            ImageUtils.decodeQRcode(getActivity(), menuInfo.url);
            break;
        }
        // Returns the superclass result instead of true, so the item is still offered further.
        return super.onContextItemSelected(item);
    }

    private void ensureActionBar() {
        // Set up once; it assumes the host is a ForumViewActivity and supplies the title bar whose
        // action opens the popup menu.
        if (mActionBar == null) {
            mActionBar = ((ForumViewActivity) getActivity()).getTitleActionBar();
            mActionBar.setImageAction(R.drawable.action_bar_menu_bg);
            mActionBar.setOnActionClickListener(actionBarListener);
        }
    }

    private LoaderManager.LoaderCallbacks<Object> mLoaderCallback = new LoaderManager.LoaderCallbacks<Object>() {
        @Override
        public Loader<Object> onCreateLoader(int id, Bundle args) {
            // An id other than the two loader ids returns null.
            SoapLoader soapLoader = null;
            switch (id) {

            case TOPIC_LOADER_ID:
                if("english".equals("default channel")) {
                    soapLoader = new EnTopicLoader(getActivity(),
                            mTid, mErrorCallback);
                } else {
                    soapLoader = new TopicLoader(getActivity(),
                            mTid, mErrorCallback);
                }
                break;
            case POST_LOADER_ID:
                soapLoader = new PostLoader(getActivity(),
                        mTid, mPid, mErrorCallback);
                break;
            }
            return soapLoader;
        }

        @Override
        public void onLoadFinished(Loader<Object> loader, Object data) {
            // Each id maps to one loader type, so the cast follows from the id.
            switch (loader.getId()) {
            case TOPIC_LOADER_ID:
                updateTopic((Topic) data);
                break;
            case POST_LOADER_ID:
                updatePost((Post) data);
                break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Object> loader) {
        }
    };

    /**
     * A loader error only shows its message; the finished flags stay unset, so the content stays
     * hidden.
     */
    private SoapLoader.ErrorCallback mErrorCallback = new SoapLoader.ErrorCallback() {

        @Override
        public void onErrorCallback(String errorMsg) {
            showError(errorMsg);
        }
    };

    private void updateTopic(Topic topic) {
        // A null result is ignored, and a result equal to the current topic is not redrawn;
        // otherwise the header is filled and the topic flag is set.
        if (topic != null) {
            if(!topic.equals(mTopic)) {
                mTopic = topic;
                UiUtil.loadUserAvater(mTopicAvatar, mTopic.getAuthorid()); 
                mTopicTitle.setText(mTopic.getSubject());
                mTopicAuthor.setText(mTopic.getAuthor());
                mTopicFinished = true;
                onLoadFinished();
            }
        }
    }

    private void updatePost(Post post) {
        if (post != null) {
            // Same guard as updateTopic. The avatar click reads mPost when clicked, so a newer
            // post opens its own author's page.
            if(!post.equals(mPost)) {
                mPost = post;
                UiUtil.loadUserAvater(mPositionAvatar, mPost.authorid);
                mPositionAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionUtil.viewHomePage(v.getContext(), mPost.authorid);
                    }
                });
                mPostInfo.updatePost(mPost);
                mPositionSegment.fillSegment(post.msgSegments);
    
                // The title shows the post's position in the thread, formatted into the
                // fragment_post_view string.
                mActionBar.setTitle(getString(R.string.fragment_post_view,
                        String.valueOf(mPost.position)));
    
                mPostFinished = true;
                onLoadFinished();
            }
        }
    }

    private View.OnClickListener topicInfoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().startActivity(new Intent(getActivity(), ForumViewActivity.class)
                    .setAction(Intent.ACTION_VIEW).setData(UriUtil.formatUriFromTid(mTid)));
        }
    };

    @Override
    public void onLikeClick() {
    }

    @Override
    public void onCancel(Boolean isEdited) {
    }

    @Override
    public void onReplyClick(CharSequence editable) {
        // The tid is taken from mTid, so the topic need not be loaded. The draft is
        // handed to SyncService with the "post_comment" action to be sent in the background.
        ReplyDraft m = new ReplyDraft(null, editable, mTid, mPid);
        Intent i = new Intent(getActivity(),SyncService.class).setAction(
                "post_comment").putExtra(
                "message", m);
        getActivity().startService(i);
    }

    @Override
    public void onRepliesClick() {
    }

    @Override
    public void onTextHintClick() {
        // The isAdded check drops the answer if the fragment has left its activity. If logged in
        // the reply view opens now; otherwise login runs, and its result opens the view.
        BbsAccountManager.getInstance(getActivity()).ensureAccount(
                getActivity(),new BbsAccountManager.SimpleAccountCallback(getActivity()) {
                    @Override
                    public void onAccountState(String loginState) {
                        if(isAdded()) {
                            if(loginState.equals("login")) {
                                mReplyLayout.showReplyView(null);
                            } else {
                                startActivityForResult(new Intent(getActivity(),LoginActivity.class), REQUEST_REPLY_POST);
                            }
                        }
                    }
                });
    }

    @Override
    public void onAttachImage() {
        ActionUtil.pickImage(this);
    }

    @Override
    public void onAttachPhoto() {
        // Only when the helper returns false, meaning no permission request was started, is the
        // camera launched; its file is kept for the REQUEST_TAKE_PHOTO result.
        boolean require = PermissionUtil.checkAndRequestPermission(getActivity(),
                android.Manifest.permission.CAMERA, 1);
        if(!require) {
            mTempCameraFile = CameraUtil.takePhoto(this, R.string.start_camera_failed);
        }
    }

    private ActionMenu.PopupMenuCallBack mActionCallBack = new ActionMenu.PopupMenuCallBack() {

        public void onCreatePopupMenu(android.widget.PopupMenu popupMenu) {
            if("default channel".equals("english")) {
                popupMenu.getMenuInflater().inflate(R.menu.post_popup_menu_en,
                        popupMenu.getMenu());
            } else {
                popupMenu.getMenuInflater().inflate(R.menu.post_popup_menu,
                        popupMenu.getMenu());
            }
        };

        public void onPreparePopupMenu(android.widget.PopupMenu popupMenu) {
        };

        @Override
        public boolean onPopupItemSelected(MenuItem item) {
            switch (item.getItemId()) {
            case R.id.update_topic:
                // Reload is offered only once a topic has loaded. If updatePost then receives a
                // post equal to the current one, nothing is redrawn.
                if (mTopic != null) {
                    // restartLoader discards the loader registered under POST_LOADER_ID and
                    // loads the post afresh.
                    getLoaderManager().restartLoader(POST_LOADER_ID, null,
                            mLoaderCallback);
                    // The progress replaces the error hint only if an error is on screen;
                    // otherwise the current content stays visible during the reload.
                    if (mErrorView.getVisibility() == View.VISIBLE) {
                        showProgress();
                    }
                }
                break;
            case R.id.copy_topic:
                // Copies the thread link built from mTid, not a link to this reply.
                ActionUtil.copyToClipboard(getActivity(), UriUtil
                        .formatUriFromTid(mTid).toString());
                break;
            case R.id.report_post:    
                BbsAccountManager.getInstance(getActivity()).ensureAccount(getActivity() ,
                        new BbsAccountManager.SimpleAccountCallback(getActivity()) {
                            public void onAccountState(String loginState) {
                                // A logged-in user reports at once with the cookie held now;
                                // otherwise login runs, and REQUEST_REPORT_POST fetches a fresh
                                // cookie before reporting.
                                if(isAdded() && Util.isActivityAvailable(getActivity())){
                                    if(loginState.equals("login")){
                                        ActionUtil.reportPost(getActivity(),mPid,mTid,mCookie);
                                    }else {
                                        startActivityForResult(new Intent(getActivity(), LoginActivity.class), REQUEST_REPORT_POST);
                                    }
                                }
                            }
                        });
                break;
            }
            // Returns false for every item, the handled ones included.
            return false;
        }
    };

    private View.OnClickListener actionBarListener = new View.OnClickListener() {

        public void onClick(View v) {
            // The menu is set up again on every click, then shown.
            mActionBar.initActionMenu(mActionCallBack);
            mActionBar.showActionMenu();
        }
    };
}
