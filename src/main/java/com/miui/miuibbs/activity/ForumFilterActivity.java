/*
 * Lets the user pick one value per forum filter group and passes the choices on to the forum list.
 * onCreate reads the current parameter map from the "forum_params" extra and starts a loader for
 * the forum's filter definitions. When the definitions arrive, updateContent sorts them and builds
 * one titled grid per group, and initData marks the values already chosen. Taps on grid items
 * write the chosen value into the shared parameter map, and the submit button sends that map to
 * ForumViewActivity and closes this screen.
 */
package com.miui.miuibbs.activity;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.miuibbs.ForumViewActivity;
import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.ForumFilterInfo;
import com.miui.miuibbs.provider.utility.ForumFilterLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ForumFilterActivity extends SwipeBaseActivity implements LoaderManager.LoaderCallbacks<Object>, View.OnClickListener {
    public static final String TAG = "ForumFilterActivity";

    private static final int FILTER_CONDITION_LOADER = 0;

    /**
     * Set as this activity's result only when the submit button closes it.
     */
    public static final int RESULT_CODE_FINISH = 1;

    private LinearLayout mFilterGroup;

    /**
     * Forum id taken from the "fid" entry of the parameter map; it stays null when the extra is
     * absent and is passed as is to the loader.
     */
    private String mFid;

    /**
     * Filter choices keyed by filter key; seeded from the intent, updated by each grid tap and
     * forwarded unchanged on submit.
     */
    private HashMap<String, String> mParams;

    /**
     * Empty until the first load result arrives; its size also serves as the flag that the grids
     * were already built.
     */
    private List<ForumFilterInfo> mFilterList;

    /**
     * One adapter per built grid, kept so initData can redraw every grid after changing selection
     * flags.
     */
    private ArrayList<FilterAdapter> mAdapters;

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_filter);
        mAdapters = new ArrayList<FilterAdapter>();
        mFilterList = new ArrayList<ForumFilterInfo>();
        mParams = new HashMap<String, String>();

        // The extra, when present, replaces the empty map created above. If the extra is absent,
        // the empty map is kept and mFid stays null.
        HashMap<String, String> params = (HashMap<String, String>) getIntent().getSerializableExtra("forum_params");
        if (params != null) {
            mParams = params;
            mFid = mParams.get("fid");
        }

        setTitle(R.string.filter_module);

        initView();

        // Must run after mFid is read, because onCreateLoader passes mFid to the loader.
        getLoaderManager().initLoader(FILTER_CONDITION_LOADER, null, this);
    }

    private void initView() {
        mFilterGroup = (LinearLayout) findViewById(R.id.filter_group_layout);

        findViewById(R.id.submit_button).setOnClickListener(this);
    }

    /**
     * Marks the selected value of each group: the value stored in mParams under the group's key,
     * or the first value when the map has no entry for that key. For example, with mParams
     * {"type"="2"} the "type" value whose getValue() is "2" is selected, and every other group
     * selects its first value. It runs after updateContent, so the adapters already hold these
     * same value objects and only need a redraw.
     */
    private void initData() {
        for (ForumFilterInfo forum : mFilterList) {
            String key = forum.getKey();
            String value = mParams.get(key);
            if (value == null && forum.getValues() != null) {
                forum.getValues()[0].setSelected(true);
            } else if (value != null) {
                for (ForumFilterInfo.Values v : forum.getValues()) {
                    if (value.equals(v.getValue())) {
                        v.setSelected(true);
                    }
                }
            }
        }

        for (FilterAdapter adapter : mAdapters) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        Loader<Object> loader = null;
        switch (id) {
            case FILTER_CONDITION_LOADER:
                loader = new ForumFilterLoader(this, mFid);
                break;

            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
            case FILTER_CONDITION_LOADER:
                // Only the first non-null result builds the grids; later deliveries are ignored so
                // the groups are not added to the layout twice.
                if (data != null && mFilterList.size() == 0) {
                    // The loader result is cast to a ForumFilterInfo array; the list view of that
                    // array can still be sorted in place by updateContent.
                    mFilterList = Arrays.asList((ForumFilterInfo[]) data);
                    updateContent();
                    initData();
                }
                break;

        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    @SuppressLint("NewApi")
    private void updateContent() {
        // Orders groups by key rank: "sort" and "version" first, then "type" and "status", then
        // "stamp", then every other key. For keys stamp, city, version the order becomes version,
        // stamp, city. Ranks lie between 0 and Integer.MAX_VALUE, so the subtraction cannot
        // overflow, and the stable sort keeps unranked groups in their loaded order.
        Collections.sort(mFilterList, new Comparator<ForumFilterInfo>() {
            public int compare(ForumFilterInfo lhs, ForumFilterInfo rhs) {
                return getSort(lhs) - getSort(rhs);
            }

            private int getSort(ForumFilterInfo filter) {
                String key = filter.getKey();
                int sort = Integer.MAX_VALUE;
                if ("sort".equals(key) || "version".equals(key)) {
                    sort = 0;
                } else if ("type".equals(key) || "status".equals(key)) {
                    sort = 1;
                } else if ("stamp".equals(key)) {
                    sort = 2;
                }
                return sort;
            }

        });

        LayoutInflater inflater = LayoutInflater.from(this);
        for (ForumFilterInfo forum : mFilterList) {
            // Inflated with the group as parent for its layout params but not attached; it is
            // added explicitly below.
            View child = inflater.inflate(R.layout.forum_filter_layout, mFilterGroup, false);
            GridView gridView = (GridView) child.findViewById(R.id.filter_gridview);
            TextView title = (TextView) child.findViewById(R.id.filter_title);
            title.setText(forum.getName());
            mFilterGroup.addView(child);
            FilterAdapter adapter = new FilterAdapter(this);
            adapter.addAll(forum.getValues());
            gridView.setAdapter(adapter);

            mAdapters.add(adapter);

            // Each grid's listener holds its own group and adapter, so a tap only changes that
            // group.
            gridView.setOnItemClickListener(new FilterOnItemListener(forum, adapter));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_button:
                // Passes the edited map under the same "forum_params" key it was read from.
                startActivity(new Intent(this, ForumViewActivity.class)
                        .setAction("show_forum_list")
                        .putExtra("forum_params", mParams));
                setResult(RESULT_CODE_FINISH);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Draws each value as a text cell styled by its selected flag; resource id 0 is never used
     * because getView inflates its own item layout.
     */
    private class FilterAdapter extends ArrayAdapter<ForumFilterInfo.Values> {
        @SuppressWarnings("deprecation")
        public FilterAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup root = convertView != null ?
                    (ViewGroup) convertView :
                    (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.forum_filter_item, parent, false);

            ForumFilterInfo.Values values = getItem(position);

            TextView item = (TextView) root.findViewById(R.id.forum_filter_item);

            if (values.isSelected()) {
                item.setBackground(getContext().getResources().getDrawable(R.drawable.forum_pressed_button));
                item.setTextColor(getContext().getResources().getColor(R.color.forum_pressed));
            } else {
                item.setBackground(getContext().getResources().getDrawable(R.drawable.forum_normal_button));
                item.setTextColor(getContext().getResources().getColor(R.color.forum_normal));
            }
            item.setText(values.getLabel());

            return root;
        }
    }

    private class FilterOnItemListener implements AdapterView.OnItemClickListener {

        private ForumFilterInfo mFilter;
        private FilterAdapter mAdapter;

        public FilterOnItemListener(ForumFilterInfo forum, FilterAdapter adapter) {
            this.mFilter = forum;
            this.mAdapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // One choice per group: initValues is called on the group first and the tapped value
            // is marked afterwards. The choice is then stored in mParams under the group key and
            // this grid is redrawn.
            ForumFilterInfo.Values values = (ForumFilterInfo.Values) parent.getAdapter().getItem(position);
            mFilter.initValues();
            values.setSelected(true);
            mParams.put(mFilter.getKey(), values.getValue());
            mAdapter.notifyDataSetChanged();
        }
    }
}
