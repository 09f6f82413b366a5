/*
 * Hosts a single content pane that shows a forum's topic list, a topic, or one post, chosen by the
 * intent action or by a VIEW uri with the MIUI authority. mViewMode records which kind of page was
 * opened, so showTopic can decide whether to push onto the back stack. The mode is saved and
 * restored across recreation. The user cache is read in onStart and written in onStop, and
 * returning from the background shows an advertising popup over the container.
 */
package com.miui.miuibbs;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.miuibbs.activity.SwipeBaseActivity;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.fragment.SectionFragment;
import com.miui.miuibbs.provider.utility.UserCache;
import com.miui.miuibbs.util.UriUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ForumViewActivity extends SwipeBaseActivity implements ForumViewController {
    public static final String SHOW_FORUM_LIST = "show_forum_list";

    public static final String SHOW_TOPIC_LIST = "show_topic_list";

    public static final String SHOW_TOPIC = "show_topic";

    public static final String SHOW_POST = "show_post";

    private static final String TAG = "ForumViewActivity";

    private ViewMode mViewMode;

    private View mContainer;

    private View mBackTopHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_pane);

        mContainer = findViewById(R.id.container);
        FrameLayout container = (FrameLayout)mContainer;
        // Inflated without a parent, then added to the container and hidden; other code reaches it
        // through getBackTopHint.
        mBackTopHint = getLayoutInflater().inflate(R.layout.toast_layout, null);
        container.addView(mBackTopHint);
        mBackTopHint.setVisibility(View.GONE);

        // On recreation, only the mode is restored and init is skipped, because the
        // FragmentManager brings back the shown fragment itself.
        if (savedInstanceState != null) {
            mViewMode = (ViewMode) savedInstanceState.getSerializable(VIEW_MODE);
        } else {
            Intent intent = getIntent();
            init(intent);
        }
    }

    public View getBackTopHint() {
        return mBackTopHint;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private void init(Intent intent) {
        String action = intent.getAction();
        // Each branch sets mViewMode before showing content, because showTopic reads it.
        // SHOW_TOPIC sets TOPIC_VIEW, so that topic is not added to the back stack.
        if (SHOW_TOPIC.equals(action)) {
            mViewMode = ViewMode.TOPIC_VIEW;
            showTopic(intent.getStringExtra("tid"));
        } else if (SHOW_TOPIC_LIST.equals(action)) {
            mViewMode = ViewMode.TOPIC_LIST;
            viewForum(intent.getStringExtra("fid"));
        } else if (SHOW_FORUM_LIST.equals(action)) {
            mViewMode = ViewMode.TOPIC_LIST;
            // Passes the whole parameter map from the intent, not just a fid.
            viewForum((HashMap<String, String>) intent.getSerializableExtra("forum_params"));
        } else if (SHOW_POST.equals(action)) {
            mViewMode = ViewMode.TOPIC_VIEW;
            String tid = intent.getStringExtra("tid");
            String pid = intent.getStringExtra("pid");
            showPost(tid, pid);
        } else if (Intent.ACTION_VIEW.equals(action)) {
            String fid, tid, pid;
            Uri uri = intent.getData();
            // Other authorities leave the mode unset and show nothing. For a MIUI uri, tid plus
            // pid opens the post, tid alone opens the topic, and with no tid the fid opens the
            // forum.
            if (BuildConfig.AUTHORITY_MIUI.equals(uri.getAuthority())) {
                tid = UriUtil.parseTidFromUri(uri);
                if (tid != null) {
                    mViewMode = ViewMode.TOPIC_VIEW;
                    pid = UriUtil.parsePidFromUri(uri);
                    if (pid != null) {
                        showPost(tid, pid);
                    } else {
                        showTopic(tid);
                    }
                } else {
                    fid = UriUtil.parseFidFromUri(uri);
                    if (fid != null) {
                        mViewMode = ViewMode.TOPIC_LIST;
                        viewForum(fid);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1 == requestCode && 1 == resultCode) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(VIEW_MODE, mViewMode);
    }

    @Override
    public void showTopic(String tid) {
        if (tid != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.content_pane, TopicViewFragment.newInstance(tid));
            // Pushed only when opened from a topic list, so Back returns to that list instead of
            // leaving the activity.
            if (mViewMode == ViewMode.TOPIC_LIST) {
                transaction.addToBackStack(SHOW_TOPIC);
            }
            // Allows committing after state has been saved; such a change can be lost if the
            // activity is later restored.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void showPost(String tid, String pid) {
        // Needs both ids, and never adds to the back stack.
        if (tid != null && pid != null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_pane, PostViewFragment.newInstance(tid, pid))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void viewForum(String fid) {
        if (fid != null) {
            // Wraps a single fid in a map so both entry points share the map version.
            Map<String, String> params = new HashMap<String, String>();
            params.put("fid", fid);
            viewForum(params);
        }
    }

    private void viewForum(Map<String, String> params) {
        // The API path with params as the query becomes the uri that SectionFragment loads.
        Uri uri = UriUtil.buildUri(ApiManager.getInstance().getPath("Path2/FORUM_DISPLAY_NATIVE"), params);
        getFragmentManager().beginTransaction()
                .replace(R.id.content_pane, SectionFragment.newInstance(uri))
                .commitAllowingStateLoss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // A read failure is only printed, and the activity carries on without the cache.
            UserCache.getInstance().readDefaultFile(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Mirrors the read in onStart, so changes made while visible are saved on stop.
            UserCache.getInstance().writeDefaultFile(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSwitchFromBackground() {
        // The popup is built before it is shown over the container.
        initAdvPopWindow();
        showAdvPopWindow(mContainer);
    }
}
