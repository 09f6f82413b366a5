/*
 * Supplies the pull-to-refresh shell: a PtrFrameLayout around one content view of type T, with a
 * header whose spinner and label follow the pull. The class registers itself as both the frame's
 * handler and its UI handler. Subclasses override checkCanDoRefresh and onRefreshBegin to decide
 * when to refresh and what to do. Each refresh that starts is force-completed after
 * REFRESH_TIMEOUT unless refreshComplete ends it sooner.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.xiaomi.channel.common.controls.advancedlistviews.RotateProgressBar;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class RefreshableViewBase<T extends View> extends LinearLayout implements PtrUIHandler, PtrHandler,
        IRefreshView<T> {

    /**
     * Milliseconds before an unfinished refresh is ended by mCompleteRefresh.
     */
    private static int REFRESH_TIMEOUT = 1000;
    private PtrFrameLayout mRefreshLayout;
    private T mContentView;
    private RotateProgressBar mRotateProgressBar;
    private TextView mHeaderText;
    private boolean refreshable = true;
    private Runnable mCompleteRefresh = new Runnable() {
        @Override
        public void run() {
            mRefreshLayout.refreshComplete();
        }
    };

    public RefreshableViewBase(Context context) {
        super(context);
    }

    public RefreshableViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshableViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The layout must contain refresh_view and content_view. The cast to T is unchecked, so a
     * content view of another type fails only where it is used as T.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mRefreshLayout = (PtrFrameLayout) findViewById(R.id.refresh_view);
        mContentView = (T) findViewById(R.id.content_view);
        mContentView.setOverScrollMode(OVER_SCROLL_NEVER);

        mRotateProgressBar = (RotateProgressBar) mRefreshLayout.findViewById(R.id.pull_header_prog);
        mHeaderText = (TextView) mRefreshLayout.findViewById(R.id.pull_header_txt);

        mRefreshLayout.setPtrHandler(this);
        mRefreshLayout.addPtrUIHandler(this);
    }

    @Override
    public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
        return refreshable;
    }

    @Override
    public void onRefreshBegin(final PtrFrameLayout frame) {
        // do nothing
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        // do nothing
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        mHeaderText.setText(R.string.pull_down_refresh);
    }

    /**
     * Posts the timeout, so the header retracts within 1000 ms even if the subclass never calls
     * refreshComplete.
     */
    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        mRotateProgressBar.setIndeterminate(true);
        mHeaderText.setText(R.string.background_loading);
        postDelayed(mCompleteRefresh, REFRESH_TIMEOUT);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        mRotateProgressBar.setIndeterminate(false);
    }

    /**
     * The spinner turns with the pull distance. The label switches to release once the pull passes
     * the refresh offset while the finger is down in the prepare state, and onUIRefreshPrepare
     * resets it on the next pull.
     */
    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        mRotateProgressBar.setRotate(ptrIndicator.getCurrentPosY());
        if (ptrIndicator.getCurrentPosY() > ptrIndicator.getOffsetToRefresh() && isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
            mHeaderText.setText(R.string.release_to_refresh);
        }
    }

    public T getRefreshableView() {
        return mContentView;
    }

    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    public boolean isRefreshable() {
        return refreshable;
    }

    /**
     * Cancels the pending timeout so that it does not complete the frame a second time later.
     */
    public void refreshComplete() {
        if (mCompleteRefresh != null) {
            removeCallbacks(mCompleteRefresh);
        }
        mRefreshLayout.refreshComplete();
    }

    /**
     * Drops the pending timeout so it cannot run against the frame after the view leaves the
     * window.
     */
    @Override
    public void onDetachedFromWindow() {
        if (mCompleteRefresh != null) {
            removeCallbacks(mCompleteRefresh);
        }
        super.onDetachedFromWindow();
    }

    public void disableWhenHorizontalMove() {
        mRefreshLayout.disableWhenHorizontalMove(true);
    }
}
