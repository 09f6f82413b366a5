/*
 * getItemOffsets reserves the divider's height below every item, and onDraw paints the divider
 * into that gap, inset by the RecyclerView's horizontal padding. Both use the theme's listDivider,
 * read once in the constructor; when the theme has none, nothing is reserved or drawn.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider below every row of a vertical RecyclerView.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable mDivider;

    public DividerItemDecoration(Context context) {
        // The TypedArray is recycled right after the drawable is read, as the framework requires.
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        // Only attached children are visited, i.e. the rows on screen; the last row gets a divider
        // too.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider begins after the row's bottom margin: a bottom of 300, no margin and a 2
            // px divider give bounds 300 to 302.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item, the last included, reserves the same gap at the bottom only.
        outRect.set(0, 0, 0, mDivider == null ? 0 : mDivider.getIntrinsicHeight());
    }
}
