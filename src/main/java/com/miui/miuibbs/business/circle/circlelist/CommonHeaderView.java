/*
 * Shows a horizontal strip of circle headers as a GridView inside this LinearLayout. init inflates
 * common_head_view into this view, computes cell sizes from the screen width and attaches a
 * CommonHeaderGridViewAdapter. updateGridView passes a list to the adapter, then sizes the grid to
 * one column per item and to the exact width of all those columns. A tap on a cell is passed by
 * position to the Callback set through setCallback.
 */
package com.miui.miuibbs.business.circle.circlelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.PxUtil;

import java.util.ArrayList;
import java.util.List;

public class CommonHeaderView extends LinearLayout {

    public static final String TAG = CommonHeaderView.class.getSimpleName();

    private Context mContext;
    private CommonHeaderGridViewAdapter mHeaderAdapter;
    private List<CommonHeaderInfo> mHeadInfos;
    private GridView mCircleGvView;
    private int mItemPadding;
    private double mItemImageViewWidth;
    private double mItemColumnWidth;
    private Callback mCallback;

    public CommonHeaderView(Context context) {
        super(context);
        init(context);
    }

    public CommonHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflating with this view as the root attaches the layout's children directly here;
        // calculateItemWidth must run before the adapter is built, because the adapter's image
        // size comes from it.
        View tViewRoot = LayoutInflater.from(mContext).inflate(R.layout.common_head_view, CommonHeaderView.this);
        calculateItemWidth();
        mCircleGvView = (GridView) tViewRoot.findViewById(R.id.gv_horizontal);
        mHeadInfos = new ArrayList<>();
        // The fractional image width is truncated to whole pixels for the adapter.
        mHeaderAdapter = new CommonHeaderGridViewAdapter(mContext, (int) mItemImageViewWidth);
        mCircleGvView.setAdapter(mHeaderAdapter);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * 显示数据的宽度 +  左右边距 = 单个view的宽度
     */
    private void calculateItemWidth() {
        mItemPadding = mContext.getResources().getDimensionPixelSize(R.dimen.dimenPx40);
        int tScreenWidth = PxUtil.getScreenWidth(mContext);
        // A column is the image plus padding on both sides, so 5.5 columns take 5.5 × image + 11 ×
        // padding, which is exactly the screen width; for a 1080 px screen and 40 px padding,
        // (1080 − 440) / 5.5 ≈ 116.4 px image and 196.4 px column.
        mItemImageViewWidth = (tScreenWidth - 11 * mItemPadding ) / 5.5;
        mItemColumnWidth = mItemImageViewWidth + 2 * mItemPadding;
    }

    private void changeGridView() {
        // For example, 8 items at 196.4 px give a grid (int) 1571.2 = 1571 px wide; an empty list
        // gives width 0 and zero columns.
        int size = mHeadInfos.size();
        int tGvTotalWidth = (int) (size * mItemColumnWidth);    // 得到所有item的宽度，计算gv的宽度
        // These params assume that the grid's direct parent in common_head_view is a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tGvTotalWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        mCircleGvView.setBackgroundColor(getResources().getColor(R.color.white));
        mCircleGvView.setLayoutParams(params);  // 设置gv的宽度
        mCircleGvView.setColumnWidth((int) mItemColumnWidth);   // 单个item的宽度
        mCircleGvView.setHorizontalSpacing(0);
        // With no stretch and zero spacing, each column stays exactly mItemColumnWidth wide, so
        // the columns add up to the width set above.
        mCircleGvView.setStretchMode(GridView.NO_STRETCH);
        mCircleGvView.setNumColumns(size);
        // The listener is attached again on every update and reads mCallback when a click happens,
        // so setCallback can be called before or after updates.
        mCircleGvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mCallback != null) {
                    mCallback.onClickSpecificCircle(position);
                }
            }
        });
    }

    public void updateGridView(List<CommonHeaderInfo> headInfos) {
        // A null list is ignored and the current items stay on screen; the adapter and
        // changeGridView both read this same list reference.
        if (null != headInfos) {
            mHeadInfos = headInfos;
            mHeaderAdapter.setHeadInfos(mHeadInfos);
            changeGridView();
        }
    }

    public interface Callback {
        void onClickSpecificCircle(int position);
    }
}
