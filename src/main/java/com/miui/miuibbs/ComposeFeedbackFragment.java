/*
 * Builds the compose screen for a feedback post, validates it, and sends the post to a background
 * service. Two loaders fill the spinner adapters: one loads feedback option lists and the other
 * loads the forum tree. Each result records a default spinner position in initSelections. The
 * optional selection area is inflated from a ViewStub, and initSelections() then applies those
 * defaults once. On posting, the form's subject, option keys, forum id and screenshot URIs go into
 * a FeedbackDraft, which is handed as JSON to SyncService before the activity finishes.
 */
package com.miui.miuibbs;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;

import com.miui.bbs.view.FeedbackOptionsAdapter;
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
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.Build;
import com.miui.miuibbs.util.PermissionUtil;
import com.miui.miuibbs.util.PreferencesUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.IntentExtra;
import com.miui.miuibbs.utility.ListEntry;
import com.miui.miuibbs.utility.Util;
import com.miui.miuibbs.widget.FeedbackAttachmentContainer;
import com.miui.miuibbs.widget.Spinner;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ComposeFeedbackFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Object> {
    private static final int FEEDBACK_OPTION_LOADER = 0;
    private static final int FORUM_LOADER_ID = 1;

    public static final String OPTION_SELECTION_INITED = "option_selection_inited";
    public static final String FORUM_SELECTION_INITED = "forum_selection_inited";
    public static final String TAG = ComposeFeedbackFragment.class.getSimpleName();

    private EditText mSubject;
    private EditText mDescription;
    private View mFeedbackSelection;
    private View mFeedbackSelectionLabel;
    private ViewStub mFeedbackSelectionStub;
    private ImageButton mAttachScreenshot;
    private FeedbackAttachmentContainer mScreenshotContainer;
    private CheckBox mAgreeUploadLog;
    private Map<Integer, FeedbackOption> mOptionMap;
    private boolean mOptionsInited;
    private boolean mForumSelectionInited;

    /**
     * Log upload is offered only when the MIUI version number is at least 5. The same test gates
     * the checkbox's visibility and the need_bugreport extra.
     */
    private boolean mLogAvailable = Build.VERSION.MIUI_INT >= 5;

    /**
     * Takes the preset forum id and forum type id from the "feedback_forum" and
     * "feedback_forum_typeid" entries. A missing key leaves the field null, which later matches no
     * forum node.
     */
    public static ComposeFeedbackFragment newInstance(Map<String, String> params) {
        ComposeFeedbackFragment fragment = new ComposeFeedbackFragment();
        fragment.mInitForumId = params.get("feedback_forum");
        fragment.mInitTypeId = params.get("feedback_forum_typeid");
        return fragment;
    }

    private ComposeController mController;
    /**
     * These arrays and initSelections are indexed by Selections ordinal, so their lengths follow
     * the enum's six constants.
     */
    private FeedbackOptionsAdapter[] mSpinnerAdapters = new FeedbackOptionsAdapter[Selections.values().length];
    private Spinner[] mSpinners = new Spinner[Selections.values().length];
    private String mInitForumId;
    private String mInitTypeId;
    /**
     * Holds the default spinner position per selection. -1 means its loader has not delivered yet.
     * Because position 0 of every adapter is ListEntry.EMPTY, a found item at index i is stored as
     * i + 1, and a lookup returning -1 becomes 0, the empty entry.
     */
    private int[] initSelections = {-1, -1, -1, -1, -1, -1};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement ComposeController, or this cast throws. The adapters
        // are built here, before any view or loader result needs them.
        mController = (ComposeController) getActivity();
        for (int i = 0; i< mSpinnerAdapters.length; i++){
            mSpinnerAdapters[i] = new FeedbackOptionsAdapter(getActivity(), R.layout.bbs_spinner_list_item);
        }
        Util.ensureLogin(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_compose_feedback, container, false);
        mSubject = (EditText) root.findViewById(R.id.subject);
        mDescription = (EditText) root.findViewById(R.id.description);
        mFeedbackSelectionLabel = root.findViewById(R.id.other_feedback_selection_label);
        mFeedbackSelectionLabel.setOnClickListener(this);
        mFeedbackSelectionStub = (ViewStub) root.findViewById(R.id.other_selection_option);

        mScreenshotContainer = (FeedbackAttachmentContainer) root.findViewById(R.id.screenshot_container);
        mAttachScreenshot = (ImageButton) mScreenshotContainer.findViewById(R.id.attach_screenshot);
        mAttachScreenshot.setOnClickListener(this);

        mAgreeUploadLog = (CheckBox) root.findViewById(android.R.id.checkbox);
        mLogAvailable = Build.VERSION.MIUI_INT >= 5;
        mAgreeUploadLog.setVisibility(mLogAvailable ? View.VISIBLE : View.GONE);
        // The checkbox starts ticked only when storage permission is already held.
        boolean hasPermission = PermissionUtil.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mAgreeUploadLog.setChecked(hasPermission);
        // Ticking the box asks for storage permission with request code 3, which
        // onRequestPermissionsResult handles. Unticking needs no request.
        mAgreeUploadLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    PermissionUtil.checkAndRequestPermission(ComposeFeedbackFragment.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 3);
                }
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mController.setTitle(R.string.title_new_feedback);
        mController.setPositiveButton(R.string.post, this);
        mController.setNegativeButton(android.R.string.cancel, this);
        // The flags are restored before initLoader. A retained loader may deliver its result
        // straight away, and initSelections must see the restored flags so it does not reapply
        // defaults after recreation.
        if (savedInstanceState != null) {
            mForumSelectionInited = savedInstanceState.getBoolean(FORUM_SELECTION_INITED, false);
            mOptionsInited = savedInstanceState.getBoolean(OPTION_SELECTION_INITED, false);
        }
        getLoaderManager().initLoader(FEEDBACK_OPTION_LOADER, null, this);
        getLoaderManager().initLoader(FORUM_LOADER_ID, null, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3: {
                // This is the result of the request made when the log checkbox is ticked, and a
                // grant keeps the checkbox ticked until the user posts.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mAgreeUploadLog.setChecked(true);
                } else {
                    String permission = getString(R.string.permission_display_storage);
                    UiUtil.showToast(getActivity(), getString(R.string.permission_denied, permission));
                }
                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving these flags keeps the default positions from being applied again to a recreated
        // form.
        outState.putBoolean(FORUM_SELECTION_INITED, mForumSelectionInited);
        outState.putBoolean(OPTION_SELECTION_INITED, mOptionsInited);
    }

    @Override
    public void onResume() {
        super.onResume();
        MiStatInterface.recordPageStart(getActivity(), TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.button1: {    // negative
                getActivity().onBackPressed();
                break;
            }
            case android.R.id.button2: {    // positive
                // When a log upload is requested while an earlier feedback draft is still pending,
                // the user must confirm first. Confirming clears that draft before posting.
                // Otherwise the post goes out directly.
                final boolean needBugReport = mAgreeUploadLog.isChecked();
                if (needBugReport && PreferencesUtil.hasFeedbackDraft(getActivity())) {
                    UiUtil.showMessageDialog(getActivity(), R.string.warning_pending_feedback_title, R.string.warning_pending_feedback_message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PreferencesUtil.clearFeedbackDraft(getActivity());
                            dialog.dismiss();
                            postFeedback();
                        }
                    });
                } else {
                    postFeedback();
                }
                break;
            }

            case R.id.other_feedback_selection_label: {
                inflateFeedbackSelection();
                break;
            }

            case R.id.attach_screenshot: {
                FeedbackAttachmentContainer container = mScreenshotContainer;
                // Limits the picker to the free attachment slots out of four. For example, with
                // one screenshot attached, at most 3 more can be picked.
                int selectCount = 4 - mScreenshotContainer.getAttachmentUris().size();
                ActionUtil.pickImage(this, selectCount);

                break;
            }
        }
    }

    /**
     * Nothing happens unless validation passes. The forum id defaults to "-1" and is replaced by
     * the fid of the selected forum spinner entry when that branch runs. The activity finishes
     * right after starting SyncService, so the upload itself happens in the service.
     */
    private void postFeedback() {
        if (ensureFeedbackField()) {
            String subject = mSubject.getText().toString().trim();
            JSONObject options = formatFeedbackOption();
            final ArrayList<Uri> attachmentUris = mScreenshotContainer.getAttachmentUris();
            String selectedForum = "-1";
            if (!"english".equals("default channel") || mInitTypeId != null) {
                int index = Selections.Forum.ordinal();
                int pos = UiUtil.getSpinnerSelection(mSpinners[index], initSelections[index]);
                ForumNode forum = (ForumNode)((ListEntry)mSpinnerAdapters[index].getItem(pos)).object;
                selectedForum = forum.getFid();
            }

            FeedbackDraft draft;
            if( !"english".equals("default channel") ){
                draft = new FeedbackDraft(selectedForum, subject, options.toString(), attachmentUris.toArray(new Uri[attachmentUris.size()]));
            }
            else {
                draft = new FeedbackDraft(ForumNode.FID_BUG_REPORT, selectedForum, subject, options.toString(), attachmentUris.toArray(new Uri[attachmentUris.size()]));
            }
            // need_bugreport is true only when log upload is available on this MIUI version and
            // the checkbox is still ticked.
            getActivity().startService(
                    new Intent(getActivity(), SyncService.class).setAction("post_feedback")
                            .putExtra("feedback_draft", draft.toJson())
                            .putExtra("need_bugreport", mLogAvailable && mAgreeUploadLog.isChecked()));

            getActivity().finish();
        }
    }

    /**
     * Inflates the stub only on the first call, hiding the label that opened it. Each spinner is
     * bound to its adapter, and rows whose Selections entry is disabled are hidden. Every call
     * ends by trying to apply the loaded defaults.
     */
    private void inflateFeedbackSelection() {
        if (mFeedbackSelection == null) {
            mFeedbackSelectionLabel.setVisibility(View.GONE);
            mFeedbackSelection = mFeedbackSelectionStub.inflate();
            for(Selections item : Selections.values()) {
                int index = item.ordinal();
                View selectionItem = mFeedbackSelection.findViewById(item.id);
                mSpinners[index] = (Spinner) selectionItem.findViewById(R.id.spinner);
                mSpinners[index].setAdapter(mSpinnerAdapters[index]);
                selectionItem.setVisibility(item.enabled ? View.VISIBLE : View.GONE);
            }
        }
        initSelections();
    }

    /**
     * Must only run after inflateFeedbackSelection has filled mSpinners. mOptionsInited is set
     * optimistically, then reset if any enabled option still has no loaded default (-1). A later
     * loader result therefore retries, and options already set get their default again. The forum
     * flag is set only once its default is known, and only then is that default applied.
     */
    private void initSelections() {
        if (!mOptionsInited) {
            mOptionsInited = true;
            for (Selections item : Selections.values()) {
                int index = item.ordinal();
                if (item.isOption() && item.enabled) {
                    if (initSelections[index] != -1) {
                        mSpinners[index].setSelection(initSelections[index]);
                    } else {
                        mOptionsInited = false;
                    }
                }
            }
        }
        if (!mForumSelectionInited) {
            int index = Selections.Forum.ordinal();
            if (initSelections[index] != -1) {
                mSpinners[index].setSelection(initSelections[index]);
                mForumSelectionInited = true;
            }
        }
    }

    private boolean ensureFeedbackField() {
        // The subject is checked with bounds 3 and 80, and the description with 3 and -1. Each
        // enabled spinner is then checked in enum order. The first spinner that fails returns
        // false at once, but the text result is returned only if all spinners pass.
        boolean validated = UiUtil.ensureTextField(mSubject, R.string.feedback_subject_label, 3, 80)
                && UiUtil.ensureTextField(mDescription, R.string.feedback_description_label, 3, -1);
        for (Selections item : Selections.values()) {
            if (!item.enabled) {
                continue;
            }
            if (!UiUtil.ensureSpinner(getActivity(), mSpinners[item.ordinal()], initSelections[item.ordinal()], item.name)) {
                return false;
            }
        }
        return validated;
    }

    /**
     * Describes each spinner row. name is the label string resource, id is the row's view id, and
     * key is the option key used in the JSON. Forum keeps key 0 and is excluded by isOption().
     */
    public enum Selections {
        Forum   (R.string.feedback_forum_label, R.id.forum, 0),
        Stage   (R.string.feedback_stage_label, R.id.stage, FeedbackOption.STAGE),
        Probability (R.string.feedback_probability_label, R.id.probability, FeedbackOption.PROBABILITY),
        Module  (R.string.feedback_phone_model_label, R.id.phone_model, 69),
        Version (R.string.feedback_version_label, R.id.version, 70),
        Region  (R.string.feedback_region_label, R.id.region, FeedbackOption.REGION, "default channel".equals("english"))
        ;

        public final int name;
        public final int id;
        public final boolean enabled;
        public final int key;

        Selections(int name, int id, int key) {
            this(name, id, key, true);
        }

        /**
         * Used for rows that carry no option key, so key is set to 0.
         */
        Selections(int name, int id, boolean enabled) {
            this(name, id, 0, enabled);
        }

        Selections(int name, int id, int key, boolean enabled) {
            this.name = name;
            this.id = id;
            this.enabled = enabled;
            this.key = key;
        }

        public boolean isOption() {
            return !equals(Forum);
        }
    }

    /**
     * Produces a JSON object that maps each enabled option's key, as a string, to the key of the
     * chosen item. For example, Module and Version add entries "69" and "70". The description text
     * and a fixed retest string are then added. A JSONException is only printed, so the object may
     * come back partly filled.
     */
    private JSONObject formatFeedbackOption() {
        JSONObject result = new JSONObject();
        try {
            for (Selections item : Selections.values()) {
                if (!item.enabled || !item.isOption()) {
                    continue;
                }
                int index = item.ordinal();
                int pos = UiUtil.getSpinnerSelection(mSpinners[index], initSelections[index]);
                // The spinner position comes from UiUtil.getSpinnerSelection, given the spinner
                // and its loaded default. It indexes the adapter, whose entries wrap
                // FeedbackSelectOption.Item objects.
                FeedbackSelectOption.Item selectOptions = (FeedbackSelectOption.Item)((ListEntry)mSpinnerAdapters[index].getItem(pos)).object;
                result.put(String.valueOf(item.key), selectOptions.key);
            }
            String desc = mDescription.getText().toString().trim();
            result.put(String.valueOf(FeedbackOption.BUG_DESCRIPTION), desc);
            result.put(String.valueOf(FeedbackOption.BUG_RETEST), getString(R.string.nothing));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case IntentExtra.REQUEST_PICK_IMAGE: {
                // The picker returns plain file paths under "image_list". Each path is turned into
                // a file URI and added to the screenshot container.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    List<String> list = data.getStringArrayListExtra("image_list");
                    for (String s : list) {
                        mScreenshotContainer.addAttachment(UriUtil.buildFileUri(s));
                    }
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Both loaders are FileCacheLoader subclasses. An id other than the two constants yields
        // null.
        FileCacheLoader loader = null;
        switch (id) {
            case FEEDBACK_OPTION_LOADER:
                loader = new FeedbackOptionLoader(getActivity());
                break;
            case FORUM_LOADER_ID:
                loader = new ForumNodeLoader(getActivity());
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object result) {
        switch (loader.getId()) {
            case FEEDBACK_OPTION_LOADER: {
                if (result != null) {
                    // Each option list present in the map refills its adapter with the empty entry
                    // first, followed by the option's items. The default is then stored as the
                    // found index plus one.
                    mOptionMap = (Map<Integer, FeedbackOption>) result;

                    if (mOptionMap.containsKey(69)) {
                        PhoneModelOption option = (PhoneModelOption) mOptionMap.get(69);
                        List<ListEntry> data = new ArrayList<>();
                        data.add(ListEntry.EMPTY);
                        data.addAll(ListEntry.asList(option.items));
                        mSpinnerAdapters[Selections.Module.ordinal()].clear();
                        mSpinnerAdapters[Selections.Module.ordinal()].addAll(data);
                        initSelections[Selections.Module.ordinal()] = option.indexOfModel() + 1;
                    }
                    if (mOptionMap.containsKey(70)) {
                        VersionOption option = (VersionOption) mOptionMap.get(70);
                        List<ListEntry> data = new ArrayList<>();
                        data.add(ListEntry.EMPTY);
                        data.addAll(ListEntry.asList(option.items));
                        mSpinnerAdapters[Selections.Version.ordinal()].clear();
                        mSpinnerAdapters[Selections.Version.ordinal()].addAll(data);
                        initSelections[Selections.Version.ordinal()] = option.indexOfVersion() + 1;
                    }
                    if (mOptionMap.containsKey(FeedbackOption.STAGE)) {
                        StageOption option = (StageOption) mOptionMap.get(FeedbackOption.STAGE);
                        List<ListEntry> data = new ArrayList<>();
                        data.add(ListEntry.EMPTY);
                        data.addAll(ListEntry.asList(option.items));
                        mSpinnerAdapters[Selections.Stage.ordinal()].clear();
                        mSpinnerAdapters[Selections.Stage.ordinal()].addAll(data);
                        initSelections[Selections.Stage.ordinal()] = option.indexOfStage() + 1;
                    }
                    if (mOptionMap.containsKey(FeedbackOption.PROBABILITY)) {
                        FeedbackSelectOption option = (FeedbackSelectOption) mOptionMap.get(FeedbackOption.PROBABILITY);
                        List<ListEntry> data = new ArrayList<>();
                        data.add(ListEntry.EMPTY);
                        data.addAll(ListEntry.asList(option.items));
                        mSpinnerAdapters[Selections.Probability.ordinal()].clear();
                        mSpinnerAdapters[Selections.Probability.ordinal()].addAll(data);
                        // The Probability default is the item whose key is "10". Region has no
                        // lookup and defaults to 0, the empty entry.
                        initSelections[Selections.Probability.ordinal()] = option.findIndexByKey("10") + 1;
                    }
                    if (mOptionMap.containsKey(FeedbackOption.REGION)) {
                        FeedbackSelectOption option = (FeedbackSelectOption) mOptionMap.get(FeedbackOption.REGION);
                        List<ListEntry> data = new ArrayList<>();
                        data.add(ListEntry.EMPTY);
                        data.addAll(ListEntry.asList(option.items));
                        mSpinnerAdapters[Selections.Region.ordinal()].clear();
                        mSpinnerAdapters[Selections.Region.ordinal()].addAll(data);
                        initSelections[Selections.Region.ordinal()] = 0;
                    }

                    // Once options have loaded, the selection area is always shown. The defaults
                    // are applied either to the existing spinners or right after inflating them.
                    if (mFeedbackSelection != null) {
                        initSelections();
                    } else {
                        inflateFeedbackSelection();
                    }
                }
                break;
            }
            case FORUM_LOADER_ID: {
                if (result != null) {
                    ForumNode[] rawNodes = (ForumNode[]) result;
                    // The forum spinner lists the children of the bug-report forum node, after the
                    // empty entry. The preset forum is located among those children by id.
                    ForumNode forum = ForumNode.findById(rawNodes, ForumNode.FID_BUG_REPORT);
                    List<ForumNode> data = Arrays.asList(forum.getChildren());
                    List<ListEntry> entries = new ArrayList<>();
                    entries.add(ListEntry.EMPTY);
                    entries.addAll(ListEntry.asList(data));
                    int index = Selections.Forum.ordinal();
                    mSpinnerAdapters[index].clear();
                    mSpinnerAdapters[index].addAll(entries);
                    if ("english".equals("default channel")) {
                        initSelections[index] = data.indexOf(ForumNode.findById(rawNodes, mInitTypeId)) + 1;
                    } else {
                        initSelections[index] = data.indexOf(ForumNode.findById(rawNodes, mInitForumId)) + 1;
                    }

                    if (mFeedbackSelection != null) {
                        initSelections();
                    } else if (initSelections[index] == 0) {
                        inflateFeedbackSelection();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

}
