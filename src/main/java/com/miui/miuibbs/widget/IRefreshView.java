/*
 * Contract for a wrapper around a refreshable inner view that can be enabled and told when
 * refreshing ends.
 */
package com.miui.miuibbs.widget;

import android.view.View;

public interface IRefreshView<T extends View> {

    interface OnRefreshListener {

        void doRefreshInBackground();
    }

    T getRefreshableView();

    void refreshComplete();

    void setRefreshable(boolean refreshable);

    boolean isRefreshable();
}
