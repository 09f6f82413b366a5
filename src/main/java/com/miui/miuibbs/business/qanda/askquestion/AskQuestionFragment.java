/*
 * A screen for composing a reward question: a subject field with a live length counter, a rich
 * message editor that takes inline images, camera and gallery attachment buttons, and a reward
 * amount table. On creation it restores the thread type from saved state and sends a daily-credit
 * request; the request's callbacks decide whether the reward button is shown and cap the
 * selectable amount. Sending checks the network and field lengths, builds request params, saves a
 * draft, passes the params to SyncService through an intent action, and finishes the activity with
 * RESULT_OK. Picked or captured images are measured, loaded asynchronously and inserted as spans
 * into the message. Soft keyboard callbacks work with the reward button so that, when the keyboard
 * is open, the table is shown only after the keyboard has closed.
 */
package com.miui.miuibbs.business.qanda.askquestion;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.miui.miuibbs.R;
import com.miui.miuibbs.SyncService;
import com.miui.miuibbs.business.configmanager.ConfigManager;
import com.miui.miuibbs.business.configmanager.ThreadConfig;
import com.miui.miuibbs.provider.ForumDisplayInfo;
import com.miui.miuibbs.provider.SoftKeyboardStateHelper;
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
import com.miui.miuibbs.utility.Constants;
import com.miui.miuibbs.utility.DeviceManager;
import com.miui.miuibbs.utility.IntentExtra;
import com.miui.miuibbs.widget.ComposeEditText;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.List;

/**
 * The host must be an AskQuestionActivity, because onCreate casts getActivity() to it. One onClick
 * handles both the activity's toolbar buttons and this fragment's own buttons.
 */
public class AskQuestionFragment extends Fragment implements View.OnClickListener, AskQuestionDailyCreditRequest.ResponseCallback{
    private static final String TAG = AskQuestionFragment.class.getSimpleName();

    /**
     * These static limits are shared by every instance. initData overwrites them from ThreadConfig
     * when that config exists, so later instances start from the last loaded values rather than
     * these numbers.
     */
    public static int sTitleMinNum = 3;
    public static int sTitleMaxNum = 20;

    private AskQuestionDailyCreditRequest mAskQuestionDailyCreditRequest;

    private TextView tvSubjectNum;
    private EditText etSubject;
    private ComposeEditText cetMessage;
    private ImageButton iBtnAttachPhoto;
    private ImageButton iBtnAttachImage;
    private ImageButton iBtnSelectWealth;
    private TextView tvSelectedWealth;
    private LinearLayout llParent;

    private String mSpecial = "3";//默认悬赏帖
    private String mSelectedRewardPrice = "0"; //悬赏帖时候选悬赏的值
    private int[] mSelectedValues; //悬赏的选择的值区间

    private ForumDisplayInfo mForumDisplayInfo;
    private AskQuestionActivity mActivity;
    private File mTempCameraFile;
    private WealthTableLayout wealthTableLayout;
    private TextWatcher mTextWatcher;
    /**
     * Set when the reward button is tapped while the keyboard is open. The next keyboard state
     * callback consumes it and shows the table.
     */
    private boolean mIsClickSelectWealthWhenKeyboardOpen = false;
    /**
     * Kept current by the SoftKeyboardStateHelper callbacks and read by clickSelectWealthBtn.
     */
    private boolean mOpenSoftKeyboard = false;
    private LinearLayout llBottomPain;

    public static AskQuestionFragment newInstance() {
        return new AskQuestionFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the thread type is stored under "special"; onCreate reads it back on recreation.
        outState.putString("special", mSpecial);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the default "3" stays, though restoreDraft may replace it later.
        if (savedInstanceState != null) {
            mSpecial = savedInstanceState.getString("special");
        }
        mActivity = ((AskQuestionActivity) getActivity());
        mForumDisplayInfo = DeviceManager.getInstance().getDeviceInfo();
        mAskQuestionDailyCreditRequest = new AskQuestionDailyCreditRequest(mActivity);
        mAskQuestionDailyCreditRequest.setResponseCallback(this);
        // The request is sent at creation. onResponseSuccess or onResponseFail then fills or hides
        // the reward table and its button.
        mAskQuestionDailyCreditRequest.sendRequest();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View vFragmentRoot = inflater.inflate(R.layout.fragment_ask_question, container, false);
        // The views are bound first because the next calls dereference them. restoreDraft inside
        // initData sets the subject before the TextWatcher is attached, so restored text does not
        // pass through the length check or the counter update.
        initView(vFragmentRoot);
        initData();
        initListener();
        addSoftKeyboardStateListenerForView(vFragmentRoot);
        return vFragmentRoot;
    }

