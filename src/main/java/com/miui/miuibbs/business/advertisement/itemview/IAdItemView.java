/*
 * Contract for ad row holders: newView inflates and returns a row view, and updateView binds ad
 * data and the caller's own ad id into it.
 */
package com.miui.miuibbs.business.advertisement.itemview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.miui.miuibbs.business.advertisement.AdData;

public interface IAdItemView {
    public View newView(Context context, ViewGroup parent);

    public void updateView(Context context, AdData contentInfo, String selfContentId);
}
