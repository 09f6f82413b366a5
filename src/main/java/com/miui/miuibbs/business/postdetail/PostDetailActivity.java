/*
 * Creates the post detail fragment once from the intent's extras and hands back presses to it
 * while it is attached.
 */
package com.miui.miuibbs.business.postdetail;

import android.content.Intent;
import android.os.Bundle;

import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.SwipeBaseActivity;

/**
 * Hosts PostDetailFragment for the extras "tid", "pid" and "mode" ("answer" for an answer of a
 * question, "common" otherwise).
 */
public class PostDetailActivity extends SwipeBaseActivity {
    private static final String TAG = "PostDetailActivity";

    private PostDetailFragment mFragment;

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_pane);
        // On a recreate the fragment manager has already put the fragment back, so it is only
        // looked up rather than built again from the extras.
        if (savedInstanceState == null) {
            Intent tIntent = getIntent();
            String tMode = tIntent.getStringExtra("mode");
            mFragment = PostDetailFragment.newInstance(tIntent.getStringExtra("tid"),
                    tIntent.getStringExtra("pid"), tMode == null ? "common" : tMode);
            // commitAllowingStateLoss lets the commit go through even if the activity's state has
            // already been saved.
            getFragmentManager().beginTransaction().replace(R.id.content_pane, mFragment)
                    .commitAllowingStateLoss();
        } else {
            mFragment = (PostDetailFragment) getFragmentManager().findFragmentById(R.id.content_pane);
        }
    }

    @Override
    public void onBackPressed() {
        // While the fragment is attached it handles back and the activity's own back step is
        // skipped; before it is attached, or after removal, the default back runs.
        if (mFragment != null && mFragment.isAdded()) {
            mFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
