/*
 * Lays out children left to right and wraps to a new row when a child would pass the measured
 * width, with configurable gaps between children and between rows. onMeasure measures every child
 * unconstrained, then computes all child positions and the row count to size the container;
 * onLayout places children from those stored positions. Rows are stacked by each child's own
 * height, so children are expected to share one height.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.miui.miuibbs.R;

public class HorizontalFallWaterLayout extends SimpleListView {
    private static final int DEFAULT_PADDING_VALUE = 99;

    private int childPaddingLeft;
    private int childPaddingTop;

    private int maxWidth;

    private ChildPosition[]childrenPosition;

    private int row;

    public HorizontalFallWaterLayout(Context context) {
        super(context);
        init(null, 0);
    }

    public HorizontalFallWaterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public HorizontalFallWaterLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Both gaps fall back to DEFAULT_PADDING_VALUE pixels when the attribute is absent.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.HorizontalFallWaterLayout, defStyle, 0);
        // Horizontal spacing between children.
        childPaddingLeft = typedArray.getDimensionPixelOffset(0, DEFAULT_PADDING_VALUE);
        // Vertical spacing between rows.
        childPaddingTop = typedArray.getDimensionPixelOffset(1, DEFAULT_PADDING_VALUE);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Passing MeasureSpec.UNSPECIFIED as the whole spec gives size 0 in unspecified mode,
            // so each child takes its own wanted size and may be wider than the container.
            child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        }
        // Measure container.
        setMeasuredDimension(maxWidth, getContainerHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions are normally already computed by onMeasure through getContainerHeight; this
        // only covers a layout pass before any measure.
        if (childrenPosition == null) {
            calculateChildViewPosition();
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(childrenPosition[i].left,
                    childrenPosition[i].top, childrenPosition[i].right, childrenPosition[i].bottom);
        }
    }

    private int getContainerHeight() {
        calculateChildViewPosition();
        int childHeight = getChildCount() == 0 ? 0 : getChildAt(0).getMeasuredHeight();
        // Height uses the first child's height for every row: 2 rows of 50 px children with a 20
        // px row gap and no padding give 2 * 50 + 20 = 120.
        return getPaddingTop() + row * childHeight + childPaddingTop * (row - 1) + getPaddingBottom();
    }

    private void calculateChildViewPosition() {
        int childCount = getChildCount();
        childrenPosition = new ChildPosition[childCount];
        row = 1;
        int childLeft = 0;
        int childRight = 0;
        int childTop;
        int childBottom;

        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            childLeft = i == 0 ? paddingLeft : (childRight + childPaddingLeft);
            childRight = childLeft + childWidth;
            childTop = paddingTop + (row - 1) * childPaddingTop + (row - 1) * childHeight;
            childBottom = childTop + childHeight;
            // Wrapping compares the child's right edge with maxWidth, the full measured width.
            // With width 500, no padding, a 20 px gap and 200 px children, the first two sit at
            // 0-200 and 220-420; the third would end at 640, so it moves to row 2 at 0-200.
            if (childRight > maxWidth) {
                row += 1;
                childLeft = paddingLeft;
                childRight = childLeft + childWidth;
                childTop = paddingTop + (row - 1)* childPaddingTop + (row - 1) * childHeight;
                childBottom = childTop + childHeight;
            }
            childrenPosition[i] = new ChildPosition(childLeft, childRight, childTop, childBottom);
        }
    }

    private class ChildPosition {
        public int left;
        public int right;
        public int top;
        public int bottom;

        public ChildPosition(int left, int right, int top ,int bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }
}
