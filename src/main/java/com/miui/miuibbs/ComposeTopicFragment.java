/*
 * Provides the editor for either a new topic in a forum or a reply to a topic, selected by the
 * action string "compose_topic" or "reply_topic". onCreate restores action, fid and tid from saved
 * state or arguments and takes the host activity as ComposeController. onCreateView hides the
 * fields the action does not use. onActivityCreated sets the title and buttons and, for a new
 * topic, starts a loader for the forum's topic types. Loaded types fill the spinner behind a
 * placeholder entry, the user's choice is kept in mType, and onClick validates the fields before
 * handing the post and any image URIs to SyncService.
 */
package com.miui.miuibbs;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.miui.miuibbs.provider.option.TopicType;
import com.miui.miuibbs.provider.utility.TopicTypeLoader;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.utility.IntentExtra;
import com.miui.miuibbs.widget.AttachmentContainer;
import com.miui.miuibbs.widget.Spinner;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.List;

public class ComposeTopicFragment extends Fragment
        implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Object>, AdapterView.OnItemSelectedListener{

    public static final String TAG = ComposeTopicFragment.class.getSimpleName();
    /**
     * Loader id used to start the type loader and to recognise it in onCreateLoader and
     * onLoadFinished.
     */
    private static final int TOPIC_TYPE_LOADER = 0;

    private String mAction;
    private String mFid;
    private String mTid;

    /**
     * Last item chosen in the type spinner. It stays null until onItemSelected fires.
     */
    private TopicType mType;
    private Spinner mTypeSpinner;
    private EditText mEditSubject;
    private EditText mEditMessage;

    private ComposeController mController;
    private TypeAdapter mTypeAdapter;
    private AttachmentContainer mAttachContainer;
    private ImageButton mAttachImageButton;

    /**
     * Spinner adapter that shows each TopicType through its toString() in the
     * bbs_spinner_list_item layout, reusing convertView when one is given. This getView ignores
     * the zero resource id passed to super.
     */
    private static class TypeAdapter extends ArrayAdapter<TopicType> {

        public TypeAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            if (convertView == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.bbs_spinner_list_item, parent, false);
            } else {
                v = convertView;
            }

            TopicType type = getItem(position);
            TextView t1 = UiUtil.findTextViewById(v, R.id.spinner_list_text);
            t1.setText(type.toString());

            return v;
        }
    }

    /**
     * The data string is stored under "fid" for "compose_topic" and under "tid" for any other
     * action. For example, ("reply_topic", "42") gives action=reply_topic and tid=42. When data is
     * null or empty, no arguments are attached at all.
     */
    public static ComposeTopicFragment newInstance(String action, String data) {
        ComposeTopicFragment frag = new ComposeTopicFragment();

        if (!TextUtils.isEmpty(data)) {
            Bundle args = new Bundle();
            args.putString("action", action);
            String key = action.equals("compose_topic") ? "fid" : "tid";
            args.putString(key, data);
            frag.setArguments(args);
        }

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the arguments, using the same three keys that
        // onSaveInstanceState writes.
        if (savedInstanceState != null) {
            mAction = savedInstanceState.getString("action");
            mFid = savedInstanceState.getString("fid");
            mTid = savedInstanceState.getString("tid");
        } else {
            Bundle args = getArguments();
            if (args != null) {
                mAction = args.getString("action");
                mFid = args.getString("fid");
                mTid = args.getString("tid");
            }
        }

        mController = (ComposeController) getActivity();
        // The adapter is created here, before any view exists, so the loader callbacks always have
        // an adapter to fill.
        mTypeAdapter = new TypeAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_compose_topic, container, false);

        mTypeSpinner = (Spinner) v.findViewById(R.id.type);
        mEditSubject = (EditText) v.findViewById(R.id.subject);
        mEditMessage = (EditText) v.findViewById(R.id.message);

        // The spinner starts hidden. Only onLoadFinished shows it, once at least one topic type
        // has arrived.
        mTypeSpinner.setVisibility(View.GONE);
        // A reply has no subject, so the subject field is hidden and ensureTopicField never checks
        // it for this action.
        if (mAction.equals("reply_topic")) {
            mEditSubject.setVisibility(View.GONE);
            mEditMessage.setHint(R.string.reply_message_hint);
            mEditMessage.setBackground(null); // 去掉EditText的下划线
        }

        mAttachContainer = (AttachmentContainer) v.findViewById(R.id.attach_container);
        mAttachImageButton = (ImageButton) v.findViewById(R.id.attach_image);
        mAttachImageButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title depends only on tid. A reply, which has tid set, gets the reply title; a new
        // topic, whose tid is null, gets the edit title.
        mController.setTitle(mTid != null ? R.string.title_reply_topic : R.string.title_edit_topic);
        mController.setPositiveButton(R.string.post, this);
        mController.setNegativeButton(android.R.string.cancel, this);

        // Only new topics load types. initLoader reuses an existing loader with this id instead of
        // creating another.
        if (mAction.equals("compose_topic")) {
            mTypeSpinner.setAdapter(mTypeAdapter);
            mTypeSpinner.setOnItemSelectedListener(this);
            getLoaderManager().initLoader(TOPIC_TYPE_LOADER, null, this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("action", mAction);
        outState.putString("fid", mFid);
        outState.putString("tid", mTid);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case IntentExtra.REQUEST_PICK_IMAGE: // attach image request
                // Only a successful pick that carries an Intent adds the returned URI. Other
                // request codes go to the superclass.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    mAttachContainer.addAttachment(uri);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns false for any action other than the two known ones. For a new topic, the checks
     * short-circuit in the order type, subject, message, so only the first failing field is
     * reported. The type check is skipped when no types were loaded.
     */
    private boolean ensureTopicField() {
        boolean result = false;

        if ("reply_topic".equals(mAction)) {
            result = (UiUtil.ensureTextField(mEditMessage, R.string.message_label, 3, -1));
        } else if ("compose_topic".equals(mAction)) {
            if ((mTypeAdapter.isEmpty() || ensureFieldTopicType())
                    && UiUtil.ensureTextField(mEditSubject, R.string.subject_label, 3, 80)
                    && UiUtil.ensureTextField(mEditMessage, R.string.message_label, 3, -1)) {
                result = true;
            }
        }

        return result;
    }

    private boolean ensureFieldTopicType() {
        boolean result = false;
        // A missing choice and the placeholder entry with id "-1" get different warnings. Only a
        // real loaded type passes.
        if (mType == null) {
            UiUtil.showToast(getActivity(),getString(R.string.warning_field_empty, getString(R.string.topic_type_label)));
        } else if (mType.id.equals("-1")) { // 版块类型不能选择 -全部-
            UiUtil.showToast(getActivity(), getString(R.string.warning_field_invalid, getString(R.string.topic_type_label)));
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public void onClick(View view) {
        Activity activity = getActivity();

        switch (view.getId()) {
            case android.R.id.button1:
                // Abandons the edit: the activity receives RESULT_CANCELED and then goes back as
                // if Back were pressed.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.onBackPressed();
                break;
            case android.R.id.button2:
                if (ensureTopicField()) {
                    if (mAction.equals("reply_topic")) {
                        // Replies are sent as "post_reply" with tid, the trimmed message and the
                        // attachments. No pid is passed on this path.
                        Intent intent = new Intent(activity, SyncService.class)
                                .setAction("post_reply")
                                .putExtra("tid", mTid)
                                .putExtra("message", mEditMessage.getText().toString().trim())
                                .putParcelableArrayListExtra("attach_uris", mAttachContainer.getAttachmentUris());
                        activity.startService(intent);

                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    } else if (mAction.equals("compose_topic")) {
                        Intent intent = new Intent(activity, SyncService.class)
                                .setAction("post_topic")
                                .putExtra("fid", mFid)
                                .putExtra("subject", mEditSubject.getText().toString().trim())
                                .putExtra("message", mEditMessage.getText().toString().trim())
                                .putParcelableArrayListExtra("attach_uris", mAttachContainer.getAttachmentUris());
                        // typeid is sent only when types were loaded. That is exactly the case in
                        // which ensureTopicField required mType to be non-null and not the
                        // placeholder.
                        if (!mTypeAdapter.isEmpty()) {
                            intent.putExtra("typeid", mType.id);
                        }
                        activity.startService(intent);

                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                }
                break;
            case R.id.attach_image: {
                // Opens an image picker over external media. The result comes back in
                // onActivityResult.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, IntentExtra.REQUEST_PICK_IMAGE);
                break;
            }
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        Loader<Object> loader;
        switch (id) {
            case TOPIC_TYPE_LOADER:
                // The loader is bound to the forum id captured in onCreate. Any other id produces
                // a null loader.
                loader = new TopicTypeLoader(getActivity(), mFid);
                break;
            default:
                loader = null;
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
            case TOPIC_TYPE_LOADER:
                // The adapter is cleared first, so a repeated delivery replaces the list instead
                // of appending to it. The loaded list is copied so the placeholder is not inserted
                // into the loader's own list. For example, types A and B give the entries
                // all("-1"), A, B. A null or empty result hides the spinner and leaves the adapter
                // empty, which also turns off the type check when posting.
                mTypeAdapter.clear();
                List<TopicType> typelist = (List<TopicType>) data;

                if (data != null && typelist.size() > 0) {
                    mTypeSpinner.setVisibility(View.VISIBLE);
                    List<TopicType> types = new ArrayList<>(typelist);
                    types.add(0, new TopicType("-1", getString(R.string.all)));
                    mTypeAdapter.addAll(types);
                } else {
                    mTypeSpinner.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
        // nothing to do
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Reads the item back from the spinner's own adapter, so position 0 yields the "-1"
        // placeholder.
        mType = ((TopicType) adapterView.getAdapter().getItem(position));
    }

    /**
     * When the selection clears, mType keeps its last value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
