/*
 * Shows the signed-in user's missions in two lists, normal and advanced, each with a title header.
 * onCreate builds both lists with a MissionInfoAdapter and, once login is confirmed, starts the
 * MissionLoader. onResume asks the same loader to load again, and onLoadFinished passes the
 * MissionInfo array to updateView, which splits it by group into the two adapters. Tapping a row
 * opens the mission's details, while the row's button opens the mission URL when there is one. The
 * two buttons open the prize and credit market screens.
 */
package com.miui.miuibbs.myspace;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.SwipeBaseActivity;
import com.miui.miuibbs.provider.MissionInfo;
import com.miui.miuibbs.provider.utility.MissionLoader;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.utility.IntentExtra;
import com.miui.miuibbs.utility.Util;

import java.util.ArrayList;

public class MyMissionActivity extends SwipeBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Object> {
    /**
     * Loader id shared by initLoader, onCreateLoader and onLoadFinished; the latter two act only
     * on this id.
     */
    private static final int MY_MISSION_LOADER = 0;

    private ListView mNormalListView;
    private MissionInfoAdapter mNormalAdapter;
    private ListView mAdvancedListView;
    private MissionInfoAdapter mAdvancedAdapter;
    /**
     * Stays null until login is confirmed, which is how onResume knows whether there is a loader
     * to reload.
     */
    private MissionLoader mMissionLoader;

