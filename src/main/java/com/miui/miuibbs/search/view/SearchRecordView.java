/*
 * Keeps at most ten recent search words, newest first, in a list that is loaded from the default
 * shared preferences when the view is built and written back after each addSearchRecord. mRecords
 * is the only source of the rows: updateAdapter copies it into the RecordAdapter, which inflates
 * one text row per word for the SimpleListView base.
 */
package com.miui.miuibbs.search.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.PreferencesUtil;
import com.miui.miuibbs.widget.SimpleAdapter;
import com.miui.miuibbs.widget.SimpleListView;

import java.util.ArrayList;

/**
 * The latest search words, newest first, kept in the default preferences so they survive a
 * restart. Tapping one reports its position in {@link #getSearchRecords()}.
 */
public class SearchRecordView extends SimpleListView {
    /**
     * The cap is applied only in addSearchRecord, so a longer list loaded by the constructor stays
     * untrimmed until the next add.
     */
    private static final int MAX_RECORD_COUNT = 10;

    private ArrayList<String> mRecords;
    private RecordAdapter mRecordAdapter;

    public SearchRecordView(Context context) {
        this(context, null);
    }

    public SearchRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        mRecords = PreferencesUtil.getStringList(getPreferences(), PreferencesUtil.KEY_SEARCH_RECORD);
        mRecordAdapter = new RecordAdapter(context);
        setAdapter(mRecordAdapter);
        updateAdapter();
    }

    private SharedPreferences getPreferences() {
        return PreferencesUtil.getDefaultPreferences(getContext());
    }

    /**
     * Moves the word to the front. The oldest words drop out past MAX_RECORD_COUNT.
     */
    public void addSearchRecord(String record) {
        // Removing first keeps each word unique: adding "cat" to [dog, cat] gives [cat, dog], not
        // [cat, dog, cat].
        mRecords.remove(record);
        mRecords.add(0, record);
        // Trims from the end, where the oldest words are, so with ten stored words a new one
        // pushes out the tenth.
        while (mRecords.size() > MAX_RECORD_COUNT) {
            mRecords.remove(mRecords.size() - 1);
        }
        PreferencesUtil.putStringList(getPreferences(), mRecords, PreferencesUtil.KEY_SEARCH_RECORD);
        updateAdapter();
    }

    /**
     * Returns the live list, not a copy, and a caller's changes to it are neither saved nor shown
     * until the next addSearchRecord.
     */
    public ArrayList<String> getSearchRecords() {
        return mRecords;
    }

    private void updateAdapter() {
        // Clearing first makes the rows a replacement of the list rather than an append to the old
        // rows.
        mRecordAdapter.clear();
        mRecordAdapter.addAll(mRecords.toArray(new String[mRecords.size()]));
    }

    private static class RecordAdapter extends SimpleAdapter<String> {

        public RecordAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(ViewGroup parent, int position) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.search_hot_topic_item, parent, false);
            TextView textView = (TextView) view.findViewById(R.id.search_hot_topic_textview);
            textView.setText(getItem(position));
            return view;
        }
    }
}