    private void initView(View view) {
        etSubject = (EditText) view.findViewById(R.id.etSubject);
        tvSubjectNum = (TextView) view.findViewById(R.id.tvSubjectNum);
        cetMessage = (ComposeEditText) view.findViewById(R.id.cetMessage);
        llBottomPain = (LinearLayout) view.findViewById(R.id.llBottomPain);
        iBtnAttachPhoto = (ImageButton) view.findViewById(R.id.iBtnAttachPhoto);
        iBtnAttachImage = (ImageButton) view.findViewById(R.id.iBtnAttachImage);
        iBtnSelectWealth = (ImageButton) view.findViewById(R.id.iBtnSelectWealth);
        // Stays hidden until onResponseSuccess reveals it.
        iBtnSelectWealth.setVisibility(View.GONE);
        tvSelectedWealth = (TextView) view.findViewById(R.id.tvSelectedWealth);
        wealthTableLayout = (WealthTableLayout) view.findViewById(R.id.wealthTableLayout);
        llParent = (LinearLayout) view.findViewById(R.id.llParent);
    }

    private void initData() {
        // When there is no config, the previous limits and a null reward array are kept.
        if (ConfigManager.getInstance().getAppConfig() != null && ConfigManager.getInstance().getAppConfig().getThreadConfig() != null) {
            ThreadConfig tThreadConfig = ConfigManager.getInstance().getAppConfig().getThreadConfig();
            mSelectedValues = tThreadConfig.getRewards();
            sTitleMaxNum = tThreadConfig.getMaxSubjectLength();
            sTitleMinNum = tThreadConfig.getMinSubjectLength();
        }
        // A config that gives a null or empty reward array falls back to
        // WealthTableLayout.DEFAULT_VALUES.
        mSelectedValues = mSelectedValues != null && mSelectedValues.length != 0 ? mSelectedValues : WealthTableLayout.DEFAULT_VALUES;

        // The counter starts at zero against the maximum; with the default limits it reads 0 and
        // 20.
        tvSubjectNum.setText(String.format(getString(R.string.show_input_num), "0", String.valueOf(sTitleMaxNum)));

        restoreDraft();
    }

    boolean isNeedSave() {
        // True when either field holds any text.
        return StringUtils.notEmpty(etSubject.getText().toString())|| StringUtils.notEmpty(cetMessage.getText().toString());
    }

    void saveDraft() {
        // The forum id stays empty when there is no device info.
        String tFid = "";
        if (mForumDisplayInfo != null) {
            tFid = mForumDisplayInfo.getForumId();
        }
        AskQuestionDraft tDraft = new AskQuestionDraft(etSubject.getText().toString(),
                cetMessage.getText(), tFid, mSpecial, mSelectedRewardPrice);
        // The message is stored as HTML so its spans, such as inline images, can be rebuilt by
        // Html.fromHtml in restoreDraft. The cast relies on the editor's Editable also being a
        // Spanned.
        tDraft.setMessage(Html.toHtml((Spanned) tDraft.getMessage()));
        PreferencesUtil.saveAskQuestionDraft(getActivity(), tDraft);
    }

    private void restoreDraft() {
        AskQuestionDraft tDraft = PreferencesUtil.restoreAskQuestion(getActivity());
        // The stored draft is cleared as soon as it is read, so a draft is applied at most once.
        if (tDraft != null) {
            PreferencesUtil.clearAskQuestionDraft(getActivity());
            etSubject.setText(tDraft.getSubject());
            Spanned tSpanned = Html.fromHtml(tDraft.getMessage().toString());
            cetMessage.setSpanned(tSpanned);
            mSpecial = tDraft.getSpecial();
            mSelectedRewardPrice = tDraft.getRewardPrice();
        }
        PreferencesUtil.clearAskQuestionDraft(getActivity());
    }

