package com.xiaomi.mishopsdk.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager adapter over a list of data items, one page per item.
 */
public abstract class BasePageAdapter<T> extends PagerAdapter {
    protected Context mContext;
    protected List<T> mData = new ArrayList<T>();

    public BasePageAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    public T getData(int position) {
        return mData.get(position);
    }
}
