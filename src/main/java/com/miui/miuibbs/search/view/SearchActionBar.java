package com.miui.miuibbs.search.view;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.miui.miuibbs.R;

/**
 * Action bar of the search screen: a back button, the search field and a search button.
 */
public class SearchActionBar {
    private EditText mSearchText;
    private View mSearchButton;

    public SearchActionBar(ActionBar actionBar, final Activity activity) {
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM |
                ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setCustomView(R.layout.search_action_bar);
        View view = actionBar.getCustomView();
        // Lets the custom layout use the full width of the support Toolbar.
        if (view.getParent() instanceof Toolbar) {
            ((Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);
        }
        view.findViewById(android.R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        mSearchText = (EditText) view.findViewById(R.id.edit_text);
        mSearchButton = view.findViewById(R.id.image_action);
    }

    public EditText getSearchTextView() {
        return mSearchText;
    }

    public void setOnKeyListener(View.OnKeyListener listener) {
        mSearchText.setOnKeyListener(listener);
    }

    public void setOnSearchListener(View.OnClickListener listener) {
        mSearchButton.setOnClickListener(listener);
    }

    /**
     * Shows the word in the field with the cursor at its end.
     */
    public void setSearchContent(String content) {
        mSearchText.setText(content);
        if (content != null) {
            mSearchText.setSelection(content.length());
        }
    }
}
