/*
 * ViewPager that ignores touches while it is empty: both touch hooks return false when the current
 * item is 0 and no page views are attached, so events pass on; otherwise normal paging runs.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BbsViewPager extends ViewPager {

	public BbsViewPager(Context context) {
		super(context);
	}

	public BbsViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Touches are refused when no page views are attached.
		if (getCurrentItem() == 0 && getChildCount() == 0) {
			return false;
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Same empty check, so a direct touch is not consumed either.
		if (getCurrentItem() == 0 && getChildCount() == 0) {

			return false;
		}

		return super.onTouchEvent(ev);
	}
}
