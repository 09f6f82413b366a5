/*
 * Turns the support action bar into an action-mode bar with a left title and two buttons, shown
 * over the content_pane layout. onCreate installs the custom bar view and looks up its title and
 * buttons, and every setter afterwards writes into those views, so none of them may run before
 * onCreate. Subclasses put their own content into the pane named by getContentPaneId.
 */
package com.miui.miuibbs.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.miuibbs.R;

/**
 * Activity with action mode
 */
public abstract class ActionModeActivity extends AppCompatBaseActivity {
    private Button mPositive;
    private Button mNegative;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_pane);
        ActionBar actionBar = getSupportActionBar();
        // The mask covers custom, title and home, but the value sets only custom, so the standard
        // title and home icon are hidden and only the custom view shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setCustomView(R.layout.action_mode_title_item);
        View actionBarView = actionBar.getCustomView();
        mPositive = (Button) actionBarView.findViewById(android.R.id.button2);
        mNegative = (Button) actionBarView.findViewById(android.R.id.button1);
        mTitle = (TextView) actionBarView.findViewById(android.R.id.title);
    }

    @Override
    public void setTitle(int id) {
        // The base class also copies the title into its own title bar; this override additionally
        // mirrors it into the custom bar's title.
        super.setTitle(id);
        mTitle.setText(id);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTitle.setText(title);
    }

    public void setPositiveButton(int resId, View.OnClickListener listener) {
        mPositive.setText(resId);
        mPositive.setOnClickListener(listener);
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        mPositive.setText(text);
        mPositive.setOnClickListener(listener);
    }

    public void setNegativeButton(int resId, View.OnClickListener listener) {
        mNegative.setText(resId);
        mNegative.setOnClickListener(listener);
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        mNegative.setText(text);
        mNegative.setOnClickListener(listener);
    }

    /**
     * The title at the left of the action mode bar.
     */
    public void setLeftTitle(int resId) {
        // Unlike setTitle, this changes only the custom bar's text and leaves the activity title
        // as it was.
        mTitle.setText(resId);
    }

    /**
     * Keeps the negative button's text and sets what it does.
     */
    public void setNegativeButton(View.OnClickListener listener) {
        mNegative.setOnClickListener(listener);
    }

    public int getContentPaneId() {
        // The id belongs to the activity_content_pane layout that onCreate sets as the content
        // view.
        return R.id.content_pane;
    }
}
