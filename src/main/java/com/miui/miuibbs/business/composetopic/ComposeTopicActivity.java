/*
 * Runs the screen for writing a new forum topic: a subject field with a live length counter, a
 * message editor that mixes text with inline pictures, and an optional topic-type picker filled by
 * a loader. Pictures picked from the album or camera come back through onActivityResult and are
 * decoded by loadUriImage at a size that fits the editor. The bitmaps collect in shared static
 * fields until the whole batch has arrived, and then insertPictureByPickOrder places them in the
 * order they were picked. Each added image span makes notifyPictureOrder rebuild the list of
 * picture URIs in text order. On send the fields are checked, a TopicDraft carrying that order
 * goes to SyncService as a post_topic action and a copy is kept as a draft, while leaving with
 * unsaved text asks whether to keep it.
 */
package com.miui.miuibbs.business.composetopic;

import android.Manifest;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.miui.miuibbs.R;
import com.miui.miuibbs.SyncService;
import com.miui.miuibbs.activity.ActionModeActivity;
import com.miui.miuibbs.base.eventbus.intent.IntentMessageManager;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEvent;
import com.miui.miuibbs.business.configmanager.ConfigManager;
import com.miui.miuibbs.business.configmanager.ThreadConfig;
import com.miui.miuibbs.constant.Analytics;
import com.miui.miuibbs.provider.TopicDraft;
import com.miui.miuibbs.provider.option.TopicType;
import com.miui.miuibbs.provider.utility.TopicTypeLoader;
import com.miui.miuibbs.ui.utility.ImageItem;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.BBSMiStatInterface;
import com.miui.miuibbs.util.CameraUtil;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.util.NetWorkStatusManager;
import com.miui.miuibbs.util.PermissionUtil;
import com.miui.miuibbs.util.PreferencesUtil;
import com.miui.miuibbs.util.PxUtil;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.widget.ComposeEditText;
import com.miui.miuibbs.widget.Spinner;
import com.miui.miuibbs.widget.UriImageSpan;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 发帖界面
 *
 */
