package com.miui.miuibbs.business.qanda.askquestion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * One row of reward values. A value above the user's wealth is shown disabled and takes no tap.
 */
public class WealthTableRow extends TableRow {

    public interface OnClickWealthTableItemListener {
        void OnClickWealthTableItem(View v, String value);
    }

    private OnClickWealthTableItemListener mListener;

    public WealthTableRow(Context context) {
        super(context);
    }

    public WealthTableRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClickWealthTableItemListener(OnClickWealthTableItemListener listener) {
        mListener = listener;
    }

    /**
     * Adds one cell; an empty cell keeps the column widths when the last row is short.
     */
    public void addItem(final int value, boolean enabled, boolean isEmpty) {
        TextView tvItem = new TextView(getContext());
        tvItem.setGravity(Gravity.CENTER);
        LayoutParams tParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        if (!isEmpty) {
            tvItem.setText(String.valueOf(value));
            tvItem.setEnabled(enabled);
            tvItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.isEnabled() && mListener != null) {
                        mListener.OnClickWealthTableItem(v, String.valueOf(value));
                    }
                }
            });
        }
        addView(tvItem, tParams);
    }
}
