/*
 * Lets a logged-in user pick the forum to post in by walking a three-level tree: group, then
 * brand, then forum. The forum loader supplies the group nodes. Each grid tap moves depth down a
 * level and keeps the chosen node and its children, and updateContent redraws the breadcrumb
 * titles, the grid and the submit button from that state. Tapping a breadcrumb climbs back up and
 * clears the deeper choices. Submit opens the feedback or topic composer for the chosen forum and
 * closes the screen.
 */
package com.miui.miuibbs.activity;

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
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.ForumNode;
import com.miui.miuibbs.provider.utility.ForumNodeLoader;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.utility.IntentExtra;
import com.miui.miuibbs.utility.Util;

public class ChooseForumActivity extends SwipeBaseActivity
        implements LoaderManager.LoaderCallbacks<Object>,AdapterView.OnItemClickListener, View.OnClickListener{

    public static final String TAG = "ChooseForumActivity";

    public static final int FORUM_LOADER_ID = 0;

    /**
     * Values of depth. Each level shows its node array in the grid, and CAN_SUBMIT hides the grid
     * and enables submit.
     */
    public static final int SHOW_GROUP = 0;
    public static final int SHOW_BRAND = 1;
    public static final int SHOW_FORUM = 2;
    public static final int CAN_SUBMIT = 3;

    private int depth;	//choose with group(0), brand(1) and forum(2)

    private TextView mGroupTitle;
    private TextView mBrandTitle;
    private TextView mForumTitle;

    private Button button;
    private GridView mForumNodeSelections;
    private ForumAdapter forumAdapter;

    /**
     * Node lists for the current path. mGroupArray is set once by the loader, while mBrandArray
     * and mForumArray are replaced as the user picks.
     */
    private ForumNode[] mGroupArray;
    private ForumNode[] mBrandArray;
    private ForumNode[] mForumArray;

    /**
     * The chosen node at each level; null hides that level's breadcrumb.
     */
    private ForumNode mSelectedGroup;
    private ForumNode mSelectedBrand;
    private ForumNode mSelectedForum;


    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_forum);
        depth = SHOW_GROUP;
        setTitle(R.string.choose_forum);
        initView();
        // When ensureLogin returns false, the loader waits for an OK REQUEST_LOGIN result in
        // onActivityResult.
        if (Util.ensureLogin(this)) {
            getLoaderManager().initLoader(FORUM_LOADER_ID, null, this);
        }
    }

    private void initView() {
        mGroupTitle = (TextView) findViewById(R.id.group_pressed);
        mBrandTitle = (TextView) findViewById(R.id.brand_pressed);
        mForumTitle = (TextView) findViewById(R.id.forum_pressed);

        mForumNodeSelections = (GridView) findViewById(R.id.show_forums);

        button = (Button) findViewById(R.id.submit_button);
        // Submit stays disabled until updateContent reaches CAN_SUBMIT.
        button.setEnabled(false);

        forumAdapter = new ForumAdapter(this);
        mForumNodeSelections.setAdapter(forumAdapter);

        if (depth == 3) {
            mForumNodeSelections.setVisibility(View.GONE);
        }

        mGroupTitle.setOnClickListener(this);
        mBrandTitle.setOnClickListener(this);
        mForumTitle.setOnClickListener(this);
        button.setOnClickListener(this);
        mForumNodeSelections.setOnItemClickListener(this);
    }

    private void updateContent() {
        if (mSelectedGroup == null) {
            mGroupTitle.setVisibility(View.GONE);
        } else {
            mGroupTitle.setVisibility(View.VISIBLE);
            mGroupTitle.setText(mSelectedGroup.getName());
        }
        if (mSelectedBrand == null) {
            mBrandTitle.setVisibility(View.GONE);
        } else {
            mBrandTitle.setVisibility(View.VISIBLE);
            mBrandTitle.setText(mSelectedBrand.getName());
        }
        if (mSelectedForum == null) {
            mForumTitle.setVisibility(View.GONE);
        } else {
            mForumTitle.setVisibility(View.VISIBLE);
            mForumTitle.setText(mSelectedForum.getName());
        }
        // The grid is refilled from scratch on each update; at CAN_SUBMIT no case matches, so it
        // stays empty.
        forumAdapter.clear();

        switch (depth) {
            case SHOW_GROUP:
                forumAdapter.addAll(mGroupArray);
                break;
            case SHOW_BRAND:
                forumAdapter.addAll(mBrandArray);
                break;
            case SHOW_FORUM:
                // At forum level, only the nodes that filterAllowPost keeps are offered.
                forumAdapter.addAll(ForumNode.filterAllowPost(mForumArray));
                break;
        }

        boolean canSubmit = (depth == CAN_SUBMIT);
        mForumNodeSelections.setVisibility(canSubmit ? View.GONE : View.VISIBLE);
        button.setEnabled(canSubmit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // login request
            case IntentExtra.REQUEST_LOGIN:
                if (resultCode == RESULT_OK) {
                    getLoaderManager().initLoader(FORUM_LOADER_ID, null, this);
                } else {
                    // Any login result other than OK closes the screen without loading the forum
                    // list.
                    finish();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        Loader<Object> result = null;
        switch (id) {
            case FORUM_LOADER_ID:
                result = new ForumNodeLoader(this);
                break;
        }
        return result;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
            case FORUM_LOADER_ID:
                // Only the first non-null result is used; later deliveries leave the current
                // choices untouched.
                if (data != null && mGroupArray == null) {
                    mGroupArray = (ForumNode[]) data;

                    updateContent();
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_button:
                if (mSelectedForum != null) {
                    // isBugReport checks the chosen fid against the current forum list; a match
                    // opens the feedback composer instead of the topic composer.
                    if (ForumNode.isBugReport(mForumArray, mSelectedForum.getFid())) {
                        ActionUtil.composeFeedback(ChooseForumActivity.this, mSelectedForum.getFid());
                    } else {
                        ActionUtil.composeTopic(ChooseForumActivity.this, mSelectedForum.getFid());
                    }
                    finish();
                }
                break;
            case R.id.group_pressed:
                // Each breadcrumb returns to its own level and clears that choice and every deeper
                // one, so the remaining path stays consistent.
                depth = SHOW_GROUP;
                mSelectedGroup = null;
                mSelectedBrand = null;
                mSelectedForum = null;
                updateContent();
                break;
            case R.id.brand_pressed:
                depth = SHOW_BRAND;
                mSelectedBrand = null;
                mSelectedForum = null;
                updateContent();
                break;
            case R.id.forum_pressed:
                depth = SHOW_FORUM;
                mSelectedForum = null;
                updateContent();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ForumNode curForum = (ForumNode) parent.getAdapter().getItem(position);
        switch (depth) {
            case SHOW_GROUP:
                // Example: tapping a brand-type group moves depth from 0 to SHOW_BRAND and lists
                // its brands. Any other group jumps from 0 to SHOW_FORUM and lists its children as
                // forums, leaving the brand breadcrumb hidden.
                if (ForumNode.isBrand(curForum)) {
                    depth++;
                    mBrandArray = curForum.getChildren();
                } else {
                    depth += 2;
                    mForumArray = curForum.getChildren();
                }
                mSelectedGroup = curForum;
                break;
            case SHOW_BRAND:
                depth++;
                mSelectedBrand = curForum;
                mForumArray = curForum.getChildren();
                break;
            case SHOW_FORUM:
                // Picking a forum reaches CAN_SUBMIT, which hides the grid and enables submit.
                depth++;
                mSelectedForum = curForum;
                break;
        }
        updateContent();
    }

    /**
     * Passes 0 as the layout because getView inflates forum_item itself, reusing convertView when
     * the grid offers one.
     */
    private class ForumAdapter extends ArrayAdapter<ForumNode> {
        public ForumAdapter(Context context) {
            super(context, 0);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup root = (ViewGroup) ((convertView != null) ? convertView :
                    LayoutInflater.from(getContext()).inflate(R.layout.forum_item, parent, false));
            ForumNode forum = getItem(position);
            TextView textView = (TextView) root.findViewById(R.id.forum_item);
            textView.setText(forum.getName());
            return root;
        }
    }
}