    private void initListener() {
        mTextWatcher = new TextWatcher() {
            private CharSequence tTemp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the changed text for afterTextChanged.
                tTemp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cursor position is captured before the text is reset, so it can be clamped
                // afterwards.
                int tEditEnd = etSubject.getSelectionEnd();
                // The count is written before truncation. The delete and setText below fire this
                // watcher again, and that second pass rewrites the count with the shorter length.
                tvSubjectNum.setText(String.format(getString(R.string.show_input_num), String.valueOf(tTemp.length()), String.valueOf(sTitleMaxNum)));
                if (tTemp.length() > sTitleMaxNum) {
                    // Example: 23 characters with a maximum of 20 deletes positions 20 to 23, and
                    // a cursor at 23 is clamped to 20.
                    s.delete(sTitleMaxNum, tTemp.length());
                    etSubject.setText(s);
                    etSubject.setSelection(tEditEnd > sTitleMaxNum ? sTitleMaxNum : tEditEnd);
                }
            }
        };
        iBtnAttachImage.setOnClickListener(this);
        iBtnAttachPhoto.setOnClickListener(this);
        iBtnSelectWealth.setOnClickListener(this);
        etSubject.addTextChangedListener(mTextWatcher);
        etSubject.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the subject has focus, the bottom pane with the attachment and reward
                // buttons is hidden and the reward table is closed. The pane comes back when focus
                // leaves.
                if(hasFocus){
                    llBottomPain.setVisibility(View.GONE);
                    wealthTableLayoutVisibleGone();
                }else{
                    llBottomPain.setVisibility(View.VISIBLE);
                }
            }
        });
        cetMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wealthTableLayoutVisibleGone();
            }
        });

        cetMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    wealthTableLayoutVisibleGone();
                }
            }
        });

        // Tapping the empty area moves focus to the message editor and asks for the soft keyboard.
        llParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cetMessage.setFocusable(true);
                cetMessage.setFocusableInTouchMode(true);
                cetMessage.requestFocus();
                InputMethodManager tImm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                tImm.showSoftInput(cetMessage, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    private void wealthTableLayoutVisibleGone() {
        // The table's visibility and the button's selected state are reset together so they stay
        // in step.
        wealthTableLayout.setVisibility(View.GONE);
        iBtnSelectWealth.setSelected(false);
    }

    private void addSoftKeyboardStateListenerForView(View view) {
        SoftKeyboardStateHelper tSoftKeyboardStateHelper = new SoftKeyboardStateHelper(view);
        tSoftKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened() {
                softKeyboardStatusChange(true);
            }

            @Override
            public void onSoftKeyboardClosed() {
                softKeyboardStatusChange(false);
            }
        });
    }

    private void softKeyboardStatusChange(boolean isOpen) {
        // Runs on both open and close. A pending reward tap is consumed by whichever event comes
        // next and always makes the table visible.
        mOpenSoftKeyboard = isOpen;
        if (mIsClickSelectWealthWhenKeyboardOpen) {
            mIsClickSelectWealthWhenKeyboardOpen = false;
            wealthTableLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment becomes the listener for the activity's back arrow and send button; onClick
        // tells them apart by view id.
        mActivity.setTitle(R.string.title_edit_topic);
        mActivity.setLeftArrayOnClickListener(this);
        mActivity.setRightBtnOnClickListener(R.string.ask_question, AskQuestionFragment.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BBSMiStatInterface.recordPageStart(mActivity, TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        BBSMiStatInterface.recordPageEnd();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.home:
                clickActionBarHome();
                break;
            case R.id.btnSend:
                clickActionBarSendBtn();
                break;
            case R.id.iBtnAttachPhoto:
                clickAttachPhoto();
                break;
            case R.id.iBtnAttachImage:
                ActionUtil.pickImage(AskQuestionFragment.this);
                break;
            case R.id.iBtnSelectWealth:
                clickSelectWealthBtn();
                break;
            default:
                break;
        }
    }

    private void clickActionBarHome() {
        // The cancel result is set before the back press, so the caller receives RESULT_CANCELED.
        mActivity.setResult(Activity.RESULT_CANCELED);
        mActivity.onBackPressed();
    }

    private void clickActionBarSendBtn() {
        // Each failed check returns early and leaves the screen open with its input.
        if (NetWorkStatusManager.getInstance().isNotNetworkConnected()) {
            UiUtil.showToast(R.string.net_work_error);
            return;
        }

        if (!ensureTopicField()) {
            return;
        }

        // The params are read from the fields before saveDraft runs. The draft is then saved, the
        // SyncService action is started, and the activity finishes with RESULT_OK.
        Intent tIntent = new Intent(mActivity, SyncService.class).
                setAction("fetch_q_and_a_ask").putExtra("message", getAskQuestionRequestParams());
        saveDraft();
        mActivity.startService(tIntent);

        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

    private AskQuestionRequestParams getAskQuestionRequestParams() {
        AskQuestionRequestParams tAskQuestionRequestParams = new
                AskQuestionRequestParams(etSubject.getText().toString(), cetMessage.getText());
        // fid keeps its default when there is no device info. special and rewardprice carry the
        // thread type and the reward picker's state.
        if (mForumDisplayInfo != null) {
            tAskQuestionRequestParams.fid = mForumDisplayInfo.getForumId();
        }
        tAskQuestionRequestParams.fromClient = Constants.FROM_CLIENT;
        tAskQuestionRequestParams.feedbackId = "";
        tAskQuestionRequestParams.special = mSpecial;
        tAskQuestionRequestParams.rewardprice = mSelectedRewardPrice;
        return tAskQuestionRequestParams;
    }

    private boolean ensureTopicField() {
        // The subject must fall between sTitleMinNum and sTitleMaxNum. The message is checked only
        // when the subject passes, with a minimum of 15 and -1 passed as its maximum.
        return UiUtil.ensureTextField(etSubject, R.string.subject_label, sTitleMinNum, sTitleMaxNum) &&
                UiUtil.ensureTextField(cetMessage, R.string.message_label, 15, -1);
    }

    private void clickSelectWealthBtn() {
        // The target state is computed first. Example: the table is GONE and the keyboard is open,
        // so the button becomes selected, the flag is set and the keyboard is hidden; the close
        // callback then makes the table VISIBLE.
        int tChangeVisibilityState = wealthTableLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
        iBtnSelectWealth.setSelected(tChangeVisibilityState == View.VISIBLE);
        if (mOpenSoftKeyboard) {
            mIsClickSelectWealthWhenKeyboardOpen = true;
            InputMethodManager tImm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            tImm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            wealthTableLayout.setVisibility(tChangeVisibilityState);
        }
    }

    private void clickAttachPhoto() {
        // Permission request code 1. When the call returns false the camera is started at once,
        // and the returned file is kept so onActivityResult can load the captured photo.
        boolean tRequesting = PermissionUtil.checkAndRequestPermission(mActivity, Manifest.permission.CAMERA, 1);
        if (!tRequesting) {
            mTempCameraFile = CameraUtil.takePhoto(AskQuestionFragment.this, R.string.start_camera_failed);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The permission outcome is passed on to CameraUtil together with this fragment.
        CameraUtil.onRequestPermissionsResult(AskQuestionFragment.this,requestCode,permissions,grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case IntentExtra.REQUEST_PICK_IMAGE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    List<ImageItem> tImages = data.getParcelableArrayListExtra("image_list");
                    if (tImages != null) {
                        // Each picked image with a non-empty data path is loaded in list order.
                        for (ImageItem image : tImages) {
                            if (!StringUtils.isEmpty(image.getData())) {
                                loadUriImage(image.getData());
                            }
                        }
                    }
                }
                break;
            case IntentExtra.REQUEST_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK && mTempCameraFile != null) {
                    String tPath = mTempCameraFile.getPath();
                    if (!StringUtils.isEmpty(tPath)) {
                        // The temp file is cleared before loading, so a repeated result cannot
                        // load the same photo again.
                        mTempCameraFile = null;
                        loadUriImage(tPath);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void loadUriImage(String path) {
        BitmapFactory.Options tOptions = new BitmapFactory.Options();
        // Only the image bounds are decoded, which gives its size without allocating pixels.
        tOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, tOptions);
        int width = PxUtil.getScreenWidth(getActivity()) / 2;
        // The target width is half the screen unless the image is wider than that, in which case
        // it is the full screen width. Example: on a 1080 screen a 400-wide image gets 540, while
        // an 800x600 image gets 1080 wide and 1080*600/800 = 810 high.
        if (tOptions.outWidth > PxUtil.getScreenWidth(getActivity()) / 2) {
            width = PxUtil.getScreenWidth(getActivity());
        }
        int height = width * tOptions.outHeight / tOptions.outWidth;
        ImageUtils.loadUriImage(mActivity,path,width,height,new AAndQViewTarget<>(AskQuestionFragment.this,path));
    }


    @Override
    public void onResponseSuccess(AskQuestionDailyCreditResult askQuestionDailyCreditResult) {
        // The cap is the smaller of the remaining daily reward and the user's credit. Example:
        // rewardleft 50 and usercredit 30 give 30. The table is then filled, its listener set, and
        // the button shown.
        wealthTableLayout.setCurrentWealth(getMinWealth(askQuestionDailyCreditResult.rewardleft, askQuestionDailyCreditResult.usercredit));
        wealthTableLayout.setData(mSelectedValues);
        wealthTableLayout.setOnClickWealthTableItemListener(new WealthTableRow.OnClickWealthTableItemListener() {
            @Override
            public void OnClickWealthTableItem(View v, String value) {
                mSelectedRewardPrice = value;
                // A reward of "0" hides the label. Any other value is parsed as an int to pick the
                // plural form of the label text.
                if ("0".equals(value)) {
                    tvSelectedWealth.setVisibility(View.GONE);
                } else {
                    tvSelectedWealth.setText(String.format(getResources().getQuantityString(R.plurals.select_wealth_value, Integer.parseInt(mSelectedRewardPrice)), mSelectedRewardPrice));
                    tvSelectedWealth.setVisibility(View.VISIBLE);
                }
            }
        });
        iBtnSelectWealth.setVisibility(View.VISIBLE);

    }

    private int getMinWealth(int rewardLeft, int userCredit) {
        // When the two values are equal, userCredit is returned, which is the same number.
        return rewardLeft >= userCredit ? userCredit : rewardLeft;
    }

    @Override
    public void onResponseFail(String desc) {
        // The button is hidden and the table closed. mSelectedRewardPrice keeps whatever value it
        // already had.
        wealthTableLayoutVisibleGone();
        iBtnSelectWealth.setVisibility(View.GONE);
    }

    @Override
    public void onNetWorkNotAvailable() {

    }

    /**
     * A Glide target that puts a loaded Bitmap into the message editor as an image span, using a
     * file URI built from the path. The soft reference means a pending load does not keep the
     * fragment reachable on its own. Resources that are not Bitmaps are ignored.
     */
    private static class AAndQViewTarget<T> extends SimpleTarget<T> {
        private SoftReference<AskQuestionFragment> mAskQuestionFragment;
        private String mPath;

        public AAndQViewTarget(AskQuestionFragment askQuestionFragment, String path) {
            mAskQuestionFragment = new SoftReference<>(askQuestionFragment);
            mPath = path;
        }

        @Override
        public void onResourceReady(T resource, GlideAnimation<? super T> glideAnimation) {
            if (mAskQuestionFragment.get() == null)
                return;
            if (resource instanceof Bitmap) {
                mAskQuestionFragment.get().cetMessage.insertUriImageSpan((Bitmap) resource, UriUtil.buildFileUri(mPath));
            }
        }
    }

    @Override
    public void onDestroy() {
        // The watcher added in initListener is removed before the superclass teardown.
        etSubject.removeTextChangedListener(mTextWatcher);
        super.onDestroy();
    }
}
