/*
 * Header strip of the dialog: after inflation it finds the tvTitle TextView, and the setters
 * change that view's text, color and size. The setters therefore work only on an instance inflated
 * from a layout with that id; the string setter also makes the title visible.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;

public class BaseCustomDialogHeadView extends LinearLayout {
	private Context mContext;
	private TextView mTvTitleView;
	
	public BaseCustomDialogHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public BaseCustomDialogHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public BaseCustomDialogHeadView(Context context) {
		super(context);
		mContext = context;
	}
	
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTvTitleView = (TextView) findViewById(R.id.tvTitle);
	}
	
	public void setTitle(String title) {
		mTvTitleView.setVisibility(View.VISIBLE);
		mTvTitleView.setText(title);
	}
	
	public void setTitle(int resID) {
		mTvTitleView.setText(resID);
	}
	
	public void setTitleColor(int resID) {
		mTvTitleView.setTextColor(resID);
	}
	
	/**
	 * The value is used directly as a size in pixels, not resolved as a resource.
	 */
	public void setTitleSizeInPx(int resID) {
		mTvTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resID);
	}
}
