package com.miui.bbs.view;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.miui.miuibbs.R;
import com.miui.miuibbs.utility.ListEntry;

/**
 * Choices of one feedback option spinner. Each row is the given layout, and its
 * spinner_list_text view shows the entry's text.
 */
public class FeedbackOptionsAdapter extends ArrayAdapter<ListEntry> {

    public FeedbackOptionsAdapter(Context context, int resource) {
        super(context, resource, R.id.spinner_list_text);
    }
}
