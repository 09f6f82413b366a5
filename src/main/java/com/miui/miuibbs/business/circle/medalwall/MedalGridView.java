/*
 * Wraps a GridView of medals fed by a MedalWallAdapter, and forwards item clicks to an optional
 * Callback. updateGridView hands the list to the adapter and then calls changeGridView. That
 * method picks spacing and column count from the personal flag, reapplies the adapter and
 * refreshes the grid. setIsPersonalMedalWall must therefore come before updateGridView for the
 * personal sizing to take effect.
 */
package com.miui.miuibbs.business.circle.medalwall;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.PxUtil;

import java.util.ArrayList;
import java.util.List;

public class MedalGridView extends LinearLayout {

    private Context mContext;
    private GridView gvMedal;
    private MedalWallAdapter mMedalAdapter;
    private List<Medal> mMedals;
    private Callback mCallback;
    private boolean mIsPersonalMedal;
    /**
     * Built from GridView, not this class, so log lines carry the tag "GridView".
     */
    public static final String TAG = GridView.class.getSimpleName();

    public interface Callback{
        void onClick(Medal medal);
    }

    public MedalGridView(Context context) {
        super(context);
        init(context);
    }

    public MedalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MedalGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Passing this as root attaches the inflated layout to this view, so gvMedal is found
        // inside it.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.medal_grid_view, this);
        gvMedal = (GridView)view.findViewById(R.id.gvMedal);
        mMedals = new ArrayList<>();
        mMedalAdapter = new MedalWallAdapter(mContext);
        gvMedal.setAdapter(mMedalAdapter);
        initListener();
    }

    private void initListener() {
        gvMedal.setOnItemClickListener(new AdapterView.OnItemClickListener () {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mCallback != null) {
                    // The clicked item comes back from the adapter and is cast to Medal. Clicks do
                    // nothing until setCallback has stored a non-null callback.
                    mCallback.onClick((Medal) parent.getAdapter().getItem(position));
                }
            }
        });
    }

    public void hideMedalTopView() {
    }

    /**
     * Sets both this view's flag, which changeGridView reads, and the adapter's flag.
     */
    public void setIsPersonalMedalWall() {
        mIsPersonalMedal = true;
        mMedalAdapter.setIsPersonalMedal();
    }

    public void setCallback(final Callback callback) {
       mCallback = callback;
    }

    /**
     * Example of the logged width: personal uses (60.67 + 44.33) dp × 3 − 44.33 dp = 270.67 dp,
     * and public uses (30 + 15) dp × 6 − 15 = 255 dp, each converted to px. That width is only
     * logged; the grid itself is given MATCH_PARENT params. NO_STRETCH keeps columns at their
     * natural width, so the set spacing is what separates items.
     */
    public void changeGridView() {
        int tItemWidth;
        int tItemPaddingW;
        int tItemPaddingH;
        int tColumns;

        if (mIsPersonalMedal) {
            tItemWidth = PxUtil.dp2px(mContext, 60.67f);
            tItemPaddingW = PxUtil.dp2px(mContext, 44.33f);
            tItemPaddingH = PxUtil.dp2px(mContext, 32f);
            tColumns = 3;
        } else {
            tItemWidth = PxUtil.dp2px(mContext, 30f);
            tItemPaddingW = PxUtil.dp2px(mContext, 15f);
            tItemPaddingH = PxUtil.dp2px(mContext, 13.3f);
            tColumns = 6;
        }

        int tGvTotalWidth = (tItemWidth + tItemPaddingW) * tColumns - tItemPaddingW;

        Log.d(TAG, "gvTotalWidth: " + tGvTotalWidth);

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        gvMedal.setBackgroundColor(getResources().getColor(R.color.white));
        gvMedal.setHorizontalSpacing(tItemPaddingW);    //两横向组件之间的间距
        gvMedal.setVerticalSpacing(tItemPaddingH);    //两竖向组件之间的间距
        gvMedal.setNumColumns(tColumns);
        gvMedal.setLayoutParams(params);
        gvMedal.setStretchMode(GridView.NO_STRETCH);
        // Setting the adapter again and notifying makes the grid rebuild its items with the new
        // column count.
        gvMedal.setAdapter(mMedalAdapter);
        mMedalAdapter.notifyDataSetChanged();
        gvMedal.invalidate();
    }

    /**
     * A null list is ignored. Otherwise the adapter receives the same list reference, not a copy.
     */
    public void updateGridView(List<Medal> medals) {
        if (medals != null) {
            mMedals = medals;
            mMedalAdapter.setMedals(medals);
            changeGridView();
        }
    }

}
