/*
 * Lays medals out as a grid made of one MedalTableRow per row inside an inflated vertical
 * container. setData filters the list by mode, works out the number of rows, pads the container
 * and then has updateValues build the rows, each with its slice from getRowData. setRowNum and
 * setPublicMedal must be called before setData, because both are read while rows are built. Click
 * listeners are attached to the rows that exist when setOnClickWealthTableItemListener is called.
 */
package com.miui.miuibbs.business.circle.medalwall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MedalTableLayout extends LinearLayout {

    private LinearLayout llMedalTableContainer;
    private List<Medal> mMedals;
    /**
     * One entry per built row, filled in updateValues, and used to attach click listeners.
     */
    private MedalTableRow[] mMedalTableRows;
    private boolean mIsPublicMedal;
    /**
     * Number of rows, which is the medal count divided by mRowNum and rounded up.
     */
    private int mRows;
    /**
     * Despite its name, this is the number of medals per row, not the number of rows; the default
     * is 3.
     */
    private int mRowNum = 3;


    public MedalTableLayout(Context context) {
        super(context);
        initViews();
    }

    public MedalTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.medal_table_layout, this);
        llMedalTableContainer = (LinearLayout) view.findViewById(R.id.llMedalTableContainer);
    }

    public void setRowNum(int number) {
        // Zero or negative values are ignored, which keeps the divisor in setData from reaching
        // zero.
        if (number > 0) {
            mRowNum = number;
        }
    }

    public void setPublicMedal() {
        mIsPublicMedal = true;
    }

    /**
     * Public mode keeps medals with a non-empty icon. Personal mode also needs a non-empty
     * grayImg, because rows show grayImg for rank-0 medals.
     */
    private List<Medal> filterMedal(List<Medal> data) {
        List<Medal> tMedals = new ArrayList<>();
        for (Medal item: data) {
            if (mIsPublicMedal) {
                if (StringUtils.notEmpty(item.icon)) {
                    tMedals.add(item);
                }
            } else {
                if (StringUtils.notEmpty(item.grayImg) && StringUtils.notEmpty(item.icon)) {
                    tMedals.add(item);
                }
            }
        }
        return tMedals;
    }

    public void setData(List<Medal> data) {
        // A null or empty list leaves the previous rows on screen.
        if (data != null && !data.isEmpty()) {
            mMedals = filterMedal(data);
            // Ceiling division. For example, 7 medals at 3 per row gives 7 % 3 = 1, so 7 / 3 + 1 =
            // 3 rows; 6 medals give exactly 2.
            mRows = mMedals.size()%mRowNum == 0 ? mMedals.size()/mRowNum : mMedals.size()/mRowNum + 1;
            mMedalTableRows = new MedalTableRow[mRows];

            if (mIsPublicMedal) {
                llMedalTableContainer.setPadding(getResources().getDimensionPixelSize(R.dimen.dimenPx50), getResources().getDimensionPixelSize(R.dimen.dimenPx50), getResources().getDimensionPixelSize(R.dimen.dimenPx50), getResources().getDimensionPixelSize(R.dimen.dimenPx30));
            } else {
                llMedalTableContainer.setPadding(getResources().getDimensionPixelSize(R.dimen.dimenPx134), 0, getResources().getDimensionPixelSize(R.dimen.dimenPx134), 0);
            }
            // Old rows are removed before new ones are added. If filtering left nothing, mRows is
            // 0 and the table ends up empty.
            llMedalTableContainer.removeAllViews();
            if (mRows > 0) {
                updateValues();
            }
        }
    }

    /**
     * Only the rows built by the last setData get the listener, so call this after setData. Rows
     * built later have no listener until it is called again. The wrapper skips a null listener.
     */
    public void setOnClickWealthTableItemListener(final MedalTableRow.OnClickMedalTableItemListener onClickWealthTableItemListener) {
        if (mMedalTableRows != null && mMedalTableRows.length != 0) {
            for (int i = 0; i < mMedalTableRows.length; i++) {
                mMedalTableRows[i].setOnClickMedalTableItemListener(new MedalTableRow.OnClickMedalTableItemListener() {
                    @Override
                    public void OnClickMedalTableItem(View v, Medal medal) {
                        if (onClickWealthTableItemListener != null) {
                            onClickWealthTableItemListener.OnClickMedalTableItem(v, medal);
                        }
                    }
                });
            }
        }
    }

    /**
     * Each row is added to the container before setRowData. MedalTableRow reads its own layout
     * params there, and they exist only once LinearLayout.addView has given the row default
     * params. The public flag is also set before setRowData, because the row reads it while
     * building its items. The first row has no top margin; each later row gets the dimenPx52 top
     * margin.
     */
    private void updateValues() {
        MedalTableRow tMedalTableRow = new MedalTableRow(getContext());
        llMedalTableContainer.addView(tMedalTableRow);
        if (mIsPublicMedal) {
            tMedalTableRow.setPublicMedal();
        }
        tMedalTableRow.setRowData(getRowData(0, getMinValue(mMedals.size(), mRowNum)));
        mMedalTableRows[0] = tMedalTableRow;

        if (mRows != 1) {
            for (int i = 1; i < mRows; i++) {
                MedalTableRow tMedalTableRowHasMarginTop = new MedalTableRow(getContext());
                if (mIsPublicMedal) {
                    tMedalTableRowHasMarginTop.setPublicMedal();
                }
                llMedalTableContainer.addView(tMedalTableRowHasMarginTop);
                // Example with 7 medals at 3 per row: row 1 covers 3 to 6, and row 2 covers 6 to
                // min(7, 9) = 7, so the last row holds one medal.
                int start = i*mRowNum;
                int end = getMinValue(mMedals.size(), (i+1)*mRowNum);
                tMedalTableRowHasMarginTop.setRowData(getRowData(start, end));
                LinearLayout.LayoutParams tLayoutParams = (LinearLayout.LayoutParams)tMedalTableRowHasMarginTop.getLayoutParams();
                tLayoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dimenPx52), 0, 0);
                tMedalTableRowHasMarginTop.setLayoutParams(tLayoutParams);
                mMedalTableRows[i] = tMedalTableRowHasMarginTop;
            }
        }
    }

    /**
     * Returns a new list of mMedals from start up to, but not including, end, with end clipped to
     * the list size.
     */
    private List<Medal> getRowData(int start, int end) {
        List<Medal> tMedals = new ArrayList<>();
        if (end > mMedals.size()) {
            for (int j = start; j < mMedals.size(); j++) {
                tMedals.add(mMedals.get(j));
            }
        } else {
            for (int j = start; j < end; j++) {
                tMedals.add(mMedals.get(j));
            }
        }
        return tMedals;
    }

    private int getMinValue(int number1, int number2) {
        return number1 >= number2 ? number2 : number1;
    }
}
