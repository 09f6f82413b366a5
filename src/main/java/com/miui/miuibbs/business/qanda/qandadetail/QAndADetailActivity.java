/*
 * Builds the fragment from the intent extras on first creation and finds it again after
 * recreation. Back presses go to that fragment while it is attached.
 */
package com.miui.miuibbs.business.qanda.qandadetail;

import android.content.Intent;
import android.os.Bundle;

import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.SwipeBaseActivity;

/**
 * Hosts QAndADetailFragment for the extras "tid", "pid" (an answer to open at), "post_position"
 * (jump to the answers once loaded) and "answer" (open the reply box once loaded).
 */
public class QAndADetailActivity extends SwipeBaseActivity {
    private static final String TAG = "QAndADetailActivity";

    private QAndADetailFragment mFragment;

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_pane);
        // After recreation the FragmentManager has already restored the fragment, so it is looked
        // up instead of being built again from the intent.
        if (savedInstanceState == null) {
            Intent tIntent = getIntent();
            mFragment = QAndADetailFragment.newInstance(tIntent.getStringExtra("tid"),
                    tIntent.getStringExtra("pid"), tIntent.getBooleanExtra("post_position", false),
                    tIntent.getBooleanExtra("answer", false));
            // commitAllowingStateLoss lets the commit go through even after the state has been
            // saved.
            getFragmentManager().beginTransaction().replace(R.id.content_pane, mFragment)
                    .commitAllowingStateLoss();
        } else {
            mFragment = (QAndADetailFragment) getFragmentManager().findFragmentById(R.id.content_pane);
        }
    }

    @Override
    public void onBackPressed() {
        // While the fragment is attached, back goes only to the fragment, and super is not called
        // here.
        if (mFragment != null && mFragment.isAdded()) {
            mFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
