/*
 * Shows a grid of forums or, for the forum with id "1", a grid of phone groups loaded
 * asynchronously. onCreate reads the "forum", "forums" and "title" extras and picks the adapter.
 * It then either fills the grid straight from the forum list or starts loader 1, a
 * PhoneGroupLoader, whose result fills the grid in onLoadFinished. Clicking a phone group passes
 * its name and the forums filtered by its ids to Util.viewGroup; clicking a forum passes its fid
 * to Util.viewForum. The "1" check is repeated in onCreate and onItemClick, so both must agree on
 * which object type the grid holds.
 */
package com.miui.miuibbs;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.miui.miuibbs.provider.Forum;
import com.miui.miuibbs.provider.PhoneGroup;
import com.miui.miuibbs.provider.utility.PhoneGroupLoader;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.utility.GridAdapter;
import com.miui.miuibbs.utility.GridEntry;
import com.miui.miuibbs.utility.Util;
import com.miui.miuibbs.widget.TitleActionBar;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import miui.app.Activity;

public class GroupViewActivity extends Activity
implements LoaderManager.LoaderCallbacks<Object>, AdapterView.OnItemClickListener {

    public static final String TAG = GroupViewActivity.class.getSimpleName();

    private GridView mGridView;
    private GridAdapter mGridAdapter;
    private TitleActionBar mActionBar;
    /**
     * Forum from the "forum" extra. It is null when the activity is started with createViewIntent,
     * which sets only "forums".
     */
    private Forum mGroup;
    /**
     * Forum list from the "forums" extra. It fills the forum grid and is also the pool filtered
     * for each phone group on click.
     */
    private List<Forum> mForums;

    /**
     * Builds the intent for a plain forum grid. The list is copied into an ArrayList because the
     * parcelable-list extra requires one.
     */
    public static Intent createViewIntent(Context context, Collection<? extends Forum> forums) {
        return new Intent(context, GroupViewActivity.class).putParcelableArrayListExtra(
                "forums", new ArrayList<Forum>(forums));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_view);
        // Created before setTitle is called below, because both setTitle overrides forward to it.
        mActionBar = new TitleActionBar(getActionBar());

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        mGroup = intent.getParcelableExtra("forum");
        mForums = intent.getParcelableArrayListExtra("forums");
        // A passed forum's name takes precedence over the "title" extra.
        setTitle(mGroup != null ? mGroup.name : title);

        mGridView = (GridView) findViewById(R.id.grid);
        // Forum id "1" is the phone group, shown as sub-groups instead of forums
        mGridAdapter = (mGroup != null && mGroup.fid.equals("1"))
                ? new PhoneGroupAdapter(this) : new ForumAdapter(this);
        // The column count comes from an integer resource rather than being fixed in code.
        mGridAdapter.setNumColumns(getResources().getInteger(R.integer.grid_colum_forum));
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener(this);

        if (mGroup != null && mGroup.fid.equals("1")) {
            // Loader id 1 matches the only case handled in onCreateLoader and onLoadFinished.
            getLoaderManager().initLoader(1, null, this);
        } else {
            // Wraps each forum in a GridEntry, the item type the adapters and onItemClick cast to.
            mGridAdapter.fillAll(GridEntry.asList(mForums));
        }
    }

    @Override
    public void setTitle(int title) {
        super.setTitle(title);
        mActionBar.setTitle(title);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mActionBar.setTitle(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MiStatInterface.recordPageStart(this, TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GridEntry entry = (GridEntry) parent.getAdapter().getItem(position);
        // Clicks on entries without an object are ignored.
        if (entry.object != null) {
            if (mGroup != null && mGroup.fid.equals("1")) {
                // This cast relies on onCreate having chosen PhoneGroupAdapter for forum "1",
                // whose entries hold PhoneGroup objects.
                PhoneGroup group = (PhoneGroup) entry.object;
                Util.viewGroup(this, group.name, Forum.filterById(mForums, group.fids));
            } else {
                Util.viewForum(this, ((Forum) entry.object).fid);
            }
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Returns null for any id other than 1.
        Loader<Object> loader = null;
        switch (id) {
        case 1:
            loader = new PhoneGroupLoader(this);
            break;
        }
        return loader;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
        case 1:
            // A null result leaves the grid as it was.
            if (data != null) {
                List<PhoneGroup> groups = (List<PhoneGroup>) data;
                mGridAdapter.fillAll(GridEntry.asList(groups));
            }
            break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    /**
     * Grid cell for a phone group: the group name and a right arrow, with no icon.
     */
    private static class PhoneGroupAdapter extends GridAdapter {

        public PhoneGroupAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup itemView;

            if (convertView != null) {
                itemView = (ViewGroup) convertView;
            } else {
                itemView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                        R.layout.group_grid_item, parent, false);
            }

            // handleEntry runs first. Only when it returns false is the cell drawn as a phone
            // group, so entries it handles never reach the PhoneGroup cast.
            if (!handleEntry(itemView, position)) {
                GridEntry entry = (GridEntry) getItem(position);
                PhoneGroup group = (PhoneGroup) entry.object;
                ((TextView) UiUtil.findViewById(itemView, android.R.id.title)).setText(group.name);
                UiUtil.findViewById(itemView, android.R.id.icon).setVisibility(View.GONE);
                UiUtil.findViewById(itemView, R.id.arrow_right).setVisibility(View.VISIBLE);
            }

            return itemView;
        }
    }

    /**
     * Grid cell for a forum: the name plus total and today's post counts, formatted with
     * FormatUtil.formatNumberal.
     */
    private static class ForumAdapter extends GridAdapter {

        public ForumAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup itemView;

            if (convertView != null) {
                itemView = (ViewGroup) convertView;
            } else {
                itemView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                        R.layout.forum_grid_item, parent, false);
            }

            // As in the phone-group adapter, the Forum cast is reached only when handleEntry
            // returns false.
            if (!handleEntry(itemView, position)) {
                GridEntry entry = (GridEntry) getItem(position);
                Forum forum = (Forum) entry.object;
                ((TextView) UiUtil.findViewById(itemView, R.id.name)).setText(forum.name);
                ((TextView) UiUtil.findViewById(itemView, R.id.posts)).setText(
                        getContext().getString(
                        R.string.forum_grid_item_posts,
                        FormatUtil.formatNumberal(getContext(), forum.posts)));
                ((TextView) UiUtil.findViewById(itemView, R.id.todayposts)).setText(
                        getContext().getString(
                        R.string.forum_grid_item_todayposts,
                        FormatUtil.formatNumberal(getContext(), forum.todayposts)));
            }

            return itemView;
        }
    }
}
