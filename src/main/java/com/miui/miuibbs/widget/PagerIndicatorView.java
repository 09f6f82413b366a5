/*
 * A row of tab buttons. A styled attribute picks a two-, three- or four-button layout, and each
 * button in its container gets a click listener carrying its index. Clicks are forwarded with that
 * index to the registered OnItemSelectListener. setTitles fills the button texts in order, and
 * setSelectItem marks one button activated. Clicks do not change the activated state by
 * themselves; only setSelectItem does.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.miui.miuibbs.R;

public class PagerIndicatorView extends RelativeLayout {
    private ViewGroup rootView;
    private Button[] itemViews;
    private OnItemSelectListener mListener;
    private String[] mTitles;

    public PagerIndicatorView(Context context) {
        this(context, null);
    }

    public PagerIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PagerIndicatorView);
        // first attribute of the styleable holds the number of titles
        int titleNum = a.getInteger(0,4);
        a.recycle();
        // Only 2, 3 and 4 choose a layout.
        switch (titleNum){
            case 2:
                inflate(context, R.layout.double_pager_title,this);
                break;
            case 3:
                inflate(context, R.layout.triple_pager_title,this);
                break;
            case 4:
                inflate(context, R.layout.quadruple_pager_title,this);
                break;
        }
        rootView = (ViewGroup) findViewById(R.id.container);
        // The array is sized from the inflated container, so every child there must be a Button
        // for the cast below.
        itemViews = new Button[rootView.getChildCount()];
        for (int i = 0; i < rootView.getChildCount(); i++) {
            itemViews[i] = (Button) rootView.getChildAt(i);
            itemViews[i].setOnClickListener(new OnItemClickListener(i));
        }
    }

    public void setListener(OnItemSelectListener listener) {
        mListener = listener;
    }

    public void setTitles(String[] titles) {
        mTitles = titles;

        // Titles beyond the button count are ignored, and missing titles leave the remaining
        // buttons with their layout text.
        for (int i=0; i<titles.length; i++) {
            if (i >= 0 && i < itemViews.length) {
                itemViews[i].setText(titles[i]);
            }
        }
    }

    public void setSelectItem(int index) {
        // An out-of-range index leaves every button unchanged; index 1 with three buttons
        // activates the middle one and deactivates the other two.
        if (index >= 0 && index < itemViews.length) {
            for (int i = 0; i < itemViews.length; i++) {
                itemViews[i].setActivated(index == i);
            }
        }
    }

    class OnItemClickListener implements OnClickListener {
        /**
         * Fixed per button when init wires the listeners.
         */
        private int sIndex;

        public OnItemClickListener(int index) {
            sIndex = index;
        }

        @Override
        public void onClick(View v) {
            if (mListener!=null) {
                mListener.onSelected(v,sIndex);
            }
        }
    }

    public interface OnItemSelectListener {
        public void onSelected(View v, int index);
    }
}
