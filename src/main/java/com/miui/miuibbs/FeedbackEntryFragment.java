/*
 * Shows feedback categories in two grids, hardware and software, filled from the FeedbackEntry
 * constants. onActivityCreated starts a loader whose background task returns a fixed list, and
 * onLoadFinished sorts it by type into the two adapters, adding a MORE cell to the software grid.
 * Tapping a category turns it into a forum id and asks BbsAccountManager for an account. If the
 * user is signed in, feedback is composed at once. Otherwise the id waits in mFeedbackForumId
 * while LoginActivity runs, and onActivityResult uses it once the login returns.
 */
package com.miui.miuibbs;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.miui.miuibbs.activity.FeedbackEntryDetailActivity;
import com.miui.miuibbs.activity.LoginActivity;
import com.miui.miuibbs.provider.Feedback;
import com.miui.miuibbs.provider.ForumNode;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.utility.GridAdapter;
import com.miui.miuibbs.utility.GridEntry;
import com.miui.miuibbs.utility.IntentExtra;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.Arrays;
import java.util.List;

public class FeedbackEntryFragment extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Object> {

    /**
     * Also used as the page name passed to the statistics calls in onResume and onPause.
     */
    public static final String TAG = FeedbackEntryFragment.class.getSimpleName();
    /**
     * Forum id held only between launching LoginActivity and its result; onActivityResult clears
     * it whatever the outcome.
     */
    private String mFeedbackForumId;
    private EntryAdapter mHardwareEntryAdapter;
    private EntryAdapter mSoftwareEntryAdapter;
    private GridView mHardwareEntryGrid;
    private GridView mSoftwareEntryGrid;
    /**
     * Kept so onStart can force a reload without asking the LoaderManager again.
     */
    private Loader<Object> mEntryLoader;
    private final static int FEEDBACK_ENTRY_LOADER = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHardwareEntryAdapter = new EntryAdapter(getActivity());
        // Both grids read the same column count from resources.
        mHardwareEntryAdapter.setNumColumns(getResources().getInteger(R.integer.grid_colum_feedback));

