// Stand-in for the SwipeBackHelper library's SwipeBackPage: holds the settings callers give it.
package com.jude.swipbackhelper;

public class SwipeBackPage {
    private float mSwipeEdgePercent;

    public SwipeBackPage setSwipeEdgePercent(float percent) {
        mSwipeEdgePercent = percent;
        return this;
    }
}
