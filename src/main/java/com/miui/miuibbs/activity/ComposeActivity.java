/*
 * Hosts the screen for writing a topic, a reply or a feedback report, chosen by the intent action.
 * The action bar shows only a custom view with a title and two buttons. Fragments drive it through
 * the ComposeController methods, setting the title and each button's label and click listener.
 * Each of the four supported actions puts one fragment into content_pane.
 */
package com.miui.miuibbs.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.miuibbs.ComposeController;
import com.miui.miuibbs.ComposeFeedbackFragment;
import com.miui.miuibbs.ComposeTopicPostFragment;
import com.miui.miuibbs.R;

import java.util.Map;

import miui.app.Activity;

public class ComposeActivity extends Activity implements ComposeController {

    private Button mPositive;
    private Button mNegative;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose);

        ActionBar actionBar = getActionBar();
        // Turns on only the custom view; the mask also covers title and home, so those two are
        // hidden.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE
                | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setCustomView(R.layout.action_mode_title_item);
        View customView = actionBar.getCustomView();
        // The positive button is android.R.id.button2 and the negative is button1, so labels and
        // listeners set by fragments land on those views.
        mPositive = (Button) customView.findViewById(android.R.id.button2);
        mNegative = (Button) customView.findViewById(android.R.id.button1);
        mTitle = (TextView) customView.findViewById(android.R.id.title);

        Intent intent = getIntent();
        String action = intent.getAction();
        // Any action other than these four leaves the content pane empty.
        Fragment fragment = null;
        if ("compose_topic".equals(action)) {
            // A new topic needs the forum id. reply_topic below uses the same factory but passes
            // the topic id instead.
            fragment = ComposeTopicPostFragment.newInstance(action, intent.getStringExtra("fid"));
            getFragmentManager().beginTransaction().replace(R.id.content_pane, fragment)
                    .commitAllowingStateLoss();
        } else if ("reply_topic".equals(action)) {
            fragment = ComposeTopicPostFragment.newInstance(action, intent.getStringExtra("tid"));
            getFragmentManager().beginTransaction().replace(R.id.content_pane, fragment)
                    .commitAllowingStateLoss();
        } else if ("reply_post".equals(action)) {
            // A reply to a post uses the three-argument factory with topic id, post id and author,
            // and no action string.
            fragment = ComposeTopicPostFragment.newInstance(intent.getStringExtra("tid"),
                    intent.getStringExtra("pid"), intent.getStringExtra("author"));
            getFragmentManager().beginTransaction().replace(R.id.content_pane, fragment)
                    .commitAllowingStateLoss();
        } else if ("new_feedback".equals(action)) {
            // The extra must be a serialized Map. The cast checks only that it is a Map, not the
            // key and value types.
            fragment = ComposeFeedbackFragment.newInstance(
                    (Map<String, String>) intent.getSerializableExtra("compose_feedback_params"));
            getFragmentManager().beginTransaction().replace(R.id.content_pane, fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void setTitle(int resId) {
        // The window title is also mirrored into the custom title view, because the action bar's
        // own title is hidden.
        super.setTitle(resId);
        mTitle.setText(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTitle.setText(title);
    }

    @Override
    public void setPositiveButton(int resId, View.OnClickListener listener) {
        // Replaces any previous label and listener, so the last fragment to call this owns the
        // button.
        mPositive.setText(resId);
        mPositive.setOnClickListener(listener);
    }

    @Override
    public void setPositiveButton(CharSequence title, View.OnClickListener listener) {
        mPositive.setText(title);
        mPositive.setOnClickListener(listener);
    }

    @Override
    public void setNegativeButton(int resId, View.OnClickListener listener) {
        mNegative.setText(resId);
        mNegative.setOnClickListener(listener);
    }

    @Override
    public void setNegativeButton(CharSequence title, View.OnClickListener listener) {
        mNegative.setText(title);
        mNegative.setOnClickListener(listener);
    }
}