        mSoftwareEntryAdapter = new EntryAdapter(getActivity());
        mSoftwareEntryAdapter.setNumColumns(getResources().getInteger(R.integer.grid_colum_feedback));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_feedback_entry, container, false);

        mHardwareEntryGrid = (GridView) root.findViewById(R.id.hardware_type);
        mSoftwareEntryGrid = (GridView) root.findViewById(R.id.software_type);

        mHardwareEntryGrid.setAdapter(mHardwareEntryAdapter);
        mSoftwareEntryGrid.setAdapter(mSoftwareEntryAdapter);
        mHardwareEntryGrid.setOnItemClickListener(this);
        mSoftwareEntryGrid.setOnItemClickListener(this);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader hands back the existing loader if one with this id already exists.
        // FeedbackEntryLoader does not override onStartLoading, so nothing loads until forceLoad
        // is called.
        mEntryLoader = getLoaderManager().initLoader(FEEDBACK_ENTRY_LOADER, null, this);
        mEntryLoader.forceLoad();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onActivityCreated, so mEntryLoader is already set here. A reload
        // happens only while a grid is empty, for example after a load that delivered null.
        if (mHardwareEntryAdapter.isEmpty() || mSoftwareEntryAdapter.isEmpty()) {
            mEntryLoader.forceLoad();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case IntentExtra.REQUEST_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    if ("english".equals("default channel")) {
                        ActionUtil.composeFeedback(getActivity(), ForumNode.FID_BUG_REPORT, mFeedbackForumId);
                    } else {
                        ActionUtil.composeFeedback(getActivity(), mFeedbackForumId);
                    }
                }
                // Cleared even when login was cancelled, so a later login result cannot reuse a
                // stale id.
                mFeedbackForumId = null;
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with recordPageEnd in onPause, so each visible period is recorded once.
        MiStatInterface.recordPageStart(getActivity(), TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both grids share this listener, so the entry can come from either adapter.
        GridEntry entry = (GridEntry) parent.getItemAtPosition(position);
        if (entry.object == null) {
            return;
        }

        // MORE is a shared constant and is matched by identity, not by its contents.
        if (entry == GridEntry.MORE) {
            // start FeedbackEntryDetailActivity
            startActivity(new Intent(getActivity(), FeedbackEntryDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
        } else {
            FeedbackEntry feedback = (FeedbackEntry) entry.object;
            final String feedbackForumId = feedback.getFeedbackForumId();
            composeFeedback(feedbackForumId);
        }
    }

    /**
     * Composes feedback only when the account state is "login". Any other state saves forumId for
     * onActivityResult and opens LoginActivity with REQUEST_LOGIN.
     */
    private void composeFeedback(final String forumId) {
        BbsAccountManager.getInstance(getActivity()).ensureAccount(getActivity(), new BbsAccountManager.SimpleAccountCallback(getActivity()) {
            @Override
            public void onAccountState(String state) {
                // The callback can arrive after the fragment has been detached, when getActivity
                // would return null.
                if (!isAdded()) return;

                if (state.equals("login")) {
                    if ("english".equals("default channel")) {
                        ActionUtil.composeFeedback(getActivity(), ForumNode.FID_BUG_REPORT, forumId);
                    } else {
                        ActionUtil.composeFeedback(getActivity(), forumId);
                    }
                } else {
                    mFeedbackForumId = forumId;
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), IntentExtra.REQUEST_LOGIN);
                }
            }
        });
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // An unknown id yields a null loader; only FEEDBACK_ENTRY_LOADER is created here.
        Loader<Object> loader = null;
        switch (id) {
            case FEEDBACK_ENTRY_LOADER:
                loader = new FeedbackEntryLoader(getActivity());
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
            case FEEDBACK_ENTRY_LOADER:
                // Null data leaves both grids as they were, and onStart retries while either one
                // is empty.
                if (data != null) {
                    List<GridEntry> entries = (List<GridEntry>) data;
                    // Both adapters are cleared first, so repeated loads from onStart do not
                    // duplicate cells.
                    mSoftwareEntryAdapter.clear();
                    mHardwareEntryAdapter.clear();
                    for (GridEntry entry : entries) {
                        FeedbackEntry feedback = (FeedbackEntry) entry.object;
                        // Type 8 marks the per-app entries. With the current list, 11 go to
                        // software and 3 (reboot, power, camera) go to hardware.
                        if (feedback.type == 8) {
                            mSoftwareEntryAdapter.add(entry);
                        } else {
                            mHardwareEntryAdapter.add(entry);
                        }
                    }
                    // MORE is added after the app entries, so it is the last software cell and
                    // never appears in the hardware grid.
                    mSoftwareEntryAdapter.add(GridEntry.MORE);
                    // fillGrid is called only after all entries, including MORE, have been added.
                    mHardwareEntryAdapter.fillGrid();
                    mSoftwareEntryAdapter.fillGrid();
                }
                break;
        }
    }

    /**
     * Left empty, so the adapters keep their entries when the loader is reset.
     */
    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    /**
     * Returns the same fixed list every time, and its order sets the cell order within each grid.
     */
    private static class FeedbackEntryLoader extends AsyncTaskLoader<Object> {

        public FeedbackEntryLoader(Context context) {
            super(context);
        }

        @Override
        public Object loadInBackground() {
            GridEntry[] entries = {
                    new GridEntry(FeedbackEntry.REBOOT),
                    new GridEntry(FeedbackEntry.POWER),
                    new GridEntry(FeedbackEntry.CAMERA),
                    new GridEntry(FeedbackEntry.BROWSER),
                    new GridEntry(FeedbackEntry.MESSAGING),
                    new GridEntry(FeedbackEntry.CONTACTS),
                    new GridEntry(FeedbackEntry.THEMES),
                    new GridEntry(FeedbackEntry.SECURITY),
                    new GridEntry(FeedbackEntry.MUSIC),
                    new GridEntry(FeedbackEntry.SETTINGS),
                    new GridEntry(FeedbackEntry.VIDEO),
                    new GridEntry(FeedbackEntry.PHONE),
                    new GridEntry(FeedbackEntry.Market),
                    new GridEntry(FeedbackEntry.Updater)
            };
            // Arrays.asList gives a fixed-size view of the array; onLoadFinished only reads it.
            return Arrays.asList(entries);
        }
    }

    private static class EntryAdapter extends GridAdapter {

        public EntryAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as is; a new one is inflated only when convertView is
            // null.
            ViewGroup root = (convertView != null) ? (ViewGroup) convertView :
                    (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.feedback_entry_item, parent, false);
            // Title and icon are set here only when handleEntry returns false for this position.
            if (!handleEntry(root, position)) {
                GridEntry gridEntry = getItem(position);
                int titleRes, iconRes;
                // MORE carries no FeedbackEntry, so its title and icon come from dedicated
                // resources.
                if (gridEntry == GridEntry.MORE) {
                    titleRes = R.string.title_more;
                    iconRes = R.drawable.ic_feedback_more;
                } else {
                    FeedbackEntry feedback = (FeedbackEntry) gridEntry.object;
                    titleRes = feedback.titleRes;
                    iconRes = feedback.iconRes;
                }
                UiUtil.findTextViewById(root, android.R.id.title).setText(titleRes);
                UiUtil.findImageViewById(root, android.R.id.icon).setImageResource(iconRes);
            }
            return root;
        }
    }

    /**
     * Each category carries a title, an icon, a type code and, for type 8, an app package name.
     * The type decides both which grid shows the entry and how its forum id is found.
     */
    public enum FeedbackEntry {
        REBOOT(R.string.title_feedback_reboot, R.drawable.ic_feedback_reboot, 0, null),
        POWER(R.string.title_feedback_power, R.drawable.ic_feedback_power, 1, null),
        CAMERA(R.string.title_feedback_camera, R.drawable.ic_feedback_camera, 5, null),
        BROWSER(R.string.title_feedback_browser, R.drawable.ic_feedback_browser, 8, "com.android.browser"),
        MESSAGING(R.string.title_feedback_messaging, R.drawable.ic_feedback_messaging, 8, "com.android.mms"),
        CONTACTS(R.string.title_feedback_contacts, R.drawable.ic_feedback_contacts, 8, "com.android.contacts"),
        THEMES(R.string.title_feedback_themes, R.drawable.ic_feedback_themes, 8, "com.android.thememanager"),
        SECURITY(R.string.title_feedback_security, R.drawable.ic_feedback_security, 8, "com.miui.securitycenter"),
        MUSIC(R.string.title_feedback_music, R.drawable.ic_feedback_music, 8, "com.miui.player"),
        SETTINGS(R.string.title_feedback_settings, R.drawable.ic_feedback_settings, 8, "com.android.settings"),
        VIDEO(R.string.title_feedback_video, R.drawable.ic_feedback_video, 8, "com.miui.video"),
        PHONE(R.string.title_feedback_phone, R.drawable.ic_feedback_phone, 8, "com.android.phone"),
        Market(R.string.title_feedback_market, R.drawable.ic_feedback_market, 8, "com.xiaomi.market"),
        Updater(R.string.title_feedback_updater, R.drawable.ic_feedback_updater, 8, "com.android.updater");

        public final int titleRes;
        public final int iconRes;
        /**
         * Types 0, 1 and 5 map to fixed forum ids; type 8 maps through the package name.
         */
        public final int type;
        /**
         * Null for the three non-app entries, which never reach the package lookup.
         */
        public final String packageName;

        private FeedbackEntry(int titleRes, int iconRes, int type, String packageName) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.type = type;
            this.packageName = packageName;
        }

        /**
         * Picks a fixed Feedback constant by type, or looks up the id by package for type 8; any
         * other type returns null.
         */
        public String getFeedbackForumId() {
            switch (type) {
                case 0:
                    return Feedback.FID_FEEDBACK_REBOOT;
                case 8:
                    return Feedback.getIdForPackage(packageName);
                case 1:
                    return Feedback.FID_FEEDBACK_POWER_CONSUMING;
                case 5:
                    return Feedback.FID_FEEDBACK_CAMERA;
            }
            return null;
        }
    }

}
