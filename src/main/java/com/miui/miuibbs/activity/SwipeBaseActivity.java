package com.miui.miuibbs.activity;

import android.os.Bundle;

import com.jude.swipbackhelper.SwipeBackHelper;

/**
 * Base of the screens that close with a swipe from the left edge.
 */
public abstract class SwipeBaseActivity extends AppCompatBaseActivity {
    private static final float SWIPE_EDGE_PERCENT = 0.1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SwipeBackHelper.onCreate(this);
        SwipeBackHelper.getCurrentPage(this).setSwipeEdgePercent(SWIPE_EDGE_PERCENT);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.onPostCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SwipeBackHelper.onDestroy(this);
    }
}
