/*
 * Shows feedback categories in two grids and starts writing feedback for the tapped category,
 * signing the user in first when needed. createView binds each grid to an EntryAdapter and runs a
 * loader whose result is a fixed list of FeedbackEntry cells. onLoadFinished sends TYPE_SYSTEM_APP
 * entries to the software grid and the rest to the hardware grid, then appends a "more" cell to
 * the software grid. A tap maps the entry to a forum id and passes it to composeFeedback, which
 * composes at once or logs in with a callback. If the callback finds no account for the forum, the
 * id waits in mFeedbackForumId until onActivityResult for request code 21 uses and clears it.
 */
package com.miui.miuibbs.business.feedback.list;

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

import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.AccountSettingActivity;
import com.miui.miuibbs.base.activity.BBSBaseActivity;
import com.miui.miuibbs.business.feedback.more.FeedbackMoreActivity;
import com.miui.miuibbs.provider.Feedback;
import com.miui.miuibbs.provider.ForumNode;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.BBSMiStatInterface;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.utility.ConfirmAccountTask;
import com.miui.miuibbs.utility.GridAdapter;
import com.miui.miuibbs.utility.GridEntry;

import java.util.Arrays;
import java.util.List;

public class FeedbackEntryListActivity extends BBSBaseActivity
        implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Object> {

    public static final String TAG = FeedbackEntryListActivity.class.getSimpleName();

    /**
     * Constant <code>FEEDBACK_ENTRY_LOADER=0</code>
     */
    private static final int FEEDBACK_ENTRY_LOADER = 0;

    private GridView mHardwareEntryGrid;
    private GridView mSoftwareEntryGrid;

    private EntryAdapter mHardwareEntryAdapter;
    private EntryAdapter mSoftwareEntryAdapter;

    /**
     * Kept so onStart can force another load of the same loader.
     */
    private Loader<Object> mEntryLoader;

    /**
     * Forum id waiting for the account setting screen to return. It is set only by
     * onNoAccountForForum and reset to null once request 21 comes back, whatever the result code.
     */
    private String mFeedbackForumId;

    @Override
    protected View createView(ViewGroup container, Bundle bundle) {
        final View root = LayoutInflater.from(this).inflate(R.layout.fragment_feedback_entry,
                container, false);
        mHardwareEntryGrid = (GridView) root.findViewById(R.id.hardware_type);
        mSoftwareEntryGrid = (GridView) root.findViewById(R.id.software_type);

        mHardwareEntryAdapter = new EntryAdapter(this);
        mHardwareEntryAdapter.setNumColumns(getResources().getInteger(
                R.integer.grid_colum_feedback));
        mSoftwareEntryAdapter = new EntryAdapter(this);
        mSoftwareEntryAdapter.setNumColumns(getResources().getInteger(
                R.integer.grid_colum_feedback));

        mHardwareEntryGrid.setAdapter(mHardwareEntryAdapter);
        mSoftwareEntryGrid.setAdapter(mSoftwareEntryAdapter);

        mHardwareEntryGrid.setOnItemClickListener(this);
        mSoftwareEntryGrid.setOnItemClickListener(this);

        // initLoader hands back the existing loader for this id or builds one through
        // onCreateLoader. FeedbackEntryLoader does not override onStartLoading, so nothing runs
        // until forceLoad is called.
        mEntryLoader = getLoaderManager().initLoader(FEEDBACK_ENTRY_LOADER, null, this);
        mEntryLoader.forceLoad();

        return root;
    }

    @Override
    protected void onClickEmptyLayout() {

    }

    @Override
    protected void initCustomActionBar() {
        customActionBar.showLeftBlackIcon();
        customActionBar.setLeftTitle(R.string.feedback_fragment_title);
    }

    /** {@inheritDoc} */
    @Override
    public void onStart() {
        super.onStart();

        // After a finished load the software grid always holds at least the MORE cell, so an empty
        // adapter means onLoadFinished has not filled it yet, and the load is run again.
        if (mHardwareEntryAdapter.isEmpty() || mSoftwareEntryAdapter.isEmpty()) {
            mEntryLoader.forceLoad();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 21 is the one passed to startActivityForResult in onNoAccountForForum. On
        // RESULT_OK feedback is composed with the saved forum id; any other result just drops the
        // id.
        switch (requestCode) {
            // result of the account setting screen
            case 21:
                if (resultCode == RESULT_OK) {
                    if ("english".equals("mi_market")) {
                        ActionUtil.composeFeedback(this, ForumNode.FID_BUG_REPORT, mFeedbackForumId);
                    }else
                        ActionUtil.composeFeedback(this, mFeedbackForumId);
                }
                // Clearing the id keeps a later result from composing for a forum picked earlier.
                mFeedbackForumId = null;
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void bbsResume() {
        super.bbsResume();
        BBSMiStatInterface.recordPageStart(this, TAG);
    }

    @Override
    public void bbsPause() {
        super.bbsPause();
        BBSMiStatInterface.recordPageEnd();
    }

    /** {@inheritDoc} */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Both grids use EntryAdapter, so every item is a GridEntry.
        final GridEntry gridEntry = (GridEntry) parent.getItemAtPosition(position);

        // Cells whose GridEntry carries no object do nothing. MORE is recognised by identity, and
        // every other cell is cast to FeedbackEntry.
        if (gridEntry.object != null) {
            if (gridEntry == GridEntry.MORE) {
                // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET drops the opened screen from the task when
                // the task is reset, for example when it is relaunched from the launcher.
                startActivity(new Intent(this, FeedbackMoreActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
            } else {
                FeedbackEntry feedbackEntry = (FeedbackEntry) gridEntry.object;
                composeFeedback(feedbackEntry.getFeedbackForumId());
            }
        }
    }

    /**
     * There are three paths. A logged-in user composes at once. Otherwise the system account is
     * used if it can be, else a local login, and both login paths get the same callback bound to
     * forumId so composing resumes after sign-in.
     */
    private void composeFeedback(final String forumId) {
        if (BbsAccountManager.getInstance().isLogin()) {
            if ("english".equals("mi_market")) {
                ActionUtil.composeFeedback(this, ForumNode.FID_BUG_REPORT, forumId);
            }else
                ActionUtil.composeFeedback(this, forumId);
        } else if (BbsAccountManager.getInstance().canLoginSystemAccount()) {
            BbsAccountManager.getInstance().loginSystemAccount(this, getSimpleMyInfoCallback(forumId));
        } else {
            BbsAccountManager.getInstance().loginLocalAccount(this, getSimpleMyInfoCallback(forumId));
        }
    }

    /**
     * onResponseSuccess composes right away. onNoAccountForForum stores forumId and opens
     * AccountSettingActivity with request code 21, and onActivityResult finishes the flow with the
     * stored id.
     */
    private ConfirmAccountTask.SimpleMyInfoCallback getSimpleMyInfoCallback(final String forumId) {
        return new ConfirmAccountTask.SimpleMyInfoCallback(FeedbackEntryListActivity.this) {

            @Override
            public void onResponseSuccess() {
                if ("english".equals("mi_market")) {
                    ActionUtil.composeFeedback(FeedbackEntryListActivity.this, ForumNode.FID_BUG_REPORT, forumId);
                }else
                    ActionUtil.composeFeedback(FeedbackEntryListActivity.this, forumId);
            }

            @Override
            public void onNoAccountForForum() {
                mFeedbackForumId = forumId;
                FeedbackEntryListActivity.this.startActivityForResult(new Intent(FeedbackEntryListActivity.this,
                        AccountSettingActivity.class), 21);
            }
        };
    }

    /** {@inheritDoc} */
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Unknown loader ids get a null loader.
        Loader<Object> loader = null;
        switch (id) {
            case FEEDBACK_ENTRY_LOADER:
                loader = new FeedbackEntryLoader(this);
                break;
            default:
                break;
        }
        return loader;
    }

    /** {@inheritDoc} */
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
            case FEEDBACK_ENTRY_LOADER: {

                // A null result leaves both grids as they were.
                if (data != null) {
                    List<GridEntry> entries = (List<GridEntry>) data;
                    // Both adapters are cleared before refilling, so the extra forceLoad from
                    // onStart does not duplicate cells.
                    mSoftwareEntryAdapter.clear();
                    mHardwareEntryAdapter.clear();

                    for (GridEntry entry : entries) {
                        // With the fixed list, REBOOT, POWER and CAMERA (types 0, 1 and 5) go to
                        // the hardware grid. The eleven TYPE_SYSTEM_APP entries plus MORE give the
                        // software grid twelve cells. MORE is added after the loop, so it never
                        // reaches this cast.
                        if (((FeedbackEntry) entry.object).type == FeedbackEntry.TYPE_SYSTEM_APP) {
                            mSoftwareEntryAdapter.add(entry);
                        } else {
                            mHardwareEntryAdapter.add(entry);
                        }
                    }
                    mSoftwareEntryAdapter.add(GridEntry.MORE);
                    // fillGrid runs only after all entries, including MORE, have been added.
                    mHardwareEntryAdapter.fillGrid();
                    mSoftwareEntryAdapter.fillGrid();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    /** {@inheritDoc} */
    @Override
    public String getTag() {
        return TAG;
    }

    private static class FeedbackEntryLoader extends
            AsyncTaskLoader<Object> {

        public FeedbackEntryLoader(Context context) {
            super(context);
        }

        /** {@inheritDoc} */
        @Override
        public Object loadInBackground() {
            // The array order is the display order inside each grid after onLoadFinished splits
            // it.
            GridEntry[] entries = new GridEntry[] {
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
                    new GridEntry(FeedbackEntry.Updater),
            };

            // Arrays.asList gives a fixed-size list backed by the array. onLoadFinished only
            // iterates it.
            return Arrays.asList(entries);
        }
    }

    private static class EntryAdapter extends GridAdapter {

        public EntryAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewGroup root;
            // A recycled view is reused as is and fully rebound below, since it may still show
            // another cell's title and icon.
            if (convertView != null) {
                root = (ViewGroup) convertView;
            } else {
                root = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                        R.layout.feedback_entry_item, parent, false);
            }

            // Title and icon are bound here only when GridAdapter.handleEntry returns false for
            // this position.
            if (!handleEntry(root, position)) {
                int titleRes, iconRes;
                GridEntry gridEntry = getItem(position);
                // MORE wraps no FeedbackEntry, so its title and icon are fixed resources.
                if (gridEntry == GridEntry.MORE) {
                    titleRes = R.string.title_more;
                    iconRes = R.drawable.ic_feedback_more;
                } else {
                    FeedbackEntry feedbackEntry = (FeedbackEntry) gridEntry.object;
                    titleRes = feedbackEntry.titleRes;
                    iconRes = feedbackEntry.iconRes;
                }
                UiUtil.findTextViewById(root, android.R.id.title).setText(titleRes);
                UiUtil.findImageViewById(root, android.R.id.icon).setImageResource(iconRes);
            }

            return root;
        }
    }

    /**
     * <p>FeedbackEntry class.</p>
     *
     */
    public static enum FeedbackEntry {
        /**
         * Constant <code>REBOOT</code>
         */
        REBOOT(R.string.title_feedback_reboot, R.drawable.ic_feedback_reboot, FeedbackEntry.TYPE_SYSTEM_REBOOT, null),
        /**
         * Constant <code>POWER</code>
         */
        POWER(R.string.title_feedback_power, R.drawable.ic_feedback_power, FeedbackEntry.TYPE_SYSTEM_POWER, null),
        /**
         * Constant <code>CAMERA</code>
         */
        CAMERA(R.string.title_feedback_camera, R.drawable.ic_feedback_camera, FeedbackEntry.TYPE_SYSTEM_CAMERA, null),
        /**
         * Constant <code>BROWSER</code>
         */
        BROWSER(R.string.title_feedback_browser, R.drawable.ic_feedback_browser,
                FeedbackEntry.TYPE_SYSTEM_APP, "com.android.browser"),
        /**
         * Constant <code>MESSAGING</code>
         */
        MESSAGING(R.string.title_feedback_messaging, R.drawable.ic_feedback_messaging,
                FeedbackEntry.TYPE_SYSTEM_APP, "com.android.mms"),
        /**
         * Constant <code>CONTACTS</code>
         */
        CONTACTS(R.string.title_feedback_contacts, R.drawable.ic_feedback_contacts,
                FeedbackEntry.TYPE_SYSTEM_APP, "com.android.contacts"),
        /**
         * Constant <code>THEMES</code>
         */
        THEMES(R.string.title_feedback_themes, R.drawable.ic_feedback_themes, FeedbackEntry.TYPE_SYSTEM_APP,
                "com.android.thememanager"),
        /**
         * Constant <code>SECURITY</code>
         */
        SECURITY(R.string.title_feedback_security, R.drawable.ic_feedback_security, FeedbackEntry.TYPE_SYSTEM_APP,
                "com.miui.securitycenter"),
        /**
         * Constant <code>MUSIC</code>
         */
        MUSIC(R.string.title_feedback_music, R.drawable.ic_feedback_music, FeedbackEntry.TYPE_SYSTEM_APP,
                "com.miui.player"),
        /**
         * Constant <code>SETTINGS</code>
         */
        SETTINGS(R.string.title_feedback_settings, R.drawable.ic_feedback_settings,
                FeedbackEntry.TYPE_SYSTEM_APP, "com.android.settings"),
        /**
         * Constant <code>VIDEO</code>
         */
        VIDEO(R.string.title_feedback_video, R.drawable.ic_feedback_video, FeedbackEntry.TYPE_SYSTEM_APP,
                "com.miui.video"),
        /**
         * Constant <code>PHONE</code>
         */
        PHONE(R.string.title_feedback_phone, R.drawable.ic_feedback_phone, FeedbackEntry.TYPE_SYSTEM_APP,
                "com.android.phone"),
        /**
         * Constant <code>Market</code>
         */
        Market(R.string.title_feedback_market, R.drawable.ic_feedback_market, FeedbackEntry.TYPE_SYSTEM_APP,
                "com.xiaomi.market"),
        /**
         * Constant <code>Updater</code>
         */
        Updater(R.string.title_feedback_updater, R.drawable.ic_feedback_updater, FeedbackEntry.TYPE_SYSTEM_APP,
                "com.android.updater");

        /**
         * Constant <code>TYPE_SYSTEM_REBOOT=0</code>
         */
        public static final int TYPE_SYSTEM_REBOOT = 0;
        /**
         * Constant <code>TYPE_SYSTEM_POWER=1</code>
         */
        // power consuming
        public static final int TYPE_SYSTEM_POWER = 1;
        /**
         * Constant <code>TYPE_SYSTEM_CAMERA=5</code>
         */
        // camera
        public static final int TYPE_SYSTEM_CAMERA = 5;
        /**
         * Constant <code>TYPE_SYSTEM_APP=8</code>
         */
        // application
        public static final int TYPE_SYSTEM_APP = 8;

        public final int titleRes;

        public final int iconRes;

        /**
         * Null for REBOOT, POWER and CAMERA. It is read only when type is TYPE_SYSTEM_APP.
         */
        public final String packageName;

        public final int type;

        /**
         * The constructor takes type before packageName, unlike the field order, so the enum
         * constants list the type third.
         */
        private FeedbackEntry(int titleRes, int iconRes, int type, String packageName) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.type = type;
            this.packageName = packageName;
        }

        /**
         * <p>getFeedbackForumId.</p>
         *
         * @return a {@link java.lang.String} object.
         */
        public String getFeedbackForumId() {
            // App entries look up their forum by package, and the other three types map to fixed
            // Feedback ids. Any other type returns null. For example, BROWSER yields
            // Feedback.getIdForPackage("com.android.browser") and CAMERA yields
            // FID_FEEDBACK_CAMERA.
            switch (type) {
                case FeedbackEntry.TYPE_SYSTEM_APP:
                    return Feedback.getIdForPackage(packageName);
                case FeedbackEntry.TYPE_SYSTEM_CAMERA:
                    return Feedback.FID_FEEDBACK_CAMERA;
                case FeedbackEntry.TYPE_SYSTEM_POWER:
                    return Feedback.FID_FEEDBACK_POWER_CONSUMING;
                case FeedbackEntry.TYPE_SYSTEM_REBOOT:
                    return Feedback.FID_FEEDBACK_REBOOT;
            }
            return null;
        }
    }
}
