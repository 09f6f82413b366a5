/*
 * Turns a ListView into a pull-to-refresh list whose header view stretches while the user drags
 * down from the top. dispatchTouchEvent tracks the gesture in shared fields (isDown, mStartY,
 * mCurOffsetY, mCanRefresh), resizes the header container and swaps the header text as the pull
 * crosses a threshold. On release, BuncingHandler calls doAnimation once per frame to shrink the
 * header back. If the pull went far enough, RefreshTask runs the listener's onBeforeRefresh,
 * doRefreshInBackground and onPostRefresh in turn. setRefreshComplete, reached from the task or
 * from a 3000 ms timeout, clears mIsRefreshing and starts the final shrink.
 */
package com.xiaomi.channel.common.controls.advancedlistviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.miuibbs.R;

import java.lang.ref.WeakReference;

public class PullDownRefreshListView extends ListView {

    private static final int MSG_BUNCING_BACK = 0;

    /**
     * Holds the list only weakly, so pending delayed frame messages do not keep a detached view
     * alive; once the list is collected, its messages are ignored.
     */
    private static final class BuncingHandler extends  Handler {
        private WeakReference<PullDownRefreshListView> mReference;

        public BuncingHandler(PullDownRefreshListView pullDownRefreshListView) {
            mReference = new WeakReference<PullDownRefreshListView>(pullDownRefreshListView);
        }