public class ComposeTopicActivity extends ActionModeActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Object>, AdapterView.OnItemSelectedListener,
        ComposeEditText.OnComposeActionListener {

    /**
     * Values of mAction. RESTORE_COMPOSE_TOPIC is chosen on a fresh start when a stored draft was
     * found, and COMPOSE_TOPIC otherwise. The send path, the validation and the loader setup
     * accept either value.
     */
    public static final String COMPOSE_TOPIC = "compose_topic";
    public static final String RESTORE_COMPOSE_TOPIC = "restore_compose_topic";

    private static final String TAG = ComposeTopicActivity.class.getSimpleName();

    /**
     * Loader id, and the only one handled by onCreateLoader and onLoadFinished.
     */
    private static final int TOPIC_TYPE_LOADER = 0;

    /**
     * Request codes matched in onActivityResult. The album result is read as an "image_list" extra
     * of ImageItem entries.
     */
    private static final int REQUEST_CODE_ALBUM = 17;
    private static final int REQUEST_CODE_CAMERA = 18;

    /**
     * Draft restored either from preferences or from the saved-instance bundle, and written back
     * in onSaveInstanceState.
     */
    private TopicDraft mTopicDraft;
    /**
     * These four are static, so they are shared with ComposeViewTarget, a static nested class, and
     * with any other instance. Each onCreate replaces the three collections. mBitmapSource maps a
     * file path to its decoded bitmap, mCurrentPickImages keeps the current batch's paths in pick
     * order, mCurrentPickPictureSize counts the bitmaps of that batch that have arrived, and
     * mTotalPictureOrders holds picture URIs in text order for posting.
     */
    private static Map<String, Bitmap> mBitmapSource;
    private static ArrayList<String> mTotalPictureOrders;
    private static ArrayList<String> mCurrentPickImages;
    private static int mCurrentPickPictureSize;

    private TypeAdapter mTypeAdapter;
    private EditText mEditSubject;
    private TextView tvSubjectNum;
    private LinearLayout llBottomPain;
    private ComposeEditText mEditMessage;
    private Spinner mTypeSpinner;

    private ImageButton mAttachPhotoButton;//拍照
    private ImageButton mAttachImageButton;//图片

    /**
     * Set once the save or discard choice is made in the back dialog, so a later onBackPressed
     * finishes without asking again.
     */
    private boolean mHadIntercept;
    private String mAction;
    private String mFid;
    private String mTypeId;
    private Uri mDbUri;

    /**
     * File the camera writes to. It is kept until the camera result arrives and then nulled, so a
     * later result cannot reuse it.
     */
    private File mTempCameraFile;
    /**
     * Type chosen in the spinner. It stays null until the first selection event.
     */
    private TopicType mType;

    private TextWatcher mTextWatcher;

    /**
     * Subject length limits taken from the thread config. Both stay 0 when no config is present.
     */
    private int mSubjectMaxNum;
    private int mSubjectMinNum;

    /**
     * Sets the "fid" and "typeid" extras that onCreate reads when there is no saved state. A
     * typeid that is neither empty nor "0" hides the type picker and is posted as the topic's
     * type.
     */
    public static void startTargetActivity(Activity activity, String fid, String typeId) {
        Intent tIntent = new Intent(activity, ComposeTopicActivity.class);
        tIntent.putExtra("fid", fid);
        tIntent.putExtra("typeid", typeId);
        activity.startActivity(tIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        UiUtil.setMiuiStatusBarLightMode(getWindow(), true);
        super.onCreate(savedInstanceState);

        // A recreated activity takes fid, typeid, action and draft from the bundle written by
        // onSaveInstanceState. A fresh start reads the intent extras instead and picks the action
        // from whether a stored draft exists.
        if (savedInstanceState != null) {
            mFid = savedInstanceState.getString("fid");
            mTypeId = savedInstanceState.getString("typeid");
            mAction = savedInstanceState.getString("action");
            mTopicDraft = savedInstanceState.getParcelable("topic_draft");
        } else {
            Intent tIntent = getIntent();
            if (tIntent != null) {
                mFid = tIntent.getStringExtra("fid");
                mTypeId = tIntent.getStringExtra("typeid");
            }

            mTopicDraft = PreferencesUtil.restoreTopicDraft(this);
            if (mTopicDraft != null) {
                mAction = RESTORE_COMPOSE_TOPIC;
            } else {
                mAction = COMPOSE_TOPIC;
            }
        }
        // Because the picture collections are static, recreating them here drops any pictures
        // still pending from an earlier instance.
        mTypeAdapter = new TypeAdapter(this);
        mCurrentPickImages = new ArrayList<String>();
        mTotalPictureOrders = new ArrayList<String>();
        mBitmapSource = new HashMap<String, Bitmap>();

        setContentView(R.layout.fragment_compose_topic);

        mTypeSpinner = (Spinner) findViewById(R.id.type);
        mEditSubject = (EditText) findViewById(R.id.subject);
        tvSubjectNum = (TextView) findViewById(R.id.tvSubjectNum);
        mEditMessage = (ComposeEditText) findViewById(R.id.message);
        mEditMessage.setOnComposeActionListener(this);
        llBottomPain = (LinearLayout) findViewById(R.id.llBottomPain);

        LinearLayout tLinearLayout = (LinearLayout) findViewById(R.id.parent);
        // Tapping the empty part of the parent layout moves focus to the message editor and shows
        // the keyboard. The flag 1 is InputMethodManager.SHOW_IMPLICIT.
        tLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditMessage.setFocusable(true);
                mEditMessage.setFocusableInTouchMode(true);
                mEditMessage.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditMessage, 1);
            }
        });

        // Both helpers use views looked up above: initData writes tvSubjectNum, and initListener
        // attaches to mEditSubject and toggles llBottomPain. They must run after the findViewById
        // calls.
        initData();
        initListener();

        mAttachImageButton = (ImageButton) findViewById(R.id.attach_image);
        mAttachImageButton.setOnClickListener(this);

        mAttachPhotoButton = (ImageButton) findViewById(R.id.attach_photo);
        mAttachPhotoButton.setOnClickListener(this);

        // The spinner starts hidden. onLoadFinished shows it only when no typeid was preset and
        // the loader returned at least one type.
        mTypeSpinner.setVisibility(View.GONE);
        mTypeSpinner.setTextSizeInsp(12);
        mTypeSpinner.setTextColor(R.color.color_black_30);
        mTypeSpinner.setTitleText(R.string.select_post);
        mTypeSpinner.setDefaultSelectedText(R.string.select_post);

        // restore
        if (RESTORE_COMPOSE_TOPIC.equals(mAction)) {
            // The stored draft is cleared as soon as it is loaded, so it is offered only once. Its
            // message was saved with Html.toHtml, so Html.fromHtml turns it back into spans for
            // the editor.
            if (mTopicDraft != null) {
                PreferencesUtil.clearTopicDraft(this);

                mEditSubject.setText(mTopicDraft.getSubject());
                Spanned tSpanned = Html.fromHtml(mTopicDraft.getMessage().toString());
                mEditMessage.setSpanned(tSpanned);
            }
        }
        // read from saved draft
        else if (COMPOSE_TOPIC.equals(mAction) && PreferencesUtil.hasTopicDraft(this)) {
            // A fresh start that found a draft has already taken the branch above. This branch
            // covers a recreated activity whose saved action is COMPOSE_TOPIC while a draft is
            // stored.
            mTopicDraft = PreferencesUtil.restoreTopicDraft(this);
            PreferencesUtil.clearTopicDraft(this);

            mEditSubject.setText(mTopicDraft.getSubject());
            Spanned tSpanned = Html.fromHtml(mTopicDraft.getMessage().toString());
            mEditMessage.setSpanned(tSpanned);
        }

        setLeftTitle(R.string.title_edit_topic);
        // The post button is routed through onClick, which treats android.R.id.button2 and
        // R.id.btnSend as send.
        setPositiveButton(R.string.post, this);
        setNegativeButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (COMPOSE_TOPIC.equals(mAction) || RESTORE_COMPOSE_TOPIC.equals(mAction)) {

            mTypeSpinner.setAdapter(mTypeAdapter);
            mTypeSpinner.setOnItemSelectedListener(this);
            // The loader fetches the topic types for mFid, and the result arrives in
            // onLoadFinished.
            getLoaderManager().initLoader(TOPIC_TYPE_LOADER, null, this);
        }

        IntentMessageManager.postMessageWithNoParam("fake_status");
    }

    /**
     * 初始化变量
     */
    private void initData() {
        // If the config or its thread config is absent, both limits stay 0. The counter then shows
        // a maximum of 0, which means no limit.
        if (null != ConfigManager.getInstance().getAppConfig()
                && null != ConfigManager.getInstance().getAppConfig().getThreadConfig()) {
            ThreadConfig tThreadConfig = ConfigManager.getInstance().getAppConfig().getThreadConfig();
            mSubjectMaxNum = tThreadConfig.getMaxSubjectLength();
            mSubjectMinNum = tThreadConfig.getMinSubjectLength();
        }

        // The counter starts at "0" with the configured maximum as the second format argument.
        tvSubjectNum.setText(String.format(getString(R.string.show_input_num), "0", String.valueOf(mSubjectMaxNum)));
    }

    /**
     * 初始化点击事件 焦点 监听器等
     */
    private void initListener() {

        mTextWatcher = new TextWatcher() {
            // Holds the text seen in onTextChanged. afterTextChanged uses its length for the
            // counter and the cut.
            private CharSequence tTemp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tTemp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The caret position is captured before any truncation so it can be put back
                // afterwards.
                int tEditEnd = mEditSubject.getSelectionEnd();

                tvSubjectNum.setText(String.format(getString(R.string.show_input_num),
                        String.valueOf(tTemp.length()), String.valueOf(mSubjectMaxNum)));

                // Text over the limit is cut to the maximum. For example, with a maximum of 30, a
                // paste that makes 35 characters deletes 30 to 35, and a caret at 33 is clamped to
                // 30. The setText call fires this watcher again, but at 30 characters the check
                // fails, so the nested call only refreshes the counter.
                if (mSubjectMaxNum > 0 && tTemp.length() > mSubjectMaxNum) {
                    s.delete(mSubjectMaxNum, tTemp.length());
                    mEditSubject.setText(s);
                    mEditSubject.setSelection(tEditEnd > mSubjectMaxNum ? mSubjectMaxNum : tEditEnd);
                }
            }
        };

        mEditSubject.addTextChangedListener(mTextWatcher);

        // The bottom pane is hidden while the subject has focus and shown again when focus leaves.
        mEditSubject.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    llBottomPain.setVisibility(View.GONE);
                } else {
                    llBottomPain.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys mirror the ones read back in onCreate.
        outState.putString("fid", mFid);
        outState.putString("typeid", mTypeId);
        outState.putString("action", mAction);
        outState.putParcelable("topic_draft", mTopicDraft);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page-time recording, paired with recordPageEnd in onPause.
        BBSMiStatInterface.recordPageStart(this, TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        BBSMiStatInterface.recordPageEnd();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // A new batch resets the arrival counter and the path list. All paths are listed before
        // any load starts because ComposeViewTarget compares its arrival count against this list's
        // size. With 3 picks, the third bitmap to arrive brings the count to 3 and inserts all
        // three in pick order.
        case REQUEST_CODE_ALBUM:
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<ImageItem> tImages = data.getParcelableArrayListExtra("image_list");
                if (tImages != null && !tImages.isEmpty()) {
                    mCurrentPickPictureSize = 0;
                    mCurrentPickImages.clear();
                    for (ImageItem item : tImages) {
                        mCurrentPickImages.add(item.getData());
                    }
                    for (ImageItem item : tImages) {
                        loadUriImage(item.getData());
                    }
                }
            }
            break;

        case REQUEST_CODE_CAMERA:
            // The camera result forms a batch of one path, using the same counting as the album
            // case.
            if (resultCode == Activity.RESULT_OK && mTempCameraFile != null) {
                String path = mTempCameraFile.getPath();
                mCurrentPickPictureSize = 0;
                mCurrentPickImages.clear();
                mCurrentPickImages.add(path);
                loadUriImage(path);
                mTempCameraFile = null;
            }
            break;

        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /**
     * Decoding with inJustDecodeBounds reads only the image dimensions, without allocating pixels.
     */
    private void loadUriImage(String path) {
        BitmapFactory.Options tOptions = new BitmapFactory.Options();
        tOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, tOptions);

        //压缩图片
        int tMaxWidth = PxUtil.getEditTextMaxWidth(this);
        // The display width is half the editor width, or the full width when the image is wider
        // than that half, and the height keeps the aspect ratio. With an editor width of 1000, an
        // 800x600 image becomes 1000x750, and a 300x400 image becomes 500x666 after integer
        // division.
        int tWidth = tMaxWidth / 2;
        if (tOptions.outWidth > tMaxWidth / 2) {
            tWidth = tMaxWidth;
        }
        int tHeight = tOptions.outHeight * tWidth / tOptions.outWidth;

        ImageUtils.loadUriImage(this, path, tWidth, tHeight,
                new ComposeViewTarget<>(this, path));
    }

    /**
     * 将图片插入进EditText
     */
    private void insertPictureByPickOrder() {
        // Walks the batch in pick order and looks up each bitmap by path. Paths with no stored
        // bitmap are skipped.
        Bitmap resource = null;
        if (mCurrentPickImages == null) {
            return;
        }
        for (String imagePath : mCurrentPickImages) {
            resource = mBitmapSource.get(imagePath);
            if (resource != null) {
                mEditMessage.insertUriImageSpan(resource, UriUtil.buildFileUri(imagePath));
            }
        }
    }

    /**
     * @return 获取EditText中的Span
     */
    public List<Object> getSpans() {
        // Copies the editor content and collects every span of any type. An empty list is returned
        // when there are none; otherwise the list is a fixed-size view of the array.
        List<Object> spanList = new ArrayList<Object>();
        SpannableString spannableString = new SpannableString(mEditMessage.getEditableText());
        Object[] spans = spannableString.getSpans(0, spannableString.length(), Object.class);
        if (spans != null && spans.length > 0) {
            spanList = Arrays.asList(spans);
        }

        return spanList;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * 检测submit请求前输入数据的合法性
     */
    private boolean ensureTopicField() {
        // The checks short-circuit in this order: action, topic type, subject length and then
        // message, so evaluation stops at the first failure. The type check is skipped when the
        // adapter is empty, which happens when no types were loaded or a typeid was preset. A
        // subject maximum of 0 is passed as -1.
        return (COMPOSE_TOPIC.equals(mAction) || RESTORE_COMPOSE_TOPIC.equals(mAction))
                && (mTypeAdapter.isEmpty() || ensureFieldTopicType())
                && UiUtil.ensureTextField(mEditSubject, R.string.subject_label, mSubjectMinNum, mSubjectMaxNum > 0 ? mSubjectMaxNum : -1)
                && ensureMessageField();
    }

    /**
     * 检测发帖的消息内容
     *
     * @return 如果通过检测，返回true
     */
    private boolean ensureMessageField() {
        boolean result = false;
        // A length of zero or less is reported as empty, and 1 to 14 as too short against a
        // minimum of 15. A length of 15 or more passes.
        int length = mEditMessage.getImageTextLength(5);

        if (length <= 0) {
            UiUtil.showToast(getString(R.string.warning_field_empty, getString(R.string.message_label)));
        } else if (length < 15) {
            String tQuantityString = getResources()
                    .getQuantityString(R.plurals.remark_min_error, 15);
            String tFormatterString = String
                    .format(tQuantityString, getString(R.string.message_label), String.valueOf(15));
            UiUtil.showToast(tFormatterString);
        } else {
            result = true;
        }

        return result;
    }

    /**
     * 检测帖子类型的数据
     *
     * @return 如果通过检测，返回true
     */
    private boolean ensureFieldTopicType() {
        boolean result = false;
        if (mType == null) {
            UiUtil.showToast(getString(R.string.warning_field_empty, getString(R.string.topic_type_label)));
        } else if (mType.id.equals("-1")) {
            UiUtil.showToast(getString(R.string.warning_field_invalid, getString(R.string.topic_type_label)));
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Sets a cancelled result and then runs the back handling, which may still show the
        // save-draft dialog.
        case android.R.id.home:
            setResult(RESULT_CANCELED);
            onBackPressed();
            break;

        case android.R.id.button2:
        case R.id.btnSend:
            clickSendBtn();
            break;

        case R.id.attach_photo:
            // 无需申请相机权限时直接拍照
            if (!PermissionUtil.checkAndRequestPermission(this, Manifest.permission.CAMERA, 1)) {
                // The returned file is kept so that the REQUEST_CODE_CAMERA result can load the
                // picture from it.
                mTempCameraFile = CameraUtil.takePhoto(this, R.string.start_camera_failed);
            }
            break;
        case R.id.attach_image:
            ActionUtil.pickImage(this);
            break;

        default:
            break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        // Permission results are handed to CameraUtil along with this activity.
        CameraUtil.onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }

    /**
     * 清除选取图片的缓存
     */
    private void clearPickPictureCache() {
        // Clears the shared bitmaps, the text-order list and the arrival counter, but leaves
        // mCurrentPickImages as it is. It is called after a send and in onDestroy.
        mTotalPictureOrders.clear();
        mBitmapSource.clear();
        mCurrentPickPictureSize = 0;
    }

    /**
     * 发送帖子按钮事件处理
     */
    private void clickSendBtn() {
        // Network state is checked before validation, so no field warnings appear while offline.
        if (NetWorkStatusManager.getInstance().isNotNetworkConnected()) {
            UiUtil.showToast(R.string.net_work_error);
        } else if (ensureTopicField()) {
            if (COMPOSE_TOPIC.equals(mAction) || RESTORE_COMPOSE_TOPIC.equals(mAction)) {

                BBSMiStatInterface.recordCountEvent(Analytics.Category.FORUM, Analytics.Key.CLICK_POST_COMFIRM);

                // The posted draft keeps the message as spanned text. The picture order is cloned
                // because clearPickPictureCache below clears mTotalPictureOrders in place. The
                // intent's extras hold d itself until startService, so the type id set on d
                // afterwards still reaches the service.
                TopicDraft d = new TopicDraft(mEditSubject.getText().toString(), mEditMessage.getText(), mFid);
                ArrayList<String> tTempArrayList = (ArrayList<String>) mTotalPictureOrders.clone();
                d.setPictureOrders(tTempArrayList);
                Intent intent = new Intent(this, SyncService.class).setAction("post_topic")
                        .putExtra("message", d)
                        .putExtra("db_uri", mDbUri);
                clearPickPictureCache();

                // A preset typeid wins unless it is empty or "0". Otherwise the spinner's choice
                // is used when types were loaded; validation has then already made sure mType is
                // set.
                if (StringUtils.notEmpty(mTypeId) && !mTypeId.equals("0")) {
                    d.setTypeId(mTypeId);
                } else if (!mTypeAdapter.isEmpty()) {
                    d.setTypeId(mType.id);
                }

                // A second draft is built with the message converted to HTML and saved to
                // preferences, the same format onCreate reads back.
                TopicDraft tDraft = new TopicDraft(mEditSubject.getText().toString(), mEditMessage.getText(), mFid);
                tDraft.setMessage(Html.toHtml((Spanned) tDraft.getMessage()));
                PreferencesUtil.saveTopicDraft(getApplicationContext(), tDraft);

                startService(intent);
                // The result carries the post intent. The finish event is posted through
                // IntentMessageManager before the screen closes.
                setResult(RESULT_OK, intent);
                sendComposeTopicFinishEvent();
                finish();
            }
        }
    }

    /**
     * 发送发帖完成的消息
     */
    private void sendComposeTopicFinishEvent() {
        IntentMessageManager.getInstance().postMessage(new IntentResultEvent("send_topic"));
    }

    // OnComposeActionListener
    @Override
    public void onTextRemoved(CharSequence s) {

    }

    @Override
    public void onDrawableSpanRemoved(DynamicDrawableSpan[] spans) {

    }

    @Override
    public void onDrawableSpanAdded(DynamicDrawableSpan[] spans) {
        // Collects every UriImageSpan now in the text, not only the newly added spans, so the
        // order is always rebuilt from the full content.
        List<Object> tSpanList = getSpans();
        Spanned cs = mEditMessage.getText();
        List<UriImageSpan> tTotalUriImage = new ArrayList<UriImageSpan>();
        if (cs instanceof Spanned) {
            for (Object o : tSpanList) {
                if (o instanceof UriImageSpan) {
                    tTotalUriImage.add((UriImageSpan) o);
                }
            }
        }
        notifyPictureOrder(cs, tTotalUriImage);
    }

    /**
     * 获取EditText 中图片的顺序
     *
     * @param cs              EditText中的内容
     * @param totalImageSpans EditText中的所有图片
     */
    private void notifyPictureOrder(Spanned cs, List<UriImageSpan> totalImageSpans) {
        if (totalImageSpans != null) {
            // The TreeMap is keyed by each span's start offset, and its comparator matches natural
            // order, so iteration runs left to right. For example, spans at 40 for b.jpg and at 12
            // for a.jpg give [a.jpg, b.jpg]. Spans sharing a start offset keep only the last one.
            Map<Integer, String> cache = new TreeMap<Integer, String>(new Comparator<Integer>() {

                @Override
                public int compare(Integer lhs, Integer rhs) {
                    return lhs.compareTo(rhs);
                }
            });
            for (UriImageSpan u : totalImageSpans) {
                cache.put(cs.getSpanStart(u), u.getUri().toString());
            }
            Set<Integer> keySet = cache.keySet();
            Iterator<Integer> iter = keySet.iterator();
            ArrayList<String> orderList = new ArrayList<String>();
            while (iter.hasNext()) {
                Integer key = iter.next();
                orderList.add(cache.get(key));
            }
            // The field is given a new list here instead of being cleared and refilled.
            mTotalPictureOrders = orderList;
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        Loader<Object> loader = null;
        switch (id) {
        case TOPIC_TYPE_LOADER:
            // Any other id leaves the loader null.
            loader = new TopicTypeLoader(this, mFid);
            break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        List<TopicType> list;
        switch (loader.getId()) {
        case TOPIC_TYPE_LOADER:
            // The adapter is cleared on every load. With a preset typeid, or with no types
            // returned, the spinner stays hidden and the adapter stays empty, which makes
            // ensureTopicField skip the type check.
            mTypeAdapter.clear();
            list = (List<TopicType>) data;
            if (StringUtils.isEmpty(mTypeId) || mTypeId.equals("0")) {
                if (list == null || list.size() <= 0) {
                    // 隐藏帖子类型选择器，点发帖按钮时，不需要帖子类型的非空检测
                    mTypeSpinner.setVisibility(View.GONE);
                    break;
                }
                mTypeSpinner.setVisibility(View.VISIBLE);
                mTypeAdapter.addAll(list);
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
        // Tracks the spinner's selection for ensureFieldTopicType and the posted type id.
        mType = mTypeAdapter.getItem(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onBackPressed() {
        // The dialog appears only when the subject or the message has text and no choice has been
        // made yet. Saving stores an HTML draft, and not saving clears the stored one. Otherwise
        // the keyboard is hidden from the focused view and the screen finishes.
        if (!mHadIntercept && (
                !TextUtils.isEmpty(mEditSubject.getText()) || !TextUtils.isEmpty(mEditMessage.getText()))) {
            String title = getString(R.string.save_draft_hint);
            String content = getString(R.string.if_save);
            UiUtil.showMessageDialog(this, title, content, R.string.save, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TopicDraft tDraft = new TopicDraft(mEditSubject.getText().toString(), mEditMessage.getText(),
                            mFid);
                    tDraft.setMessage(Html.toHtml((Spanned) tDraft.getMessage()));
                    PreferencesUtil.saveTopicDraft(getApplicationContext(), tDraft);
                    setResult(RESULT_CANCELED);
                    mHadIntercept = true;
                    dialog.dismiss();
                    finish();
                }
            }, R.string.do_not_save, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // clear saved draft
                    PreferencesUtil.clearTopicDraft(getApplicationContext());
                    setResult(RESULT_CANCELED);
                    mHadIntercept = true;
                    dialog.dismiss();
                    finish();
                }
            });
        } else {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the static picture caches before the activity goes away.
        clearPickPictureCache();
        super.onDestroy();
    }

    //************** inner class  ********

    private static class TypeAdapter extends ArrayAdapter<TopicType> {
        public TypeAdapter(Context context) {
            // The resource id 0 is not used for rendering, because getView inflates its own item
            // layout.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.bbs_spinner_list_item, parent, false);
            } else {
                view = convertView;
            }
            TopicType type = getItem(position);
            // Each row shows the TopicType's toString text.
            UiUtil.findTextViewById(view, R.id.spinner_list_text).setText(type.toString());
            return view;
        }
    }

    /**
     * Glide target for one picked path. It holds the activity through a SoftReference, so a
     * pending load does not keep the activity strongly reachable. It writes to the static fields,
     * and when the arrival count reaches the batch size it triggers insertion for the whole batch.
     * A resource that is not a Bitmap is neither stored nor counted.
     */
    private static class ComposeViewTarget<T> extends SimpleTarget<T> {

        private SoftReference<ComposeTopicActivity> mComposeTopicActivity;
        private String mPath;

        public ComposeViewTarget(ComposeTopicActivity composeTopicActivity, String path) {
            mComposeTopicActivity = new SoftReference<ComposeTopicActivity>(composeTopicActivity);
            mPath = path;
        }

        @Override
        public void onResourceReady(T resource, GlideAnimation<? super T> glideAnimation) {
            if (mComposeTopicActivity.get() != null && resource instanceof Bitmap) {
                mBitmapSource.put(mPath, (Bitmap) resource);
                if (mCurrentPickImages.size() == ++mCurrentPickPictureSize) {
                    mComposeTopicActivity.get().insertPictureByPickOrder();
                }
            }
        }
    }

}
