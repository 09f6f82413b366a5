/*
 * A ListView with a pull-down refresh header that it moves by changing the header's top padding.
 * onInterceptTouchEvent keeps a copy of the down event, and onTouchMove measures each move from
 * it. Moves drive a state machine from DONE through PULL_To_REFRESH and RELEASE_To_REFRESH. On
 * release, the header animates back to the hidden start padding or forward to the refreshing
 * padding. Reaching the refreshing padding sets REFRESHING, notifies onRefreshStart, and after
 * mRefreshTimeout animates back to DONE, which notifies onRefreshStop. addRefreshView must run
 * before touches, and coming to rest at the list's end calls onScrollToFooter.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {

  public enum Status {
    RELEASE_To_REFRESH, PULL_To_REFRESH, REFRESHING, DONE
  }

  private static final float DECELERATE_INTERPOLATION_FACTOR = 2f;
  private static final float PULL_DISTANCE_FACTOR = 0.5f;
  private static final int MIN_PULL_DISTANCE = 5;
  private static final long REFRESH_TIMEOUT = 300;
  private static final int VISIBLE_THRESHOLD = 0;

  private long mRefreshTimeout = REFRESH_TIMEOUT;

  private int mDistanceToTriggerRefresh;

  private int mVisibleThreshold = VISIBLE_THRESHOLD;

  /**
   * Ends every return-to-start animation by moving the state to DONE, which triggers onRefreshStop
   * if the state changed.
   */
  private final Animation.AnimationListener mReturnToStartPositionListener =
      new BaseAnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
          super.onAnimationEnd(animation);
          updateStatus(PullRefreshListView.Status.DONE);
        }
      };

  private Status mStatus = Status.DONE;
  private OnRefreshListener mListener;
  private MotionEvent mDownEvent;

  private View mRefreshView;
  private int mStartPaddingTop;
  private int mRefreshingPaddingTop;

  private int mToPaddingTop;
  private int mFromPaddingTop;
  private int mMediumAnimationDuration;

  private final DecelerateInterpolator mDecelerateInterpolator;

  private final Runnable mReturnToStartPosition = new Runnable() {
    @Override
    public void run() {
      animatePaddingToPosition(mRefreshView.getPaddingTop(), mStartPaddingTop,
          mReturnToStartPositionListener);
    }
  };

  /**
   * Starting this animation cancels any pending return to start. When it ends, the state becomes
   * REFRESHING and the header is scheduled to slide back after mRefreshTimeout, 300 ms by default.
   */
  private final Animation.AnimationListener mReturnToRefreshPositionListener =
      new BaseAnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
          super.onAnimationStart(animation);
          removeCallbacks(mReturnToStartPosition);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          super.onAnimationEnd(animation);
          updateStatus(PullRefreshListView.Status.REFRESHING);
          postDelayed(mReturnToStartPosition, mRefreshTimeout);
        }
      };

  private final Runnable mReturnToRefreshPosition = new Runnable() {
    @Override
    public void run() {
      animatePaddingToPosition(
          mRefreshView.getPaddingTop(),
          mRefreshingPaddingTop,
          mReturnToRefreshPositionListener);
    }
  };

  /**
   * Interpolates the header's top padding between mFromPaddingTop and mToPaddingTop. For example,
   * going from -40 to 100 at an interpolatedTime of 0.5 gives -40 + 140 * 0.5 = 30.
   */
  private final Animation mAnimateToPosition = new Animation() {

    @Override
    public void applyTransformation(float interpolatedTime, Transformation transformation) {
      final int targetTop = mFromPaddingTop + (int) ((mToPaddingTop - mFromPaddingTop)
          * interpolatedTime);
      mRefreshView.setPadding(0, targetTop, 0, 0);
    }

  };

  public PullRefreshListView(Context context) {
    this(context, null);
  }

  public PullRefreshListView(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.listViewStyle);
  }

  public PullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setOnScrollListener(this);

    mMediumAnimationDuration = getResources()
        .getInteger(android.R.integer.config_mediumAnimTime);

    mDecelerateInterpolator = new DecelerateInterpolator(DECELERATE_INTERPOLATION_FACTOR);
  }

  public void addRefreshView(int resource) {
    addRefreshView(LayoutInflater.from(getContext()).inflate(resource, null));
  }

  /**
   * Measures the header before layout with unconstrained specs to get its natural height, then
   * derives the three paddings from that height. For a height of 100, the start padding is -100
   * (hidden), the trigger distance is 100, and the refreshing padding is 100.
   */
  private void addRefreshView(View view) {
    mRefreshView = view;
    ViewGroup.LayoutParams lp = mRefreshView.getLayoutParams();
    if (lp == null) {
      lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    mRefreshView.measure(getChildMeasureSpec(0, 0, lp.width),
        getChildMeasureSpec(0, 0, lp.height));
    mDistanceToTriggerRefresh = mRefreshView.getMeasuredHeight();
    mStartPaddingTop = 0 - mRefreshView.getMeasuredHeight();
    mRefreshingPaddingTop = mRefreshView.getMeasuredHeight();
    mRefreshView.setPadding(0, mStartPaddingTop, 0, 0);
    addHeaderView(mRefreshView);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Drops pending return runnables so a scheduled slide never runs across an attach or detach.
    removeCallbacks(mReturnToRefreshPosition);
    removeCallbacks(mReturnToStartPosition);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    removeCallbacks(mReturnToRefreshPosition);
    removeCallbacks(mReturnToStartPosition);
  }

  /**
   * Shares the single mAnimateToPosition instance, so starting a new slide replaces the range and
   * listener of any slide in progress.
   */
  private void animatePaddingToPosition(int fromPaddingTop, int toPaddingTop,
      Animation.AnimationListener listener) {
    mFromPaddingTop = fromPaddingTop;
    mToPaddingTop = toPaddingTop;
    mAnimateToPosition.reset();
    mAnimateToPosition.setDuration(mMediumAnimationDuration);
    mAnimateToPosition.setAnimationListener(listener);
    mAnimateToPosition.setInterpolator(mDecelerateInterpolator);
    startAnimation(mAnimateToPosition);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Copied with obtain because the framework may reuse the passed event. The copy is
        // recycled on up or cancel.
        mDownEvent = MotionEvent.obtain(ev);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (mDownEvent != null) {
          mDownEvent.recycle();
          mDownEvent = null;
        }
        break;
      default:
        break;
    }
    return super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // A new touch while the header is sliding stops the slide and hands control back to the
    // finger. Other events during a slide skip the pull handling.
    if (mReturningToPosition && ev.getAction() == MotionEvent.ACTION_DOWN) {
      mAnimateToPosition.cancel();
      mReturningToPosition = false;
    }
    if (isEnabled() && !mReturningToPosition) {
      handleTouchEvent(ev);
    }
    return super.onTouchEvent(ev);
  }

  private boolean mReturningToPosition;

  private boolean handleTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_MOVE:
        onTouchMove(ev);
        break;
      case MotionEvent.ACTION_UP:
        onTouchUp(ev);
        break;
      default:
        break;
    }
    return false;
  }

  /**
   * Only the two pulling states act on release. In REFRESHING or DONE, lifting the finger changes
   * nothing.
   */
  private boolean onTouchUp(MotionEvent ev) {
    switch (mStatus) {
      case PULL_To_REFRESH:
        post(mReturnToStartPosition);
        break;
      case RELEASE_To_REFRESH:
        post(mReturnToRefreshPosition);
        break;
      default:

    }
    return false;
  }

  private boolean onTouchMove(MotionEvent ev) {
    // The header moves half the finger distance. With a trigger distance of 100, the finger must
    // travel 200 px below its down point to reach RELEASE_To_REFRESH, at which point the padding
    // is -100 + 100 = 0.
    float offset = ev.getY() - mDownEvent.getY();
    final int moveY = (int) (offset * PULL_DISTANCE_FACTOR);

    switch (mStatus) {
      case PULL_To_REFRESH:
      case RELEASE_To_REFRESH:
        if (moveY >= mDistanceToTriggerRefresh) {
          updateStatus(Status.RELEASE_To_REFRESH);
        } else {
          updateStatus(Status.PULL_To_REFRESH);
        }

        mRefreshView.setPadding(0, mStartPaddingTop + moveY, 0, 0);
        break;
      case DONE:
        // Uses the raw offset, not the halved one, and only at the top of the list. The first
        // qualifying move only changes the state, and padding starts following from the next move.
        if (offset > MIN_PULL_DISTANCE && getFirstVisiblePosition() == 0) {
          updateStatus(Status.PULL_To_REFRESH);
        }
        break;
      default:

    }

    return false;
  }

  /**
   * Repeated calls with the current state do nothing, so each callback fires once per entry into
   * DONE or REFRESHING. The listener is called before mStatus changes.
   */
  private void updateStatus(Status status) {
    if (mStatus != status) {
      switch (status) {
        case DONE:
          if (mListener != null) {
            mListener.onRefreshStop();
          }
          break;
        case REFRESHING:
          if (mListener != null) {
            mListener.onRefreshStart();
          }
          break;
        default:
      }
      mStatus = status;
    }
  }

  public void setOnRefreshListener(OnRefreshListener listener) {
    mListener = listener;
  }

  @Override
  public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {

    // Over-scroll stays off while the first visible position is 0 or 1, so near the top, dragging
    // past the edge is left to the pull handling.
    setOverScrollMode(firstVisibleItem > 1 ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);

  }

  public interface OnRefreshListener {

    void onScrollToFooter();

    void onRefreshStart();

    void onRefreshStop();
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    // With a threshold of 0, this fires only once scrolling is idle and the last visible position
    // reaches getCount() - 1. getCount() includes the header, so for 20 items plus the header,
    // that is position 20.
    if (scrollState != OnScrollListener.SCROLL_STATE_IDLE ||
        view.getLastVisiblePosition() + mVisibleThreshold < view.getCount() - 1) {
      return;
    }
    if (mListener != null) {
      mListener.onScrollToFooter();
    }
  }

  /**
   * Raises mReturningToPosition for the whole animation, which blocks pull handling in
   * onTouchEvent until the animation ends.
   */
  private class BaseAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
      mReturningToPosition = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      mReturningToPosition = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
  }
}