        @Override
        public void handleMessage(Message msg) {
            PullDownRefreshListView pullDownRefreshListView = mReference.get();
            if (pullDownRefreshListView != null) {
                switch (msg.what) {
                    case MSG_BUNCING_BACK:
                        pullDownRefreshListView.doAnimation();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    //fps 60
    private final int FRAME_DURATION = 1000 / 60;
    /**
     * In pixels per millisecond before density scaling; init turns it into mMaximumVelocity.
     */
    private final float MAXIMUM_VELOCITY = 1.5f;
    /**
     * Milliseconds after a released pull until mOnTimeoutTask forces setRefreshComplete, in case
     * onPostExecute has not already cancelled it.
     */
    private final int REFRESH_TIMEOUT = 3000;
    /**
     * Y of the last ACTION_DOWN; the spinner rotation is the distance moved from here.
     */
    private float mTouchY;
    /**
     * Y used to decide mIsDragging; reset to 0 on up and cancel.
     */
    private float mOffsetY;

    private BuncingHandler mHandler = new BuncingHandler(this);
    public interface OnRefreshListener {

        void onPullDownStarted();

        boolean onBeforeRefresh();

        boolean doRefreshInBackground();

        void onPostRefresh(boolean hasMore);
    }

    public interface OnInterceptListener {

        boolean needInterceptAnimation();

        void onInterceptAnimation();
    }

    private CharSequence mPullDownToRefreshText;
    private CharSequence mReleaseText;
    private CharSequence mRefreshingText;
    private Animation mAnimRotate;
    private RotateProgressBar mRotateProg;

    private RefreshTask mRefreshTask;
    private OnRefreshListener mRefreshListener;
    private OnInterceptListener mInterceptListener;
    private boolean mCanRefresh = false;

    private View mHeader;
    private View mContainer;
    private ImageView mBkgImgView;
    /**
     * Resting height of the header container; every height set below is this plus mCurOffsetY.
     */
    private int mOriHeight = 0;

    /**
     * Upper bound for offset plus mOriHeight while dragging; unbounded until setHeaderBackground
     * or setMaxPullDownFromRes sets it.
     */
    private int mMaxHeaderHeight = Integer.MAX_VALUE;

    /**
     * Offset in pixels at which a release starts a refresh, and where the header parks while
     * refreshing.
     */
    private int mTriggerRefreshThreshold;

    private boolean mPullDownEnabled = true;
    private boolean mCanPullDown = true;
    /**
     * True while a pull gesture is in progress; it gates header resizing and the release handling.
     */
    private boolean isDown = false;
    private float mStartY = 0.0f;
    /**
     * Extra header height in pixels beyond mOriHeight; dragging sets it, and doAnimation counts it
     * down to 0 or to the threshold.
     */
    private int mCurOffsetY = 0;

    private boolean mIsRefreshing = false;
    private boolean mIsDragging;
    private boolean mIsPressing;
    private boolean mEnableSubLine = false;

    public PullDownRefreshListView(Context context) {
        super(context);
        init();
    }

    public PullDownRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullDownRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setInterceptListener(OnInterceptListener listener) {
        mInterceptListener = listener;
    }

    public void setShowRefreshProgress(boolean show) {
    }

    public boolean isRefreshing() {
        return mIsRefreshing;
    }

    public boolean isDragging() {
        return mIsDragging;
    }

    public boolean isPressing() {
        return mIsPressing;
    }

    /**
     * Does nothing when a refresh is already running or no listener is set; execute runs
     * onPreExecute at once on the calling thread.
     */
    public void doRefresh() {
        if (!mIsRefreshing) {
            if (mRefreshListener != null) {
                mRefreshTask = new RefreshTask();
                mRefreshTask.execute();
            }
        }
    }

    /**
     * Scales the header image to the screen width at the drawable's aspect ratio and caps the pull
     * at that height. getContext() must be an Activity.
     */
    public void setHeaderBackground(Drawable drawable) {
        if(mBkgImgView != null) {
            mBkgImgView.setImageDrawable(drawable);
            int width = drawable.getMinimumWidth();
            int height = drawable.getMinimumHeight();
            if (width > 0) {
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
                // For example, a 720 px wide screen and a 360×180 drawable give 720 * 180 / 360 =
                // 360 px.
                int viewHeight = dm.widthPixels * height / width;
                ViewGroup.LayoutParams lp = mBkgImgView.getLayoutParams();
                lp.height = viewHeight;
                mMaxHeaderHeight = viewHeight;
                mBkgImgView.setLayoutParams(lp);
            }
        }
    }

    /**
     * Writes the new height into the params of both pull_header and empty_view.
     */
    public void setOriHeight(int height) {
        mOriHeight = height;
        ViewGroup.LayoutParams params = findViewById(R.id.pull_header).getLayoutParams();
        params.height = mOriHeight;

        View emptyView = mHeader.findViewById(R.id.empty_view);
        params = emptyView.getLayoutParams();
        params.height = mOriHeight;
    }

    public void setPullDownEnabled(boolean enable) {
        mPullDownEnabled = enable;
    }

    public void setPullDownHeaderVisibility(int visibility) {
        View pullHeader = findViewById(R.id.pull_header_container);
        pullHeader.setVisibility(visibility);
    }

    public void setPullDownTextShadow(float blur,
                                      float dx, float dy, int color) {
        TextView extHeaderTxt = (TextView) findViewById(R.id.pull_header_txt);
        extHeaderTxt.setShadowLayer(blur, dx, dy, color);
    }

    public void setPullDownTextColor(int color) {
        TextView extHeaderTxt = (TextView) findViewById(R.id.pull_header_txt);
        extHeaderTxt.setTextColor(color);
    }

    public void setPullDownTextSize(int unit, float size) {
        TextView extHeaderTxt = (TextView) findViewById(R.id.pull_header_txt);
        extHeaderTxt.setTextSize(unit, size);
    }

    public void setPullDownText(CharSequence norTxt, CharSequence pullTxt) {

        mPullDownToRefreshText = norTxt;
        TextView extHeaderTxt = (TextView) findViewById(R.id.pull_header_txt);
        extHeaderTxt.setText(mPullDownToRefreshText);

        mReleaseText = pullTxt;
    }

    public void setRefreshingText(CharSequence refreshText) {
        mRefreshingText = refreshText;
    }

    public void setPullDownLine2TextShadow(float blur,
                                      float dx, float dy, int color) {
        TextView extHeaderTxtLine2 = (TextView) findViewById(R.id.pull_header_txt_line2);
        extHeaderTxtLine2.setShadowLayer(blur, dx, dy, color);
    }

    public void setPullDownTextColorLine2(int color) {
        TextView extHeaderTxtLine2 = (TextView) findViewById(R.id.pull_header_txt_line2);
        extHeaderTxtLine2.setTextColor(color);
    }

    public void setPullDownLine2Text(CharSequence text) {
        TextView extHeaderTxtLine2 = (TextView) findViewById(R.id.pull_header_txt_line2);
        if (!TextUtils.isEmpty(text)) {
            extHeaderTxtLine2.setVisibility(View.VISIBLE);
            extHeaderTxtLine2.setText(text);
        } else {
            extHeaderTxtLine2.setVisibility(View.GONE);
        }
        // The second line shows only if setLine2Enabled(true) was called before this; enabling it
        // later does not show text that was already set.
        if (!mEnableSubLine) {
            extHeaderTxtLine2.setVisibility(View.GONE);
        }
    }

    public void setLine2Enabled(boolean enable) {
        mEnableSubLine = enable;
    }

    /**
     * The argument is a dimension resource id, converted to pixels.
     */
    public void setMaxPullDownFromRes(int height) {
        mMaxHeaderHeight = getResources().getDimensionPixelSize(height);
    }

    /**
     * Drops the header and the views cached from it; a new pull cannot start while mHeader is
     * null.
     */
    public void clearPullDownHeader() {
        if (mHeader != null) {
            removeHeaderView(mHeader);
            mHeader = null;
        }
        if (mAnimRotate != null) {
            mAnimRotate.setAnimationListener(null);
            mAnimRotate = null;
        }
        mBkgImgView = null;
        mContainer = null;
    }

    /**
     * Overscroll is turned off on API 14 and above, so the header stretch is the only pull-down
     * feedback.
     */
    private void init() {
        if (Build.VERSION.SDK_INT >= 14) {
            this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // In layout preview the header and its resources are not loaded.
        if (!isInEditMode()) {
            final float density = getResources().getDisplayMetrics().density;
            // For example, density 2 gives 1.5 * 2 + 0.5 = 3.5 px per ms, so one 16 ms frame
            // removes 56 px while refreshing.
            mMaximumVelocity = MAXIMUM_VELOCITY * density + 0.5f;

            mPullDownToRefreshText = getContext().getString(R.string.pull_down_refresh);
            mReleaseText = getContext().getString(R.string.release_to_refresh);

            mTriggerRefreshThreshold = getResources().getDimensionPixelSize(R.dimen.pull_down_refresh_threshold);

            addPullDownHeaderView();
        }
    }

    public void addPullDownHeaderView() {
        mHeader = LayoutInflater.from(getContext()).inflate(
                R.layout.pull_header, null);
        mContainer = mHeader.findViewById(R.id.pull_header);
        mBkgImgView = (ImageView) mHeader.findViewById(R.id.img_bkg);
        mRotateProg = (RotateProgressBar) mHeader.findViewById(R.id.pull_header_prog);

        addHeaderView(mHeader);
    }

    public void setCanPullDown(boolean can) {
        mCanPullDown = can;
    }

    public void setRefreshing() {
        mIsRefreshing = true;
        ViewGroup.LayoutParams params = mContainer.getLayoutParams();
        // A refresh started without a drag has no offset, so the header opens by
        // pull_down_header_height instead.
        if (mCurOffsetY == 0) {
            mCurOffsetY = getContext().getResources().getDimensionPixelSize(R.dimen.pull_down_header_height);
        }
        params.height = mCurOffsetY + mOriHeight;
        mContainer.setLayoutParams(params);
    }

    public void setRefreshComplete() {
        mIsRefreshing = false;
        ViewGroup.LayoutParams params = mContainer.getLayoutParams();
        params.height = mOriHeight + mCurOffsetY;
        mContainer.setLayoutParams(params);
        // Starts the shrink after one frame; with mIsRefreshing false, doAnimation runs down to 0
        // instead of stopping at the threshold.
        mHandler.sendEmptyMessageDelayed(MSG_BUNCING_BACK, FRAME_DURATION);
    }

    private float mMaximumVelocity;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When pull-down is disallowed, events go straight to ListView and no pull state changes.
        if (!mCanPullDown) {
            return super.dispatchTouchEvent(ev);
        }
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mTouchY = mOffsetY = ev.getY();
                mIsPressing = true;
                if (mPullDownEnabled) {
                    mCanRefresh = false;
                    // A pull can start only if the point just below the resting header lies at
                    // position 0 (the header) or at no item (-1), meaning the list is at its top.
                    if (mHeader != null && !mIsRefreshing && pointToPosition(getPaddingLeft(), mOriHeight - 0 + getPaddingTop()) <= 0) {
                        isDown = true;
                        mStartY = ev.getY();
                        if (mRefreshListener != null) {
                            mRefreshListener.onPullDownStarted();
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                mIsDragging = false;
                mIsPressing = false;
                mOffsetY = 0;
                if (isDown) {
                    // An intercept listener that wants the animation takes over a release past the
                    // threshold; isDown then stays true and no bounce or refresh is started here.
                    if (mInterceptListener != null && mInterceptListener.needInterceptAnimation()) {
                        if (mCanRefresh) {
                            mInterceptListener.onInterceptAnimation();
                        } else {
                            mHandler.sendEmptyMessage(MSG_BUNCING_BACK);
                            isDown = false;
                        }
                    } else {
                        // The bounce message is queued before doRefresh, so onPreExecute has
                        // already set mIsRefreshing when the first frame runs and the header parks
                        // at the threshold.
                        mHandler.sendEmptyMessage(MSG_BUNCING_BACK);
                        if (mCanRefresh) {
                            doRefresh();
                            postDelayed(mOnTimeoutTask, REFRESH_TIMEOUT);
                        }
                        isDown = false;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                float y = ev.getY();
                // More than 30 px of movement from the down point counts as a drag for isDragging.
                if (Math.abs(y - mOffsetY) > 30) {
                    mIsDragging = true;
                }
                if (isDown) {
                    mRotateProg.setRotate(mTouchY - y);
                    TextView extHeaderTxt = (TextView) findViewById(R.id.pull_header_txt);
                    float curY = ev.getY();
                    // A 10 px dead zone keeps small moves from resizing the header.
                    if (curY - mStartY > 10.0f) {
                        ViewGroup.LayoutParams params = mContainer.getLayoutParams();
                        // The header grows at half the finger's distance; a 300 px drag gives an
                        // offset of 150.
                        mCurOffsetY = (int) ((curY - mStartY) / 2);
                        // At or past the cap the height is left as it is, and the offset is
                        // clamped to mMaxHeaderHeight - mOriHeight (never below 0) so the bounce
                        // starts from the visible height.
                        if (mCurOffsetY + mOriHeight < mMaxHeaderHeight) {
                            params.height = mCurOffsetY + mOriHeight;
                            mContainer.setLayoutParams(params);
                            // mCanRefresh and the text change only when the threshold is crossed,
                            // not on every move event.
                            if (mCurOffsetY >= mTriggerRefreshThreshold) {
                                if (!mCanRefresh) {
                                    extHeaderTxt.setText(mReleaseText);
                                    mCanRefresh = true;
                                }
                            } else {
                                if (mCanRefresh) {
                                    extHeaderTxt.setText(mPullDownToRefreshText);
                                    mCanRefresh = false;
                                }
                            }
                        } else {
                            mCurOffsetY = Math.max(0, mMaxHeaderHeight - mOriHeight);
                        }
                        // Turned into a cancel so ListView does not scroll or press items while
                        // the header stretches; returning here skips the normal dispatch.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        return super.dispatchTouchEvent(ev);
                    }
                } else {
                    // If the down event did not qualify but the list has since scrolled to its top
                    // with the header fully shown, a pull starts here and measures from the
                    // current Y.
                    if (mPullDownEnabled
                            && !isDown
                            && !mIsRefreshing
                            && getFirstVisiblePosition() <= 0
                            && mHeader != null
                            && mHeader.getTop() >= 0) {
                        isDown = true;
                        mStartY = ev.getY();
                        mCanRefresh = false;
                        if (mRefreshListener != null) {
                            mRefreshListener.onPullDownStarted();
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                mIsPressing = false;
                mOffsetY = 0;
                // if intercept into other view, we should hide header
                onViewHide();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Bounces the header back only if a pull was in progress, then always ends the pull.
     */
    public void onViewHide() {
        if (isDown) {
            mHandler.sendEmptyMessage(MSG_BUNCING_BACK);
        }
        isDown = false;
    }

    /**
     * Collapses any half-made pull, then starts a refresh if none is running.
     */
    public void resume() {
        onViewHide();
        doRefresh();
    }

    /**
     * One frame of the shrink; each branch either ends the run by removing pending messages or
     * queues the next frame FRAME_DURATION (16 ms) later.
     */
    private void doAnimation() {
        ViewGroup.LayoutParams params = mContainer.getLayoutParams();
        if (mCurOffsetY >= 0) {
            float velocity;
            if (mIsRefreshing) {
                velocity = mMaximumVelocity;
            } else {
                // Without a refresh the header shrinks at half speed; at density 2 that is 1.75 *
                // 16 = 28 px per frame, so an offset of 100 becomes 72.
                velocity = (float) (mMaximumVelocity / 2.0);
            }
            // The compound assignment truncates the float result back to int.
            mCurOffsetY -= velocity * FRAME_DURATION;

            // While refreshing, the header stops at the threshold height so the spinner stays in
            // view.
            if (mIsRefreshing && mCurOffsetY <= mTriggerRefreshThreshold) {
                mCurOffsetY = mTriggerRefreshThreshold;
                params.height = mCurOffsetY + mOriHeight;
                mContainer.setLayoutParams(params);
                mHandler.removeMessages(MSG_BUNCING_BACK);
            } else if (mCurOffsetY <= 0) {
                mCurOffsetY = 0;
                params.height = mCurOffsetY + mOriHeight;
                mContainer.setLayoutParams(params);
                mHandler.removeMessages(MSG_BUNCING_BACK);
                TextView extHeaderTxt = (TextView) findViewById(R.id.pull_header_txt);
                extHeaderTxt.setText(mPullDownToRefreshText);
                mRotateProg.setIndeterminate(false);
            }else
            {
                params.height = mCurOffsetY + mOriHeight;
                mContainer.setLayoutParams(params);
                mHandler.sendEmptyMessageDelayed(MSG_BUNCING_BACK, FRAME_DURATION);
            }
        } else {
            // A negative offset only queues the next frame.
            mHandler.sendEmptyMessageDelayed(MSG_BUNCING_BACK, FRAME_DURATION);
        }
    }

    private final Runnable mOnTimeoutTask = new Runnable() {
        @Override
        public void run() {
            setRefreshComplete();
        }
    };

    /**
     * Runs one refresh: onPreExecute and the callbacks after it run on the UI thread, and
     * doRefreshInBackground runs on a worker thread.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Boolean> {
        private boolean taskCancelled = false;

        @Override
        protected void onPreExecute() {
            // A refresh already in progress marks this task cancelled rather than starting a
            // second header update.
            if (mIsRefreshing) {
                taskCancelled = true;
            } else {
                TextView extHeaderTxt = (TextView) findViewById(R.id.pull_header_txt);
                if (!TextUtils.isEmpty(mRefreshingText)) {
                    extHeaderTxt.setText(mRefreshingText);
                } else {
                    extHeaderTxt.setText(R.string.background_loading);
                }
                mRotateProg.setIndeterminate(true);
                setRefreshing();
                if (mRefreshListener != null) {
                    // onBeforeRefresh returning false also marks the task cancelled.
                    taskCancelled = !mRefreshListener.onBeforeRefresh();
                }
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A cancelled task reports true without calling doRefreshInBackground; onPostExecute
            // still runs with that value.
            if (taskCancelled) {
                return true;
            }
            if (mRefreshListener != null) {
                return mRefreshListener.doRefreshInBackground();
            }
            return false;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            setRefreshComplete();
        }

        @Override
        protected void onCancelled(Boolean result) {
            super.onCancelled(result);
            setRefreshComplete();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mRefreshListener != null) {
                // The timeout is removed only when a listener exists; setRefreshComplete runs
                // either way.
                removeCallbacks(mOnTimeoutTask);
                mRefreshListener.onPostRefresh(result);
            }
            setRefreshComplete();
            super.onPostExecute(result);
        }

    }


}
