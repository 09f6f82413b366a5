/*
 * Main screen with three swipeable fragment tabs in the action bar: recommendations, forums and
 * feedback. The home icon is replaced by a user-info drawable, and tapping it opens
 * MySpaceActivity.
 */
package com.miui.miuibbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import miui.app.ActionBar;
import miui.app.Activity;

public class BbsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        // Switches the action bar to pager mode; the tabs added afterwards become its pages, in
        // the order they are added.
        actionBar.setFragmentViewPagerMode(this, getFragmentManager(), true);
        actionBar.addFragmentTab(RecommendFragment.TAG,
                actionBar.newTab().setText(R.string.recommad_fragment_title),
                RecommendFragment.class, null, false);
        actionBar.addFragmentTab(ForumFragment.TAG,
                actionBar.newTab().setText(R.string.forum_fragment_title),
                ForumFragment.class, null, false);
        actionBar.addFragmentTab(FeedbackEntryFragment.TAG,
                actionBar.newTab().setText(R.string.feedback_fragment_title),
                FeedbackEntryFragment.class, null, false);
        // The first argument is the options to turn on and the second is the mask to change. The
        // custom view and home are shown, and the title is hidden.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE
                | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setIcon(R.drawable.ic_user_info);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
        // This is the action bar icon set below; any other item falls through to the default
        // handling.
        case android.R.id.home:
            startActivity(new Intent(this, MySpaceActivity.class));
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
