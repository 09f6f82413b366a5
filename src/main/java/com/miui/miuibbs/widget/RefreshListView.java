/*
 * Wraps a ListView in a pull-to-refresh frame and adds scroll-driven behaviour on top of it. The
 * view is its own list scroll listener: each scroll event is forwarded to the optional listeners
 * and fades an action bar's background with the scroll offset. Each return to idle reports
 * reaching the head or foot and resumes image loading that a fast fling paused. Pull-to-refresh is
 * allowed only with the list at its very top and hands the work to the registered refresh
 * listener, and a temporary footer can be shown that hides itself after mRefreshMillis.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.business.maintab.CustomActionBar;
import com.miui.miuibbs.util.UiUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class RefreshListView extends RefreshableViewBase<ListView> implements AbsListView.OnScrollListener {
    private ListView mListView;

    private View mRefreshFooter;

    private boolean mRefreshFooterAdded;

    /**
     * How long, in milliseconds, the footer stays before it removes itself.
     */
    private long mRefreshMillis = 3000;

    private IRefreshView.OnRefreshListener mRefreshListener;

    private OnScrollListenerForStatus mScrollListenerForStatus;

    private OnScrollListener mScrollListener;

    private GestureDetectorCompat mGestureDetectorCompat;

    public interface OnScrollListener {
        void onScrollStateChanged(AbsListView view, int scrollState);

        void onScroll();
    }

    public interface OnScrollListenerForStatus extends OnScrollListener {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private OnScrollEdgeListener mListener;

    private CustomActionBar mTransView;

    private CustomActionBar mPullDownTransView;

    private TranslucentChangedListener mTranslucentChangedListener;

    /**
     * Last alpha sent to the listener; -1 lies outside 0 to 255, so the first computed alpha is
     * always reported.
     */
    private int mTransAlpha = -1;

    private Runnable mHideRefreshFooterRunnable = new Runnable() {
        @Override
        public void run() {
            hideRefreshFooter();
        }
    };

    /**
     * Pauses image loading when a vertical fling is faster than the fling_threshold dimension;
     * returning false leaves the gesture to the list.
     */
    private class OnFlingListener extends GestureDetector.SimpleOnGestureListener {
        private int mFlingThreshold;

        public OnFlingListener(Context context) {
            mFlingThreshold = getResources().getDimensionPixelOffset(R.dimen.fling_threshold);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if(Math.abs(velocityY) > mFlingThreshold) {
                UiUtil.pauseImageLoad(getContext());
            }
            return false;
        }
    }

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the list layout into this view; the list itself is looked up in onFinishInflate.
     */
    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.refresh_listview, this);
    }

    /**
     * ListView.setDivider resets the divider height, so the height is set after the divider is
     * cleared, which leaves an empty gap of that many pixels between rows.
     */
    public void setDividerHeight(int dividerHeight) {
        getRefreshableView().setDivider(null);
        getRefreshableView().setDividerHeight(dividerHeight);
    }

    public void setDividerHeightRes(int resId) {
        setDividerHeight(getContext().getResources().getDimensionPixelSize(resId));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mListView = getRefreshableView();
        mListView.setOnScrollListener(this);
        // The footer is inflated once and reused by every show and hide.
        mRefreshFooter = LayoutInflater.from(getContext()).inflate(R.layout.list_refresh_footer, null);
        mGestureDetectorCompat = new GestureDetectorCompat(getContext(), new OnFlingListener(getContext()));
    }

    public void setOnScollEdgeListener(OnScrollEdgeListener listener) {
        mListener = listener;
    }

    public void setOnScrollEdgeListener(OnScrollEdgeListener listener) {
        mListener = listener;
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * Starts a pull-down refresh as if the user had pulled the list.
     */
    public void autoRefresh() {
        ((PtrFrameLayout) findViewById(R.id.refresh_view)).autoRefresh();
    }

    /**
     * The bar turns opaque as the list scrolls up by the bar's height; the listener hears each
     * new alpha (0 at the top, 255 once scrolled by the bar's height).
     */
    public void setTransView(CustomActionBar transView) {
        mTransView = transView;
    }

    /**
     * The bar is hidden while the list is pulled down.
     */
    public void setTransViewWhenPullDown(CustomActionBar transView) {
        mPullDownTransView = transView;
    }

    public void setTranslucentChangedListener(TranslucentChangedListener listener) {
        mTranslucentChangedListener = listener;
    }

    /**
     * Alpha is the scroll offset over the bar's height, capped at 255: with a 120 px bar and the
     * first row's top at -60, 60 * 255 / 120 gives 127. Any first visible row past row 0 counts as
     * fully scrolled. The height is floored at 1, so a bar that has not been laid out yet cannot
     * cause a division by zero.
     */
    private void updateTranslucent(AbsListView view, int firstVisibleItem) {
        if (mTransView == null || view.getChildCount() == 0) {
            return;
        }
        int height = Math.max(1, mTransView.getHeight());
        int scrolled = firstVisibleItem > 0 ? height : -view.getChildAt(0).getTop();
        int alpha = Math.max(0, Math.min(255, scrolled * 255 / height));
        if (mTransView.getBackground() != null) {
            // mutate keeps the alpha change from reaching other views that share the same
            // background drawable.
            mTransView.getBackground().mutate().setAlpha(alpha);
        }
        if (alpha != mTransAlpha) {
            mTransAlpha = alpha;
            if (mTranslucentChangedListener != null) {
                mTranslucentChangedListener.onTranslucentChanged(alpha);
            }
        }
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        super.onUIPositionChange(frame, isUnderTouch, status, ptrIndicator);
        if (mPullDownTransView != null) {
            // The bar is hidden whenever the header is pulled below its rest position and shown
            // again at 0.
            mPullDownTransView.setAlpha(ptrIndicator.getCurrentPosY() > 0 ? 0f : 1f);
        }
    }

    public interface TranslucentChangedListener {
        void onTranslucentChanged(int alpha);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    public void setScrollListenerForStatus(OnScrollListenerForStatus scrollListenerForStatus) {
        this.mScrollListenerForStatus = scrollListenerForStatus;
    }

    public void setRefreshListener(IRefreshView.OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /**
     * Adds the footer only once; calls while it is shown neither add it twice nor extend its
     * timer.
     */
    public void showRefreshFooter() {
        if (!mRefreshFooterAdded) {
            mListView.addFooterView(mRefreshFooter);
            mRefreshFooterAdded = true;
            postDelayed(mHideRefreshFooterRunnable, mRefreshMillis);
        }
    }

    public void hideRefreshFooter() {
        if (mRefreshFooterAdded) {
            mListView.removeFooterView(mRefreshFooter);
            mRefreshFooterAdded = false;
        }
    }

    public void setRefreshMillis(long millis) {
        mRefreshMillis = millis;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
        // The foot is checked first, so a list whose rows all fit on screen reports the foot, not
        // the head; getCount includes header and footer views.
        if (scrollState == SCROLL_STATE_IDLE && mListener != null) {
            if (view.getLastVisiblePosition() >= view.getCount() - 1) {
                mListener.onScrollFoot();
            } else if (view.getFirstVisiblePosition() == 0) {
                mListener.onScrollHead();
            }
        }
        if(scrollState == SCROLL_STATE_IDLE) {
            UiUtil.resumeImageLoad(getContext());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll();
        }
        if (mScrollListenerForStatus != null) {
            mScrollListenerForStatus.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        updateTranslucent(view, firstVisibleItem);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector only watches for flings; the base class's handling still decides the
        // result.
        mGestureDetectorCompat.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Refresh starts only when refreshing is enabled and the first row sits flush at the top;
        // an empty list has no child and never refreshes.
        return isRefreshable() && mListView.getChildCount() > 0 && mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() == 0;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // setRefreshListener must be called before a refresh can begin, since the listener is used
        // without a null check.
        mRefreshListener.doRefreshInBackground();
    }
}
