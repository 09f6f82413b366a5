package com.miui.miuibbs.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.miui.miuibbs.ComposeController;
import com.miui.miuibbs.ComposeFeedbackFragment;
import com.miui.miuibbs.ComposeTopicPostFragment;

import java.util.Map;

/**
 * Hosts one compose fragment, chosen by the intent action. Fragments set the title and buttons
 * through ComposeController.
 */
public class ComposeActivity extends ActionModeActivity implements ComposeController {

    private static final String TAG = "ComposeActivity";

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();
        // Any action other than these leaves the content pane empty.
        Fragment fragment = null;
        if ("compose_topic".equals(action)) {
            // New topics receive the forum id "fid" and replies receive the topic id "tid". Both
            // go to the same fragment, which tells them apart by action.
            fragment = ComposeTopicPostFragment.newInstance(action, intent.getStringExtra("fid"));
            getFragmentManager().beginTransaction().replace(getContentPaneId(), fragment)
                    .commitAllowingStateLoss();
        } else if ("reply_topic".equals(action)) {
            fragment = ComposeTopicPostFragment.newInstance(action, intent.getStringExtra("tid"));
            getFragmentManager().beginTransaction().replace(getContentPaneId(), fragment)
                    .commitAllowingStateLoss();
        } else if ("reply_post".equals(action)) {
            fragment = ComposeTopicPostFragment.newInstance(intent.getStringExtra("tid"),
                    intent.getStringExtra("pid"), intent.getStringExtra("author"));
            getFragmentManager().beginTransaction().replace(getContentPaneId(), fragment)
                    .commitAllowingStateLoss();
        } else if ("new_feedback".equals(action)) {
            fragment = ComposeFeedbackFragment.newInstance(
                    (Map<String, String>) intent.getSerializableExtra("compose_feedback_params"));
            getFragmentManager().beginTransaction().replace(getContentPaneId(), fragment)
                    .commitAllowingStateLoss();
        }
    }
}
