/*
 * Feeds a pager that sees one page for a single item, none when empty, and otherwise a fixed 500
 * pages, with positions wrapping back onto the real list.
 */
package com.xiaomi.mishopsdk.adapter;

import android.content.Context;
import android.view.View;

/**
 * <b>功能描述：</b>仅支持单页和无限滚动 </br>
 */
public abstract class BasePageIndicatorAdapter<T> extends BasePageAdapter<T> {
    public static final int MAX_GALLERY_COUNT = 500;

    public BasePageIndicatorAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        if (mData.size() == 1) {
            return 1;
        } else {
            // With three items the pager sees 500 pages.
            return mData.size() == 0 ? 0 : MAX_GALLERY_COUNT;
        }
    }

    /**
     * 有多种数据类型时需要重写此方法
     */
    @Override
    public T getData(int position) {
        if (position >= 0 && position < getReallyCount()) {
            return mData.get(position);
        }
        // With three items, position 7 maps to 7 % 3 = 1.
        return mData.get(position % getReallyCount());
    }

    public int getReallyCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // A page stays only while its view tag is still in the data. Otherwise it is dropped and
        // rebuilt.
        return getReallyCount() > 0 ? mData.contains(((View) object).getTag()) ? POSITION_UNCHANGED : POSITION_NONE : super.getItemPosition(object);
    }
}
