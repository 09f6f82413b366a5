/*
 * Small observable item list for SimpleListView. Subclasses build one view per position. clear,
 * addAll and direct notifyDataSetChanged calls notify every registered observer through a
 * DataSetObservable. A SimpleListView registers itself in setAdapter and rebuilds all its children
 * on each notice.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Item list for a {@link SimpleListView}. Every change notifies the registered observers, and the
 * list view then rebuilds its children.
 */
public abstract class SimpleAdapter<T> {
    private Context mContext;
    /**
     * Items keep their insertion order, and getItem positions index into this list. An
     * out-of-range position throws IndexOutOfBoundsException.
     */
    private List<T> mItems = new ArrayList<T>();
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    public SimpleAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public int getCount() {
        return mItems.size();
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * A null array adds nothing.
     */
    public void addAll(T[] items) {
        if (items != null) {
            Collections.addAll(mItems, items);
        }
        // Observers are notified even for a null array, so they rebuild although nothing changed.
        notifyDataSetChanged();
    }

    /**
     * Called once per position on every rebuild. No old view is passed in for reuse, so the
     * subclass supplies each view itself.
     */
    public abstract View getView(ViewGroup parent, int position);

    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        // Observable throws IllegalStateException if the same observer is registered twice.
        mDataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }
}
