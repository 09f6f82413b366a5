package com.miui.miuibbs.widget;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Preference screen of the app. The rows draw their own dividers (SettingPreferenceDivider), so
 * the list's divider and side padding are removed.
 */
public class BasePreferenceFragment extends PreferenceFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        ListView list = (ListView) root.findViewById(android.R.id.list);
        if (list != null) {
            list.setDivider(null);
            list.setDividerHeight(0);
            list.setPadding(0, list.getPaddingTop(), 0, list.getPaddingBottom());
        }
        return root;
    }
}
