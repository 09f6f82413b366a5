/*
 * Rebuilds every row from the values and the current wealth whenever either one is set. The click
 * listener is kept, so rows built later get it too.
 */
package com.miui.miuibbs.business.qanda.askquestion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

/**
 * The reward values a question may offer, COLUMNS to a row. Values above the current wealth are
 * disabled; 0 (no reward) is always allowed.
 */
public class WealthTableLayout extends TableLayout {
    public static final int[] DEFAULT_VALUES = {0, 5, 10, 20, 30, 50, 80, 100};
    private static final int COLUMNS = 4;

    private int[] mValues = DEFAULT_VALUES;
    private int mCurrentWealth;
    private WealthTableRow.OnClickWealthTableItemListener mListener;

    public WealthTableLayout(Context context) {
        super(context);
    }

    public WealthTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentWealth(int currentWealth) {
        mCurrentWealth = currentWealth;
        fillRows();
    }

    public void setData(int[] values) {
        // A null or empty array falls back to the defaults, so fillRows always has values to lay
        // out.
        mValues = values == null || values.length == 0 ? DEFAULT_VALUES : values;
        fillRows();
    }

    public void setOnClickWealthTableItemListener(WealthTableRow.OnClickWealthTableItemListener listener) {
        // The rows already built get the new listener here, because fillRows only passes mListener
        // to the rows it creates.
        mListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            ((WealthTableRow) getChildAt(i)).setOnClickWealthTableItemListener(listener);
        }
    }

    private void fillRows() {
        removeAllViews();
        // Rounds up: 8 values give (8+3)/4 = 2 rows, and 5 values also give 2 rows, the second
        // with 3 empty cells.
        int tRows = (mValues.length + COLUMNS - 1) / COLUMNS;
        for (int r = 0; r < tRows; r++) {
            WealthTableRow tRow = new WealthTableRow(getContext());
            tRow.setOnClickWealthTableItemListener(mListener);
            for (int c = 0; c < COLUMNS; c++) {
                int tIndex = r * COLUMNS + c;
                if (tIndex < mValues.length) {
                    int tValue = mValues[tIndex];
                    // With a wealth of 15, the values 0, 5 and 10 are enabled and 20 and above are
                    // disabled.
                    tRow.addItem(tValue, tValue == 0 || tValue <= mCurrentWealth, false);
                } else {
                    // A filler cell carries no text or listener and only keeps the column widths.
                    tRow.addItem(0, false, true);
                }
            }
            addView(tRow);
        }
    }
}
