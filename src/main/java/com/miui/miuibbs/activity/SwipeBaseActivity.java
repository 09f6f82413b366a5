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

    /**
     * Action bar for the white screens: dark back icon, dark title at the left.
     */
    protected void setLeftTitleStyle() {
        getTitleActionBar().setIcon(com.miui.miuibbs.R.drawable.left_array_normal);
        getTitleActionBar().setLeftTitleTextColor(com.miui.miuibbs.R.color.color_black_60);
    }

    protected void setLeftTitleStyle(int titleId) {
        setLeftTitleStyle();
        getTitleActionBar().setLeftTitle(titleId);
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
