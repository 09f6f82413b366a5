/*
 * Composes and submits a feedback report made of a subject, a description, up to four screenshot
 * attachments, a row of spinner choices and an optional log upload. Two loaders fetch the option
 * lists and the forum tree. Their results fill the per-row adapters and record a preferred index
 * for each row in initSelections. initSelections() applies those indices to the spinners once the
 * lazily inflated selection panel exists. Sending checks the network and log-building state, shows
 * a privacy dialog, validates the fields, builds a FeedbackDraft with JSON options and hands it to
 * SyncService before finishing.
 */
package com.miui.miuibbs.business.feedback.detail;

import android.Manifest;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;

import com.miui.bbs.view.FeedbackOptionsAdapter;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;
import com.miui.miuibbs.SyncService;
import com.miui.miuibbs.base.activity.BBSBaseActivity;
import com.miui.miuibbs.provider.FeedbackDraft;
import com.miui.miuibbs.provider.ForumNode;
import com.miui.miuibbs.provider.option.FeedbackOption;
import com.miui.miuibbs.provider.option.FeedbackSelectOption;
import com.miui.miuibbs.provider.option.PhoneModelOption;
import com.miui.miuibbs.provider.option.StageOption;
import com.miui.miuibbs.provider.option.VersionOption;
import com.miui.miuibbs.provider.utility.FeedbackOptionLoader;
import com.miui.miuibbs.provider.utility.FileCacheLoader;
import com.miui.miuibbs.provider.utility.ForumNodeLoader;
import com.miui.miuibbs.provider.utility.VolleyRequestPathManager;
import com.miui.miuibbs.receiver.BbsReceiver;
import com.miui.miuibbs.ui.utility.ImageItem;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.BBSMiStatInterface;
import com.miui.miuibbs.util.Build;
import com.miui.miuibbs.util.NetWorkStatusManager;
import com.miui.miuibbs.util.PermissionUtil;
import com.miui.miuibbs.util.PrivacyAgreementUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.utility.DeviceManager;
import com.miui.miuibbs.utility.IntentExtra;
import com.miui.miuibbs.utility.ListEntry;
import com.miui.miuibbs.utility.Util;
import com.miui.miuibbs.widget.FeedbackAttachmentContainer;
import com.miui.miuibbs.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackDetailActivity extends BBSBaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Object> {
    /**
     * Used both as the page name for statistics and as the base of the Volley request tag.
     */
    public static final String TAG = FeedbackDetailActivity.class.getSimpleName();
    public static final String FORUM_SELECTION_INIT = "forum_selection_init";
    public static final String OPTION_SELECTION_INIT = "option_selection_init";

    /**
     * The two ids travel as the "fid" and "typeid" extras, which bbsCreate reads back under the
     * same keys; either may be null.
     */
    public static void startActivity(Context activity, String forumId, String typeId) {
        Intent tIntent = new Intent(activity, FeedbackDetailActivity.class);
        tIntent.putExtra("fid", forumId);
        tIntent.putExtra("typeid", typeId);
        activity.startActivity(tIntent);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Tags the option loader's network requests so that onDestroy can cancel every request
     * carrying this tag.
     */
    private final String mRequestTag = VolleyRequestPathManager.getInstance().generateRequestPath(TAG);

    /**
     * These two flags are saved and restored across recreation; once one is true, its defaults are
     * not applied to the spinners again.
     */
    private boolean mForumSelectionInit;
    private boolean mOptionsInit;
    /**
     * Recomputed in bbsCreate with the same test; it decides whether the log checkbox is shown and
     * whether a bug report is requested.
     */
    private boolean mLogAvailable = Build.VERSION.MIUI_INT >= 5;
    /**
     * Both arrays are indexed by Selections ordinal, so their sizes track the enum; a spinner slot
     * stays null until the panel is inflated.
     */
    private FeedbackOptionsAdapter[] mSpinnerAdapters = new FeedbackOptionsAdapter[Selections.values().length];
    private Spinner[] mSpinners = new Spinner[Selections.values().length];
    /**
     * One preferred spinner index per Selections constant (seven), filled by the loaders; -1 means
     * no preset is known yet.
     */
    private int[] initSelections = new int[]{-1, -1, -1, -1, -1, -1, -1};
    private View mFeedbackSelectionLabel;
    private ViewStub mFeedbackSelectionStub;
    private View mFeedbackSelection;
    private CheckBox mAgreeUploadLog;
    private String mRom;
    private String mRam;
    private String mInitForumId;
    private String mInitTypeId;
    private EditText mSubject;
    private EditText mDescription;
    private ImageButton mAttachScreenshot;
    private FeedbackAttachmentContainer mScreenshotContainer;
    private static final int FEEDBACK_OPTION_LOADER = 0;
    private static final int FORUM_LOADER_ID = 1;
    /**
     * Holds the last option map from the option loader; the adapters are filled from it in
     * onLoadFinished.
     */
    private Map<Integer, FeedbackOption> mOptionMap;

    @Override
    protected View createView(ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views here; listeners that depend on the intent and permissions are
        // attached in bbsCreate.
        View root = LayoutInflater.from(this).inflate(R.layout.fragment_compose_feedback, container, false);
        mSubject = (EditText) root.findViewById(R.id.subject);
        mDescription = (EditText) root.findViewById(R.id.description);
        mFeedbackSelectionLabel = root.findViewById(R.id.other_feedback_selection_label);
        mFeedbackSelectionLabel.setOnClickListener(this);
        mFeedbackSelectionStub = (ViewStub) root.findViewById(R.id.other_selection_option);
        mScreenshotContainer = (FeedbackAttachmentContainer) root.findViewById(R.id.screenshot_container);
        mAttachScreenshot = (ImageButton) mScreenshotContainer.findViewById(R.id.attach_screenshot);
        mAgreeUploadLog = (CheckBox) root.findViewById(android.R.id.checkbox);
        return root;
    }

    /**
     * One constant per selection row: the label string used in validation messages, the row's view
     * id, the JSON key its choice is stored under, and whether the row is shown. Memory has key -1
     * and is display-only; Forum's choice goes into the draft rather than the JSON.
     */
    public enum Selections {
        Forum(R.string.feedback_forum_label, R.id.forum, 0),
        Stage(R.string.feedback_stage_label, R.id.stage, FeedbackOption.STAGE),
        Probability(R.string.feedback_probability_label, R.id.probability, FeedbackOption.PROBABILITY),
        Module(R.string.feedback_phone_model_label, R.id.phone_model, 69),
        Memory(R.string.feedback_phone_model_memory, R.id.phone_memory, -1),
        Version(R.string.feedback_version_label, R.id.version, 70),
        /**
         * The two literals differ, so Region is built with enabled false and its row is hidden and
         * skipped by validation and JSON output.
         */
        Region(R.string.feedback_region_label, R.id.region, FeedbackOption.REGION, "mi_market".equals("english"));

        public final int name;
        public final int id;
        public final boolean enabled;
        public final int key;

        Selections(int name, int id, int key) {
            this(name, id, key, true);
        }

        Selections(int name, int id, boolean enabled) {
            this(name, id, 0, enabled);
        }

        Selections(int name, int id, int key, boolean enabled) {
            this.name = name;
            this.id = id;
            this.enabled = enabled;
            this.key = key;
        }

        /**
         * Every row except Forum feeds the options JSON; Forum selects the target forum instead.
         */
        public boolean isOption() {
            return !equals(Forum);
        }
    }

    @Override
    protected void bbsCreate(Bundle savedInstanceState) {
        // Restoring the flags keeps a rotation from resetting spinner choices the user already
        // made.
        if (savedInstanceState != null) {
            mForumSelectionInit = savedInstanceState.getBoolean(FORUM_SELECTION_INIT, false);
            mOptionsInit = savedInstanceState.getBoolean(OPTION_SELECTION_INIT, false);
        }
        Intent tIntent = getIntent();
        if (tIntent != null) {
            mInitForumId = tIntent.getStringExtra("fid");
            mInitTypeId = tIntent.getStringExtra("typeid");
        }
        // A null RAM or ROM value hides the Memory row when the panel inflates.
        mRam = DeviceManager.getInstance().getRAMSize();
        mRom = DeviceManager.getInstance().getROMSize();
        mAttachScreenshot.setOnClickListener(this);
        mLogAvailable = Build.VERSION.MIUI_INT >= 5;
        mAgreeUploadLog.setVisibility(mLogAvailable ? View.VISIBLE : View.GONE);
        boolean hasPermission = PermissionUtil.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The checkbox starts ticked only when storage permission is already held.
        mAgreeUploadLog.setChecked(hasPermission);
        mAgreeUploadLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Ticking requests the permission with request code 3, which
                // onRequestPermissionsResult handles; unticking does nothing.
                if (isChecked) {
                    PermissionUtil.checkAndRequestPermission(FeedbackDetailActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, 3);
                }
            }
        });
        // Adapters exist before the spinners, so loaders can fill them even while the selection
        // panel is still collapsed.
        for (int i = 0; i < mSpinnerAdapters.length; ++i) {
            mSpinnerAdapters[i] = new FeedbackOptionsAdapter(this, R.layout.bbs_spinner_list_item);
        }
        // Both loaders report to onLoadFinished, distinguished by id; they may finish in either
        // order, so each path copes with the other's data being absent.
        getLoaderManager().initLoader(FEEDBACK_OPTION_LOADER, null, this);
        getLoaderManager().initLoader(FORUM_LOADER_ID, null, this);
    }

    @Override
    protected void onClickEmptyLayout() {

    }

    @Override
    protected void initCustomActionBar() {
        customActionBar.setLeftTitle(R.string.title_new_feedback);
        customActionBar.setRightTitle(R.string.vote_submit);
        customActionBar.setRightTitleBackground(R.drawable.bg_action_bar_right_button);
        // The action bar's right button is the only route to sending.
        customActionBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBtnSend();
            }
        });
        customActionBar.setRightTitleColor(R.color.white);
        customActionBar.setRightTitleSize(R.dimen.fontSizePx36);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches the request code used by the checkbox listener; a denial only shows a toast
            // naming the storage permission.
            case 3: {
                // A grant keeps the log checkbox ticked until the user sends.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mAgreeUploadLog.setChecked(true);
                } else {
                    String permission = getString(R.string.permission_display_storage);
                    UiUtil.showToast(getString(R.string.permission_denied, permission));
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the two init flags are saved; spinner contents are rebuilt by the loaders.
        outState.putBoolean(FORUM_SELECTION_INIT, mForumSelectionInit);
        outState.putBoolean(OPTION_SELECTION_INIT, mOptionsInit);
    }

    @Override
    public void bbsResume() {
        super.bbsResume();
        // Page start here and page end in bbsPause are paired for statistics.
        BBSMiStatInterface.recordPageStart(this, TAG);
    }

    @Override
    public void bbsPause() {
        super.bbsPause();
        BBSMiStatInterface.recordPageEnd();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.other_feedback_selection_label: {
                // Tapping the label expands the selection panel.
                inflateFeedbackSelection();
                break;
            }
            case R.id.attach_screenshot: {
                // At most four attachments: with one already attached, the picker is allowed 4 - 1
                // = 3 more images.
                int selectCount = 4 - mScreenshotContainer.getAttachmentUris().size();
                ActionUtil.pickImage(this, selectCount);
                break;
            }
        }
    }

    private void clickBtnSend() {
        // The checks run in order, network first and then log building, and the first failure
        // shows a toast and stops.
        if (NetWorkStatusManager.getInstance().isNotNetworkConnected()) {
            UiUtil.showToast(R.string.net_work_error);
            return;
        }
        // A static flag on the receiver; sending is blocked while it is set.
        if (BbsReceiver.mIsBuildingLog) {
            UiUtil.showToast(R.string.is_sending_log);
            return;
        }
        // postFeedback runs only from this dialog callback, so dismissing the dialog sends
        // nothing.
        PrivacyAgreementUtil.showFeedBackDialog(getContext(), new PrivacyAgreementUtil.OnSendFeedbackListener() {
            @Override
            public void onSendFeedback() {
                postFeedback();
            }
        });
    }

    private void postFeedback() {

        // Nothing is sent, and the screen stays open, unless every required field passes
        // validation.
        if (ensureFeedbackField()) {

            String subject = mSubject.getText().toString().trim();
            JSONObject options = formatFeedbackOption();
            ArrayList<Uri> attachmentUris = mScreenshotContainer.getAttachmentUris();
            // Stays "-1" only when the forum spinner is not read.
            String selectedForum = "-1";
            FeedbackDraft feedbackDraft;

            // The literals differ, so this is true and the forum comes from the spinner's chosen
            // row; the entry's object is a ForumNode because the forum loader filled that adapter.
            if (!"mi_market".equals("english") || mInitTypeId != null) {
                int index = Selections.Forum.ordinal();
                int spinnerSelection = UiUtil.getSpinnerSelection(mSpinners[index], initSelections[index]);
                ForumNode forum = (ForumNode) ((ListEntry) mSpinnerAdapters[index].getItem(spinnerSelection)).object;
                selectedForum = forum.getFid();
            }

            // Same comparison, so the first constructor is used; the else branch would also pass
            // the bug-report forum id.
            if (!"mi_market".equals("english")) {
                feedbackDraft = new FeedbackDraft(selectedForum, subject, options.toString(),
                        attachmentUris.toArray(new Uri[attachmentUris.size()]));

            } else {
                feedbackDraft = new FeedbackDraft(ForumNode.FID_BUG_REPORT, selectedForum,
                        subject, options.toString(),
                        attachmentUris.toArray(new Uri[attachmentUris.size()]));
            }

            // need_bugreport is true only when logs are available on this system version and the
            // checkbox is ticked.
            startService(new Intent(this, SyncService.class).setAction("post_feedback")
                    .putExtra("feedback_draft", feedbackDraft.toJson())
                    .putExtra("need_bugreport", mLogAvailable && mAgreeUploadLog.isChecked()));
            // The activity closes right after handing the draft to the service; delivery continues
            // there.
            finish();
        }
    }

    /**
     * The stub inflates once; later calls skip straight to applying presets.
     */
    private void inflateFeedbackSelection() {
        if (mFeedbackSelection == null) {
            mFeedbackSelectionLabel.setVisibility(View.GONE);
            mFeedbackSelection = mFeedbackSelectionStub.inflate();
            for (Selections item : Selections.values()) {
                // Every row except Memory gets its adapter, a title and red placeholder text, and
                // is shown only if its enabled flag is set.
                if (item.id != R.id.phone_memory) {
                    int index = item.ordinal();
                    View selectionItem = mFeedbackSelection.findViewById(item.id);
                    mSpinners[index] = (Spinner) selectionItem.findViewById(R.id.spinner);
                    mSpinners[index].setTitleText(R.string.select_category);
                    mSpinners[index].setAdapter(mSpinnerAdapters[index]);
                    mSpinners[index].setDefaultSelectedText(Util.getColorString(getResources().getString(R.string.select_category),
                            getResources().getColor(android.R.color.holo_red_light)));
                    selectionItem.setVisibility(item.enabled ? View.VISIBLE : View.GONE);
                } else {
                    int index = item.ordinal();
                    View selectionItem = mFeedbackSelection.findViewById(item.id);
                    // Memory gets a spinner reference but no adapter; its text is set in
                    // initSelections and it shows only when both sizes are known.
                    mSpinners[index] = (Spinner) selectionItem.findViewById(R.id.spinner);
                    selectionItem.setVisibility(mRam != null && mRom != null ? View.VISIBLE : View.GONE);
                }
            }
        }
        // Runs on every call, so presets that arrived after inflation are still applied.
        initSelections();
    }

    /**
     * Sets mOptionsInit to true up front and resets it if any enabled option row (Memory aside)
     * has no preset yet, so a later load retries all of them. For example, if Stage has preset 2
     * but Version is still -1, Stage is set, the flag returns to false, and the next call sets
     * both.
     */
    private void initSelections() {
        if (!mOptionsInit) {
            mOptionsInit = true;
            for (Selections item : Selections.values()) {
                int index = item.ordinal();
                if (item.isOption() && item.enabled) {
                    if (item.id == R.id.phone_memory) {
                        // Memory shows static text such as "RAM: x  ROM: y" instead of a
                        // selection.
                        mSpinners[index].setSpinnerContent("RAM: " + mRam + "  ROM: " + mRom);
                    } else {
                        if (initSelections[index] != -1) {
                            mSpinners[index].setSelection(initSelections[index]);
                        } else {
                            mOptionsInit = false;
                        }
                    }
                }
            }
        }

        // The forum preset is tracked separately and marked done only once an index is known and
        // applied.
        if (!mForumSelectionInit) {
            int forumIndex = Selections.Forum.ordinal();
            if (initSelections[forumIndex] != -1) {
                mSpinners[forumIndex].setSelection(initSelections[forumIndex]);
                mForumSelectionInit = true;
            }
        }
    }

    private boolean ensureFeedbackField() {
        // The subject needs 3 to 80 characters; the description check runs only if the subject
        // passes, because && short-circuits.
        boolean ensureInput = (UiUtil.ensureTextField(mSubject, R.string.feedback_subject_label, 3, 80) &&
                UiUtil.ensureTextField(mDescription, R.string.feedback_description_label, 3, -1));
        if (!ensureInput) {
            return false;
        }
        // Each enabled row except Memory, Forum included, must pass ensureSpinner; the first
        // failing row stops the loop.
        for (Selections item : Selections.values()) {
            if (item.enabled && item.id != R.id.phone_memory) {
                if (!UiUtil.ensureSpinner(this, mSpinners[item.ordinal()], initSelections[item.ordinal()], item.name)) {
                    return false;
                }
            }
        }
        return ensureInput;
    }

    /**
     * True only when both the subject and the description are empty.
     */
    public boolean isFeedbackEmpty() {
        return (TextUtils.isEmpty(mSubject.getText()) && TextUtils.isEmpty(mDescription.getText()));
    }

    /**
     * Each enabled option row contributes an entry whose name is its key as a decimal string and
     * whose value is the chosen item's key, plus the trimmed description and a fixed retest text.
     * A JSONException is printed, and whatever was already put is returned.
     */
    private JSONObject formatFeedbackOption() {
        JSONObject json = new JSONObject();
        try {
            for (Selections item : Selections.values()) {
                if (item.enabled && item.isOption() && item.id != R.id.phone_memory) {
                    int index = item.ordinal();
                    // The row is resolved from the spinner and its preset index; the entry's
                    // object is a FeedbackSelectOption.Item because the adapters are filled from
                    // option.items.
                    int spinnerSelection = UiUtil.getSpinnerSelection(mSpinners[index], initSelections[index]);
                    FeedbackSelectOption.Item selectOptions =
                            (FeedbackSelectOption.Item) ((ListEntry) mSpinnerAdapters[index].
                                    getItem(spinnerSelection)).object;
                    json.put(String.valueOf(item.key), selectOptions.key);
                }
            }
            String description = mDescription.getText().toString().trim();
            json.put(String.valueOf(FeedbackOption.BUG_DESCRIPTION), description);
            json.put(String.valueOf(FeedbackOption.BUG_RETEST), getString(R.string.nothing));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A normal pick appends the returned images to the existing attachments.
            case IntentExtra.REQUEST_PICK_IMAGE: {
                handleResult(resultCode, data);
                break;
            }
            case 22: {
                // Request code 22 replaces every current attachment with the returned images.
                mScreenshotContainer.removeAllAttachment();
                handleResult(resultCode, data);
                break;
            }
        }
        // The superclass is called after handling, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleResult(int resultCode, Intent data) {
        // Images are added only for RESULT_OK with a non-null intent, and are read from the
        // "image_list" extra.
        if (resultCode == RESULT_OK && data != null) {
            List<ImageItem> images = data.getParcelableArrayListExtra("image_list");
            for (ImageItem item : images) {
                mScreenshotContainer.addAttachment(item);
            }
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // An unknown id yields a null loader.
        FileCacheLoader loader = null;
        switch (id) {
            case FEEDBACK_OPTION_LOADER: {
                loader = new FeedbackOptionLoader(this, mRequestTag);
                break;
            }
            case FORUM_LOADER_ID: {
                loader = new ForumNodeLoader(this);
                break;
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
            case FEEDBACK_OPTION_LOADER: {
                // A null result leaves the adapters untouched. Each option key present in the map
                // replaces its adapter's contents and records a preset: model and version use the
                // option's own index lookup, probability is preset to the item keyed "10", and
                // region to -1.
                if (data != null) {
                    mOptionMap = (Map<Integer, FeedbackOption>) data;
                    if (mOptionMap.containsKey(69)) {
                        PhoneModelOption option = (PhoneModelOption) mOptionMap.get(69);
                        List<ListEntry> optionEntry = new ArrayList<ListEntry>();
                        optionEntry.addAll(ListEntry.asList(option.items));
                        mSpinnerAdapters[Selections.Module.ordinal()].clear();
                        mSpinnerAdapters[Selections.Module.ordinal()].addAll(optionEntry);
                        initSelections[Selections.Module.ordinal()] = option.indexOfModel();
                    }
                    if (mOptionMap.containsKey(70)) {
                        VersionOption option = (VersionOption) mOptionMap.get(70);
                        List<ListEntry> optionEntry = new ArrayList<ListEntry>();
                        optionEntry.addAll(ListEntry.asList(option.items));
                        mSpinnerAdapters[Selections.Version.ordinal()].clear();
                        mSpinnerAdapters[Selections.Version.ordinal()].addAll(optionEntry);
                        initSelections[Selections.Version.ordinal()] = option.indexOfVersion();
                    }
                    if (mOptionMap.containsKey(FeedbackOption.STAGE)) {
                        StageOption option = (StageOption) mOptionMap.get(FeedbackOption.STAGE);
                        List<ListEntry> optionEntry = new ArrayList<ListEntry>();
                        optionEntry.addAll(ListEntry.asList(option.items));
                        mSpinnerAdapters[Selections.Stage.ordinal()].clear();
                        mSpinnerAdapters[Selections.Stage.ordinal()].addAll(optionEntry);
                        initSelections[Selections.Stage.ordinal()] = option.indexOfStage();
                    }
                    if (mOptionMap.containsKey(FeedbackOption.PROBABILITY)) {
                        FeedbackSelectOption option = (FeedbackSelectOption) mOptionMap.get(FeedbackOption.PROBABILITY);
                        List<ListEntry> optionEntry = new ArrayList<ListEntry>();
                        optionEntry.addAll(ListEntry.asList(option.items));
                        mSpinnerAdapters[Selections.Probability.ordinal()].clear();
                        mSpinnerAdapters[Selections.Probability.ordinal()].addAll(optionEntry);
                        initSelections[Selections.Probability.ordinal()] = option.findIndexByKey("10");
                    }
                    if (mOptionMap.containsKey(FeedbackOption.REGION)) {
                        FeedbackSelectOption option = (FeedbackSelectOption) mOptionMap.get(FeedbackOption.REGION);
                        List<ListEntry> optionEntry = new ArrayList<ListEntry>();
                        optionEntry.addAll(ListEntry.asList(option.items));
                        mSpinnerAdapters[Selections.Region.ordinal()].clear();
                        mSpinnerAdapters[Selections.Region.ordinal()].addAll(optionEntry);
                        initSelections[Selections.Region.ordinal()] = -1;
                    }
                    // If the panel already exists, the new presets are applied to it directly.
                    if (mFeedbackSelection != null) {
                        initSelections();
                    } else {
                        // Show the option selection by default once options are loaded.
                        inflateFeedbackSelection();
                    }
                }
                break;
            }
            case FORUM_LOADER_ID: {
                if (data != null) {
                    // Only the children of the bug-report forum populate the forum spinner;
                    // without that node or its children, nothing changes.
                    ForumNode[] forums = (ForumNode[]) data;
                    ForumNode bugReport = ForumNode.findById(forums, ForumNode.FID_BUG_REPORT);
                    if (bugReport != null && bugReport.getChildren() != null) {
                        List<ForumNode> feedbackForums = Arrays.asList(bugReport.getChildren());
                        List<ListEntry> forumsEntry = new ArrayList<>();
                        forumsEntry.addAll(ListEntry.asList(feedbackForums));
                        int forumSpinnerIndex = Selections.Forum.ordinal();
                        mSpinnerAdapters[forumSpinnerIndex].clear();
                        mSpinnerAdapters[forumSpinnerIndex].addAll(forumsEntry);
                        // The literals differ, so the preset is the position of the forum matching
                        // the intent's "fid"; indexOf gives -1 when that forum is not among the
                        // children or findById returns null.
                        if ("mi_market".equals("english")) {
                            initSelections[forumSpinnerIndex] = feedbackForums.indexOf(ForumNode.findById(forums, mInitTypeId));
                        } else {
                            initSelections[forumSpinnerIndex] = feedbackForums.indexOf(ForumNode.findById(forums, mInitForumId));
                        }

                        // With no panel yet, this path expands it only when no preset forum was
                        // found, so the user can pick one.
                        if (mFeedbackSelection != null) {
                            initSelections();
                        } else if (initSelections[forumSpinnerIndex] == -1){
                            inflateFeedbackSelection();
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    @Override
    protected void onDestroy() {
        // Pending option requests are cancelled before teardown so that they don't deliver after
        // the activity is gone.
        BbsApplication.getContext().getQueue().cancelAll(mRequestTag);
        super.onDestroy();
    }
}
