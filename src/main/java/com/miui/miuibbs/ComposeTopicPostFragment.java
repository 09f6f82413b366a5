/*
 * Builds the screen for writing a new forum topic, replying to a topic or replying to one post,
 * with the action string deciding which fields are shown, checked and sent. Images picked from the
 * gallery are compressed one by one on a background HandlerThread, and each result is posted to
 * mHandler, which inserts it into the message as an image span. A camera photo is instead loaded
 * through Glide and compressed in its callback. On post, the fields are validated, wrapped in a
 * draft and handed to SyncService with a matching action, and the hosting activity, which must
 * implement ComposeController, is finished.
 */
package com.miui.miuibbs;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.miui.miuibbs.constant.Analytics;
import com.miui.miuibbs.provider.ReplyDraft;
import com.miui.miuibbs.provider.TopicDraft;
import com.miui.miuibbs.provider.option.TopicType;
import com.miui.miuibbs.provider.utility.TopicTypeLoader;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.CameraUtil;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.util.PermissionUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.IntentExtra;
import com.miui.miuibbs.widget.ComposeEditText;
import com.miui.miuibbs.widget.Spinner;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ComposeTopicPostFragment extends Fragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Object>, AdapterView.OnItemSelectedListener {

    private static final String TAG = ComposeTopicPostFragment.class.getSimpleName();
    private static final int TOPIC_TYPE_LOADER = 0;
    private static final String KEY_PATH = "key_path";
    private static final String KEY_COMPRESS = "key_compress";

    private EditText mEditSubject;
    private Spinner mTypeSpinner;
    private ComposeEditText mEditMessage;
    private TypeAdapter mTypeAdapter;
    private ComposeController mController;

    private String mFid;
    private String mTid;
    private String mPid;
    private String mAction;
    private String mAuthor;
    private TopicType mType;
    private File mTempCameraFile;
    private ImageButton mAttachImageButton;
    private ImageButton mAttachPhotoButton;
    private Handler mCompressHandler;
    private HandlerThread mUploadPicCompressThread;

    /**
     * Bound to the looper of the thread that creates the fragment; it receives one message per
     * picked image from CompressPicture. A message whose bundle has no KEY_PATH (the image could
     * not be decoded or saved) inserts nothing, and once the fragment is detached every message is
     * dropped, so mEditMessage is never touched without an activity.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(getActivity() == null) {
                return false;
            }
            Bundle bundle = msg.getData();
            if (bundle != null && bundle.getString(KEY_PATH) != null) {
                String original = bundle.getString(KEY_PATH);
                // The file is decoded again here, on the handler's thread, because only its path
                // crosses threads.
                Bitmap tempBitmap = ImageUtils.getBitmap(original);
                boolean compress = bundle.getBoolean(KEY_COMPRESS);
                mEditMessage.insertUriImageSpan(tempBitmap, UriUtil.buildFileUri(original));
                mEditMessage.setCompressedImage(compress);
            }
            return false;
        }
    });

    /**
     * For "compose_topic" the data is a forum id stored as "fid"; for any other action it becomes
     * "tid", so ("reply_topic", "123") gives tid 123. With empty data no arguments are set at all.
     */
    public static ComposeTopicPostFragment newInstance(String action, String data) {
        ComposeTopicPostFragment fragment = new ComposeTopicPostFragment();
        if (TextUtils.isEmpty(data)) {
            return fragment;
        }
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString(action.equals("compose_topic") ? "fid" : "tid", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reply to a single post; the author name only feeds the message hint.
     */
    public static ComposeTopicPostFragment newInstance(String tid, String pid, String author) {
        ComposeTopicPostFragment fragment = new ComposeTopicPostFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tid", tid);
        bundle.putString("pid", pid);
        bundle.putString("author", author);
        bundle.putString("action", "reply_post");
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments so that the ids survive recreation. In
        // both branches a compose or topic reply reads fid and tid, and only one of them is
        // normally non-null.
        if (savedInstanceState != null) {
            switch (mAction = savedInstanceState.getString("action")) {
                case "compose_topic":
                case "reply_topic":
                    mFid = savedInstanceState.getString("fid");
                    mTid = savedInstanceState.getString("tid");
                    break;
                case "reply_post":
                    mTid = savedInstanceState.getString("tid");
                    mPid = savedInstanceState.getString("pid");
                    mAuthor = savedInstanceState.getString("author");
            }
        } else {
            Bundle arguments = getArguments();
            if (arguments != null) {
                switch (mAction = arguments.getString("action")) {
                    case "compose_topic":
                    case "reply_topic":
                        mFid = arguments.getString("fid");
                        mTid = arguments.getString("tid");
                        break;
                    case "reply_post":
                        mTid = arguments.getString("tid");
                        mPid = arguments.getString("pid");
                        mAuthor = arguments.getString("author");
                }
            }
        }
        // The cast makes the fragment usable only inside an activity that implements
        // ComposeController.
        mController = (ComposeController)getActivity();
        mTypeAdapter = new TypeAdapter(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_compose_topic, container, false);
        mTypeSpinner = (Spinner)root.findViewById(R.id.type);
        mEditSubject = (EditText)root.findViewById(R.id.subject);
        mEditMessage = (ComposeEditText)root.findViewById(R.id.message);
        mAttachImageButton = (ImageButton)root.findViewById(R.id.attach_image);
        mAttachImageButton.setOnClickListener(this);
        mAttachPhotoButton = (ImageButton)root.findViewById(R.id.attach_photo);
        mAttachPhotoButton.setOnClickListener(this);
        // The type spinner starts hidden and is only shown once onLoadFinished receives at least
        // one topic type.
        mTypeSpinner.setVisibility(View.GONE);
        if (mAction.equals("reply_topic")) {
            mEditSubject.setVisibility(View.GONE);
            mEditMessage.setHint(R.string.reply_message_hint);
            mEditMessage.setBackground(null);
        } else if (mAction.equals("reply_post")) {
            mEditSubject.setVisibility(View.GONE);
            mEditMessage.setHint(getString(R.string.reply_post_hint, mAuthor));
            mEditMessage.setBackground(null);
        }
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title depends on whether a topic id exists: both reply actions carry one, while
        // composing carries only a forum id.
        mController.setTitle(mTid != null
                ? R.string.title_reply_topic : R.string.title_edit_topic);
        // onClick treats android.R.id.button1 as cancel and button2 as post, so the ids the
        // controller gives these buttons must match.
        mController.setPositiveButton(R.string.post, this);
        mController.setNegativeButton(android.R.string.cancel, this);
        // Topic types exist only when composing, so only that action loads them for mFid.
        if (mAction.equals("compose_topic")) {
            mTypeSpinner.setAdapter(mTypeAdapter);
            mTypeSpinner.setOnItemSelectedListener(this);
            getLoaderManager().initLoader(TOPIC_TYPE_LOADER, null, this);
        }
        // The compression thread lives from here until onDestroy, and mCompressHandler runs
        // CompressRunnable jobs on it, away from the UI thread.
        mUploadPicCompressThread = new HandlerThread("compress");
        mUploadPicCompressThread.start();
        mCompressHandler = new Handler(mUploadPicCompressThread.getLooper());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("action", mAction);
        outState.putString("fid", mFid);
        outState.putString("tid", mTid);
        outState.putString("pid", mPid);
        outState.putString("author", mAuthor);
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
    public void onDestroy() {
        super.onDestroy();
        // quit() drops jobs still queued, so pending images are discarded when the fragment goes
        // away.
        mUploadPicCompressThread.quit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case IntentExtra.REQUEST_PICK_IMAGE:
                if (resultCode == getActivity().RESULT_OK) {
                    if (data != null) {
                        List<String> images = data.getStringArrayListExtra("image_list");
                        // Compression is on unless the picker explicitly returns false.
                        boolean compress = data.getBooleanExtra("compress", true);
                        if(images != null){
                            CompressRunnable compressRunnable = new CompressRunnable(images, compress);
                            // All picked paths go to a single runnable, which compresses them in
                            // order on the background thread.
                            mCompressHandler.post(compressRunnable);
                        }
                    }
                }
                break;
            case IntentExtra.REQUEST_TAKE_PHOTO:
                if(resultCode == getActivity().RESULT_OK){
                    // mTempCameraFile was set when the camera was started from onClick; without it
                    // the photo result is ignored.
                    if(mTempCameraFile != null){
                        String path = mTempCameraFile.getPath();
                        loadUriImage(path);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Runs on the compression thread. With compress on, the bitmap is shrunk with ratio 0.8 and
     * saved to a new file whose path is sent; with it off, the original path is sent unchanged. A
     * message is sent even when decoding or saving fails, but then its bundle lacks KEY_PATH, so
     * mHandler ignores it.
     */
    private void CompressPicture(String path, boolean compress){
        Bitmap bitmap = ImageUtils.getBitmap(path);
        Bundle bundle = new Bundle();
        if(bitmap!=null){
            if(compress){
                float compressRatio = 0.8f;
                Bitmap tempBitmap = ImageUtils.imageCompress(bitmap, compressRatio);
                File tempFile = ImageUtils.saveImage(tempBitmap);
                if (tempFile != null) {
                    bundle.putString(KEY_PATH, tempFile.getPath());
                }
            }else{
                bundle.putString(KEY_PATH, path);
            }
            bundle.putBoolean(KEY_COMPRESS, compress);
        }
        Message message = new Message();
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    /**
     * load bitmap from uri
     */
    private void loadUriImage(final String path){
        // The request is square: width and height both come from the same dimension.
        int width = getResources().getDimensionPixelOffset(R.dimen.compose_edittext_image_width);
        int height = width;
        ImageUtils.loadUriImage(getActivity(), path, width, height, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // Glide delivers this callback on the main thread, so the span can be inserted
                // directly. The image is compressed with ratio 0.7 and saved, and the span shows
                // the compressed bitmap while pointing to the saved file's URI. Both a null bitmap
                // and a failed save show the same no-space toast.
                if (resource != null && ImageUtils.ensureEnoughSpaceForImage()) {
                    float compressRatio = 0.7f;
                    Bitmap tempBitmap = ImageUtils.imageCompress(resource, compressRatio);
                    File finalImageFile = ImageUtils.saveImage(tempBitmap);
                    if (finalImageFile != null) {
                        mEditMessage.insertUriImageSpan(tempBitmap, UriUtil.buildFileUri(finalImageFile.getPath()));
                    } else {
                        UiUtil.showToast(getActivity(), R.string.no_enough_space);
                    }
                }else{
                    UiUtil.showToast(getActivity(), R.string.no_enough_space);
                }
            }
        });
    }

    /**
     * Because of operator precedence this reads as: for either reply action check only the
     * message; otherwise require "compose_topic", then a valid type (skipped when no types were
     * loaded), then a subject checked with bounds 3 and 80, then the message. Any other action
     * returns false. Checks short-circuit, so only the first failure shows a toast.
     */
    private boolean ensureTopicField() {
        return mAction.equals("reply_topic") || mAction.equals("reply_post") ? ensureMessageField()
                : mAction.equals("compose_topic") && (mTypeAdapter.isEmpty() || ensureFieldTopicType())
                && UiUtil.ensureTextField(mEditSubject, R.string.subject_label, 3, 80)
                && ensureMessageField();
    }

    private boolean ensureMessageField() {
        // A length of 0 or less counts as empty, 1 or 2 as too short, and 3 or more passes.
        int length = mEditMessage.getImageTextLength(3);
        if (length <= 0) {
            UiUtil.showToast(getActivity(),
                    getString(R.string.warning_field_empty, getString(R.string.message_label)));
            return false;
        } else if (length < 3) {
            UiUtil.showToast(getActivity(),
                    getString(R.string.min_error, getString(R.string.message_label)));
            return false;
        }
        return true;
    }

    private boolean ensureFieldTopicType() {
        if (mType == null) {
            UiUtil.showToast(getActivity(), getString(
                    R.string.warning_field_empty, getString(R.string.topic_type_label)));
            return false;
        } else if (mType.id.equals("-1")) {
            UiUtil.showToast(getActivity(), getString(
                    R.string.warning_field_invalid, getString(R.string.topic_type_label)));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.button1:
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().onBackPressed();
                break;
            case android.R.id.button2:
                // Each branch sends a different service action and draft shape: "post_reply" with
                // subject and message plus tid, "post_topic" with subject, message and fid, and
                // "post_comment" with message, tid and pid. Each then finishes with RESULT_OK.
                if (ensureTopicField()) {
                    if (mAction.equals("reply_topic")) {
                        ReplyDraft d = new ReplyDraft(mEditSubject.getText().toString(), mEditMessage.getText());
                        d.setTid(mTid);
                        Intent intent = new Intent(getActivity(), SyncService.class)
                                .setAction("post_reply").putExtra("message", d);
                        getActivity().startService(intent);
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else if (mAction.equals("compose_topic")) {
                        MiStatInterface.recordCountEvent(Analytics.Category.FORUM,
                                Analytics.Key.CLICK_POST_COMFIRM);
                        TopicDraft d = new TopicDraft(mEditSubject.getText().toString(), mEditMessage.getText(), mFid);
                        Intent intent = new Intent(getActivity(), SyncService.class)
                                .setAction("post_topic").putExtra("message", d)
                                .putExtra("compress", mEditMessage.getCompressedImage());
                        // Types are non-empty only after a load, and validation then guarantees
                        // mType is set and is not the "-1" placeholder.
                        if (!mTypeAdapter.isEmpty()) {
                            d.setTypeId(mType.id);
                        }
                        getActivity().startService(intent);
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else if (mAction.equals("reply_post")) {
                        ReplyDraft d = new ReplyDraft(null, mEditMessage.getText(), mTid, mPid);
                        Intent intent = new Intent(getActivity(), SyncService.class)
                                .setAction("post_comment").putExtra("message", d);
                        getActivity().startService(intent);
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }
                break;
            case R.id.attach_photo:
                // The camera starts only when the check returns false; request code 1 is passed to
                // the permission request.
                boolean isCheckingPermission = PermissionUtil.checkAndRequestPermission(getActivity(), android.Manifest.permission.CAMERA, 1);
                if(!isCheckingPermission){
                    mTempCameraFile = CameraUtil.takePhoto(this, R.string.start_camera_failed);
                }
                break;
            case R.id.attach_image:
                ActionUtil.pickImage(this);
                break;
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Only TOPIC_TYPE_LOADER is known; any other id yields a null loader.
        Loader<Object> loader = null;
        switch (id) {
            case TOPIC_TYPE_LOADER:
                loader = new TopicTypeLoader(getActivity(), mFid);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
            case TOPIC_TYPE_LOADER:
                // The adapter is cleared first, so a reload replaces the list instead of adding to
                // it.
                mTypeAdapter.clear();
                List<TopicType> list = (List<TopicType>)data;
                if (data != null && list.size() > 0) {
                    mTypeSpinner.setVisibility(View.VISIBLE);
                    List<TopicType> withAll = new ArrayList<>(list);
                    // A placeholder with id "-1" is put first, so two loaded types give three
                    // entries with the placeholder at position 0, which ensureFieldTopicType
                    // rejects.
                    withAll.add(0, new TopicType("-1", getString(R.string.all)));
                    mTypeAdapter.addAll(withAll);
                } else {
                    mTypeSpinner.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // mType always holds whichever entry is selected, including the placeholder.
        mType = (TopicType)parent.getAdapter().getItem(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    /**
     * Passes resource 0 to the superclass because getView inflates its own row layout and shows
     * each type's toString().
     */
    private static class TypeAdapter extends ArrayAdapter<TopicType> {
        public TypeAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.bbs_spinner_list_item, parent, false);
            }
            TopicType type = getItem(position);
            UiUtil.findTextViewById(convertView, R.id.spinner_list_text).setText(type.toString());
            return convertView;
        }
    }

    /**
     * Processes its list in order, and each image posts its own message, so mHandler inserts the
     * spans in the order the images were picked.
     */
    private class CompressRunnable implements Runnable {
        private List<String> mImages;
        private boolean mCompress;

        private CompressRunnable(List<String> image, boolean compress) {
            mImages = image;
            mCompress = compress;
        }

        @Override
        public void run() {
            for(int i = 0 ; i < mImages.size(); i ++){
                CompressPicture(mImages.get(i), mCompress);
            }
        }
    }
}