    @Override
    public String getTag() {
        return "MyMissionActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_mission);

        setTitle(R.string.my_mission);

        findViewById(android.R.id.button1).setOnClickListener(this);
        findViewById(android.R.id.button2).setOnClickListener(this);

        mNormalListView = (ListView) findViewById(R.id.normal_mission);
        mNormalAdapter = new MissionInfoAdapter(this);
        mNormalListView.setAdapter(mNormalAdapter);
        mNormalListView.setOnItemClickListener(this);

        addTitleHeader(mNormalListView, R.string.title_mission_group_normal);

        mAdvancedListView = (ListView) findViewById(R.id.advanced_misison);
        mAdvancedAdapter = new MissionInfoAdapter(this);
        mAdvancedListView.setAdapter(mAdvancedAdapter);
        mAdvancedListView.setOnItemClickListener(this);

        addTitleHeader(mAdvancedListView, R.string.title_mission_group_advanced);

        // Loading starts here only when Util.ensureLogin returns true; otherwise it starts from
        // onActivityResult once REQUEST_LOGIN comes back with RESULT_OK.
        if (Util.ensureLogin(this)) {
            mMissionLoader = (MissionLoader) getLoaderManager().initLoader(MY_MISSION_LOADER, null, this);
            mMissionLoader.remoteLoad();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Before login this is skipped because the loader is still null; after that, every return
        // to the screen asks for a fresh load.
        if (mMissionLoader != null) {
            mMissionLoader.forceLoad();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // login request
            case IntentExtra.REQUEST_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    mMissionLoader = (MissionLoader) getLoaderManager().initLoader(MY_MISSION_LOADER, null, this);
                    mMissionLoader.remoteLoad();
                } else {
                    // Any result other than RESULT_OK closes the screen instead of leaving it with
                    // empty lists.
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @NonNull
    private void addTitleHeader(ListView listView, int resid) {
        // Inflated with the list as parent but not attached, so the header gets the list's layout
        // params; it becomes position 0 of the list, which onItemClick subtracts.
        TextView title = (TextView) getLayoutInflater().inflate(R.layout.list_title_layout, listView, false);
        title.setText(resid);
        listView.addHeaderView(title);
    }

    /**
     * Rebuilds both lists from scratch: group 0 goes to the normal list, group 1 to the advanced
     * list, and any other group value is dropped. For example, groups [0, 1, 0, 2] give two normal
     * rows, one advanced row and one dropped mission.
     */
    private void updateView(MissionInfo[] missionInfos) {
        ArrayList<MissionInfo> normalList = new ArrayList<>();
        ArrayList<MissionInfo> advancedList = new ArrayList<>();
        for (MissionInfo info : missionInfos) {
            int group = info.getGroup();
            switch (group) {
                case 0:
                    normalList.add(info);
                    break;
                case 1:
                    advancedList.add(info);
                    break;
            }
        }

        // Clearing before adding replaces the old rows, so repeated loads from onResume don't
        // duplicate missions.
        mNormalAdapter.clear();
        mNormalAdapter.addAll(normalList);

        mAdvancedAdapter.clear();
        mAdvancedAdapter.addAll(advancedList);

        // A list with no rows is hidden entirely, header included, rather than showing a lone
        // title.
        mNormalListView.setVisibility(mNormalAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        mAdvancedListView.setVisibility(!mAdvancedAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.button1:
                ActionUtil.viewPrize(this);
                break;
            case android.R.id.button2:
                ActionUtil.viewCreditMarket(this);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.normal_mission: {
                // Click positions count the title header, so with one header position 3 is the
                // adapter's item 2, and a tap on the header gives -1, which is ignored.
                int normalPos = position - mNormalListView.getHeaderViewsCount();
                if (normalPos >= 0) {
                    MissionInfo normalItem = mNormalAdapter.getItem(normalPos);
                    ActionUtil.viewMissionInfo(this, normalItem.getId());
                }
            }
            break;
            case R.id.advanced_misison: {
                int advancedPos = position - mNormalListView.getHeaderViewsCount();
                if (advancedPos >= 0) {
                    MissionInfo advancedItem = mAdvancedAdapter.getItem(advancedPos);
                    ActionUtil.viewMissionInfo(this, advancedItem.getId());
                }
            }
            break;
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Any id other than MY_MISSION_LOADER yields null.
        Loader<Object> loader = null;
        switch (id) {
            case MY_MISSION_LOADER:
                loader = new MissionLoader(this);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
            case MY_MISSION_LOADER:
                // A null result leaves both lists as they were.
                if (data != null) {
                    MissionInfo[] missions = (MissionInfo[]) data;
                    updateView(missions);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    /**
     * Binds MissionInfo rows to the list_myspace_item_button_right layout; the resource id 0 given
     * to ArrayAdapter goes unused because getView inflates its own layout.
     */
    public static class MissionInfoAdapter extends ArrayAdapter<MissionInfo> {
        public MissionInfoAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView != null) {
                view = convertView;
            } else {
                view = LayoutInflater.from(getContext()).inflate(R.layout.list_myspace_item_button_right, parent, false);
            }

            // Reuses a holder stored as the view's tag; without one, a new holder looks the child
            // views up again.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
            }

            final MissionInfo missionInfo = getItem(position);

            ImageUtils.loadImage(holder.icon, getItem(position).getIconUrl(), R.drawable.ic_mission_default);

            holder.title.setText(missionInfo.getName());
            holder.content.setText(missionInfo.getPrize());

            // The button's text and color both come from the mission's status, with the color
            // picked by getStatusBackground.
            holder.button.setText(missionInfo.getStatusWord());
            holder.button.setBackgroundResource(getStatusBackground(missionInfo.getStatus()));
            // A new listener is set on every bind, so a recycled button acts on the mission now
            // shown, not the one it held before.
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Missions with a URL open that page; ones without open the mission details
                    // screen, the same target as tapping the row.
                    if (!TextUtils.isEmpty(missionInfo.getUrl())) {
                        ActionUtil.viewUrl(v.getContext(), missionInfo.getUrl());
                    } else {
                        ActionUtil.viewMissionInfo(MissionInfoAdapter.this.getContext(), missionInfo.getId());
                    }
                }
            });

            return view;
        }

        /**
         * Maps statuses 0 to 3 to a drawable; any other status returns 0, which
         * setBackgroundResource treats as removing the background.
         */
        private int getStatusBackground(int missionStatus) {
            int background = 0;
            switch (missionStatus) {
                case 0:
                    background = R.drawable.solid_blue_rectangle;
                    break;
                case 1:
                    background = R.drawable.solid_blue_grey_rectangle;
                    break;
                case 2:
                    background = R.drawable.solid_light_green_rectangle;
                    break;
                case 3:
                    background = R.drawable.solid_gray_rectangle;
                    break;
            }
            return background;
        }

        /**
         * Holds the four child views found by the framework ids title, content, button1 and icon
         * in the row layout.
         */
        private static class ViewHolder {
            private final TextView title;
            private final TextView content;
            private final Button button;
            private final ImageView icon;
            public ViewHolder(View view) {
                title = (TextView) view.findViewById(android.R.id.title);
                content = (TextView) view.findViewById(android.R.id.content);
                button = (Button) view.findViewById(android.R.id.button1);
                icon = (ImageView) view.findViewById(android.R.id.icon);
            }
        }
    }
}
