package com.miui.miuibbs.myspace;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.LoginActivity;
import com.miui.miuibbs.activity.SwipeBaseActivity;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.constant.UriConstant;
import com.miui.miuibbs.provider.BaseResponse;
import com.miui.miuibbs.provider.BbsProvider;
import com.miui.miuibbs.provider.CheckStatusInfo;
import com.miui.miuibbs.provider.MyInfo;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.qrcode.ScanQrcodeActivity;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.PermissionUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.IntentExtra;
import com.miui.miuibbs.utility.LoadCookieAsyncTask;
import com.miui.miuibbs.utility.Util;
import com.miui.miuibbs.widget.AlertDialog;
import com.miui.miuibbs.widget.BasePreferenceFragment;
import com.miui.miuibbs.widget.ExitPreference;
import com.miui.miuibbs.widget.LabelPreference;
import com.miui.miuibbs.widget.PreferenceSpace;
import com.miui.miuibbs.widget.TitleActionBar;
import com.xiaomi.market.sdk.UpdateResponse;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.market.sdk.XiaomiUpdateListener;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class MySpaceEntryFragment extends BasePreferenceFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    private static final String KEY_CHECK_IN = "check_in";
    private static final String KEY_NOTIFICATION = "notification";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_TRAFFIC_RECHARGE = "traffic_recharge";
    private static final String KEY_SETTING = "setting";
    private static final String KEY_MISSION = "mission";
    private static final String KEY_PRIZE = "prize";
    private static final String KEY_CREDITS_MARKET = "credits_market";
    private static final String KEY_FOOT_SPACE = "foot_space";
    private static final String KEY_CHECK_UPDATE = "check_update";
    private static final String KEY_EXIT = "exit";
    private static final String WORK_THREAD = "workThread";
    private static final int MESSAGE_LOADER_ID = 0;
    private static final int NOTIFICATION_LOADER_ID = 1;
    private static final String TAG =  "MySpaceEntryFragment";
    private LabelPreference mCheckIn;
    private LabelPreference mNotification;
    private LabelPreference mMessage;
    private LabelPreference mTrafficRecharge;
    private LabelPreference mSetting;
    private LabelPreference mMission;
    private LabelPreference mPrize;
    private LabelPreference mCreditsMarket;
    private LabelPreference mCheckUpdate;
    private PreferenceSpace mFootSpace;
    private ExitPreference mExit;
    private ListView mPreferences;
    private TextView mMySignInView;
    private RequestQueue mQueue;
    private Handler mHandler;
    private Handler mWorkHandler;
    private HandlerThread mWorkThread;
    private View mInfoView;
    private View mHeadView;
    private ImageView arrow;
    private View mMyForum;
    private TextView mForumTitle;
    private TextView mForumValue;
    private ImageView mMyAvatar;
    private TextView mMyName;
    private View mMyFavourite;
    private TextView mFavouriteTitle;
    private TextView mFavouriteValue;
    private TextView mMyCredits;
    private View mMyWealth;
    private TextView mWealthTitle;
    private TextView mWealthValue;
    private TextView mMyGroup;

    private MySpaceController mController;

    private LoadCookieAsyncTask mLoadCookieTask;
    private Map<String, String> mCookie;
    private MyInfo mMyInfo;
    private boolean mLogin;

    public static MySpaceEntryFragment newInstance() {
        return new MySpaceEntryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.fragment_my_space);
        mCheckIn = (LabelPreference) findPreference(KEY_CHECK_IN);
        mNotification = (LabelPreference) findPreference(KEY_NOTIFICATION);
        mMessage = (LabelPreference) findPreference(KEY_MESSAGE);
        mTrafficRecharge = (LabelPreference) findPreference(KEY_TRAFFIC_RECHARGE);
        mSetting = (LabelPreference) findPreference(KEY_SETTING);
        mMission = (LabelPreference) findPreference(KEY_MISSION);
        mPrize = (LabelPreference) findPreference(KEY_PRIZE);
        mCreditsMarket = (LabelPreference) findPreference(KEY_CREDITS_MARKET);
        mFootSpace = (PreferenceSpace) findPreference(KEY_FOOT_SPACE);
        mCheckUpdate = (LabelPreference) findPreference(KEY_CHECK_UPDATE);
        mExit = (ExitPreference) findPreference(KEY_EXIT);

        mCheckUpdate.showArrow(false);
        mCheckUpdate.showContent(true);
        mCheckUpdate.setContent("2.8.2");

        mCheckIn.showMessage(true);
        mCheckIn.setMessage(getString(R.string.extra_message_my_space_check_in));
        mCheckIn.showLabel(true);
        mCheckIn.setIcon(R.drawable.ic_signin);
        mNotification.setIcon(R.drawable.ic_my_notification);
        mMessage.setIcon(R.drawable.ic_my_message);
        mTrafficRecharge.setIcon(R.drawable.ic_traffic_recharge);
        mSetting.setIcon(R.drawable.ic_my_setting);
        mMission.setIcon(R.drawable.ic_my_mission);
        mPrize.setIcon(R.drawable.ic_my_prize);
        mCreditsMarket.setIcon(R.drawable.ic_credit_market);
        mCheckUpdate.setIcon(R.drawable.ic_check_update);

        mLogin = BbsAccountManager.getInstance(getActivity()).isLogin();

        if(mLogin){
            requestMyInfo();
            getCheckInfo();
        }

        mController = (MySpaceController) getActivity();
        mQueue = ((BbsApplication) getActivity().getApplication()).getQueue();

        mHandler = new Handler();
        mWorkThread = new HandlerThread(WORK_THREAD);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

    }

    private void loadCookie() {
        if(!Util.isAsyncTaskAvailable(mLoadCookieTask)) {
            mLoadCookieTask = new LoadCookieAsyncTask() {
                @Override
                protected void onPostExecute(Object result) {
                    if(!isCancelled() && Util.isActivityAvailable(getActivity())) {
                        mCookie = ((Map<String, String>) result);
                        updateView();
                    }
                }
            };
            mLoadCookieTask.execute(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        View headView = View.inflate(getActivity(), R.layout.my_space_entry_head_layout, null);
        mHeadView = headView.findViewById(R.id.info_view);
        mHeadView.setOnClickListener(this);

        arrow = (ImageView) headView.findViewById(android.R.id.icon);
        arrow.setVisibility(View.GONE);

        mMyForum = headView.findViewById(R.id.my_forum);
        mMyForum.setOnClickListener(this);
        mMySignInView = (TextView) headView.findViewById(R.id.sign_in);
        mInfoView = headView.findViewById(R.id.my_info);
        mForumTitle  = (TextView) mMyForum.findViewById(R.id.title);
        mForumTitle.setText(R.string.topic);
        mForumValue  = (TextView) mMyForum.findViewById(R.id.count);

        mMyWealth = headView.findViewById(R.id.wealth);
        mMyWealth.setOnClickListener(this);
        mWealthTitle  = (TextView) mMyWealth.findViewById(R.id.title);
        mWealthTitle.setText(R.string.wealth);
        mWealthValue  = (TextView) mMyWealth.findViewById(R.id.count);

        mMyFavourite = headView.findViewById(R.id.favourite_topic);
        mMyFavourite.setOnClickListener(this);
        mFavouriteTitle  = (TextView) mMyFavourite.findViewById(R.id.title);
        mFavouriteTitle.setText(R.string.favorite_topic);
        mFavouriteValue  = (TextView) mMyFavourite.findViewById(R.id.count);

        mMyAvatar = (ImageView) mHeadView.findViewById(R.id.avatar);
        mMyName = (TextView) mHeadView.findViewById(R.id.name);
        mMyCredits = (TextView) mHeadView.findViewById(R.id.credits);
        mMyGroup = (TextView)mHeadView.findViewById((R.id.group_name));
        mPreferences = (ListView) root.findViewById(android.R.id.list);
        mPreferences.addHeaderView(headView);
        mPreferences.setBackgroundColor(getResources().getColor(R.color.white));
        //query package to judge if show traffic recharge item.
        if(!hasPackage()){
            getPreferenceScreen().removePreference(mTrafficRecharge);
        }
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(MESSAGE_LOADER_ID, null, this);
        getLoaderManager().initLoader(NOTIFICATION_LOADER_ID, null, this);
        final SwipeBaseActivity activity = (SwipeBaseActivity) getActivity();
        TitleActionBar actionBar = activity.getTitleActionBar();
        if(actionBar != null) {
            actionBar.setTitle(R.string.title_fragment_my_space_entry);
            actionBar.setImageAction(R.drawable.scan_button);
            actionBar.setOnActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean requesting = PermissionUtil.checkAndRequestPermission(MySpaceEntryFragment.this,
                            Manifest.permission.CAMERA, 1);
                    if(!requesting) {
                        Intent intent = new Intent(activity, ScanQrcodeActivity.class);
                        startActivity(intent);
                    }
                }
            });

            if(mPreferences != null){
                mPreferences.setPadding(0, 0, 0, 0);
                mPreferences.setDivider(null);
            }
        }
    }

    private boolean hasPackage(){
        PackageManager packageManager = getActivity().getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(UriConstant.TRAFFIC_RECHARGE_INTENT, PackageManager.MATCH_DEFAULT_ONLY);
        return (resolveInfoList == null || resolveInfoList.size() <= 0) ? false : true;
    }

    private void updateView() {

        mLogin = BbsAccountManager.getInstance(getActivity()).isLogin();

        updateInfoView();
        updatePreference();

        if(mMyInfo == null){
            requestMyInfo();
            getCheckInfo();
        }
    }

    private void updatePreference(){
        if(mLogin){
            getPreferenceScreen().addPreference(mFootSpace);
            getPreferenceScreen().addPreference(mExit);
        } else {
            getPreferenceScreen().removePreference(mFootSpace);
            getPreferenceScreen().removePreference(mExit);
        }
    }

    private void updateInfoView() {
        if(mLogin){
            mMySignInView.setVisibility(View.GONE);
            mInfoView.setVisibility(View.VISIBLE);
            arrow.setVisibility(View.VISIBLE);
            if(mMyInfo == null){
                mMyAvatar.setImageResource(R.drawable.default_avatar);
            } else {
                UiUtil.loadUserAvater(mMyAvatar, mMyInfo.getUid(), true);
                mMyName.setText(mMyInfo.getUsername());
                mMyCredits.setText(getString(R.string.my_credits, mMyInfo.getCredits()));
                mForumValue.setText(mMyInfo.getThreads());
                mWealthValue.setText(mMyInfo.getExtcredits7());
                mFavouriteValue.setText(mMyInfo.getFavorites());
                mMyGroup.setText(mMyInfo.getGroup());
            }
        }else {
            mMySignInView.setVisibility(View.VISIBLE);
            mInfoView.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
            mMyAvatar.setImageResource(R.drawable.default_avatar);

            mForumValue.setText("0");
            mWealthValue.setText("0");
            mFavouriteValue.setText("0");

            mCheckIn.showLabel(true);
            mCheckIn.setMessage(getString(R.string.extra_message_my_space_check_in));
        }

    }

    private void requestMyInfo() {
        if(mCookie != null) {
            Uri requestUri = UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_USER));
            mQueue.add(new CookieRequest(requestUri.toString(), mCookie,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (isAdded()) {
                        try {
                            Gson gson = new Gson();
                            mMyInfo = gson.fromJson(response, MyInfo.class);
                            updateView();
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, null));
        }
    }

    private void getCheckInfo(){
        if(mCookie != null){
            Map<String,String> param = UriUtil.queryBuilder().build();
            Uri requestUri = UriUtil.buildUri(ApiManager.getInstance().getPath("Path1/CHECK_IN_STATUS"), param);
            mQueue.add(new CookieRequest(requestUri.toString(), mCookie,
                    mCheckInfoListener,
                    null));
        }

    }

    private Response.Listener<String> mCheckInfoListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if(!TextUtils.isEmpty(response)){
                try{
                    Gson gson = new Gson();
                    BaseResponse checkBase = gson.fromJson(response, BaseResponse.class);
                    if(checkBase.isSuccess()){
                        CheckStatusInfo checkStatus = gson.fromJson(checkBase.data, CheckStatusInfo.class);
                        if(isAdded()) {
                            if(checkStatus.getCheckSign().equals("1")) {
                                mCheckIn.showLabel(false);
                                mCheckIn.setMessage(getString(R.string.extra_message_my_space_checked, checkStatus.getLxtimes()));
                            } else {
                                mCheckIn.showLabel(true);
                                mCheckIn.setMessage(getString(R.string.extra_message_my_space_check_in));
                            }

                        }
                    }
                } catch (JsonParseException e){
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        loadCookie();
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
            case IntentExtra.REQUEST_LOGIN:
                mMyInfo = null;
                loadCookie();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Intent intent = new Intent(getActivity(), ScanQrcodeActivity.class);
                    startActivity(intent);
                } else {
                    String perDes = getString(R.string.permission_display_camera);
                    UiUtil.showToast(getActivity(), getString(R.string.permission_denied, perDes));
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mWorkHandler.removeCallbacksAndMessages(null);
        mWorkThread.getLooper().quit();
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        boolean consume = true;
        if (KEY_TRAFFIC_RECHARGE.equals(preference.getKey())) {
            startActivity(UriConstant.TRAFFIC_RECHARGE_INTENT);
        } else if (KEY_EXIT.equals(preference.getKey())) {
            UiUtil.showMessageDialog(getActivity(), getString(R.string.title_logout_dialog),
                    getString(R.string.message_logout_dialog),
                    R.string.message_logout_dialog_positive_btn,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            BbsAccountManager manager = BbsAccountManager.getInstance(getActivity());
                            if(manager.isUseSystem()){
                                manager.setUseLocal();
                                updateView();
                                mPreferences.setSelection(0);
                            } else {
                                logoutAccount();
                            }
                        }
                    });
        } else if (KEY_PRIZE.equals(preference.getKey())) {
            ActionUtil.viewPrize(getActivity());
        } else if (KEY_CREDITS_MARKET.equals(preference.getKey())) {
            ActionUtil.viewCreditMarket(getActivity());
        } else if (KEY_MISSION.equals(preference.getKey())) {
            ActionUtil.viewMission(getActivity());
        } else if (KEY_CHECK_UPDATE.equals(preference.getKey())){
            XiaomiUpdateAgent.setUpdateAutoPopup(false);
            XiaomiUpdateAgent.setUpdateListener(new XiaomiUpdateListener(){
                @Override
                public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo){
                    switch (updateStatus){
                        case 0:
                            UiUtil.showUpdateDialog(getActivity());
                            break;
                        case 1:
                            UiUtil.showToast(getActivity(), R.string.message_update_already);
                            break;
                    }
                }
            });
            XiaomiUpdateAgent.update(getActivity());
        } else if (KEY_CHECK_IN.equals(preference.getKey())) {
            ActionUtil.viewCheckIn(getActivity());
        } else if (!ensureLogin()) {
            consume = super.onPreferenceTreeClick(preferenceScreen, preference);
        } else if (KEY_MESSAGE.equals(preference.getKey())) {
            mController.showEntry("conversation", null, null);
        } else if (KEY_NOTIFICATION.equals(preference.getKey())) {
            mController.showEntry("notification", null, null);
        } else if (KEY_SETTING.equals(preference.getKey())) {
            mController.showEntry("setting", null, null);
        } else {
            consume = super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        return consume;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.info_view:
                if(!mLogin) {
                    final BbsAccountManager manager = BbsAccountManager.getInstance(getActivity());
                    Account account = null;
                    if(manager.canUseSystem()){
                        account = manager.getSystemAccount();
                    } else {
                        account = manager.getXiaomiAccount();
                    }
                    final String mAccount = account != null ? account.name : null;
                    if(mAccount != null) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.confirm_sign_in)
                                .setMessage(getString(R.string.account_loading_info, mAccount))
                                .setPositiveButton(R.string.sign_in_now,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                                if (manager.canUseSystem()) {
                                                    manager.setUseSystem();
                                                    ensureLogin();
                                                }
                                            }
                                        }
                                )
                                .setNegativeButton(R.string.use_another_account,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                                manager.setUseLocal();
                                                startActivityForResult(new Intent(getActivity(), LoginActivity.class),
                                                        IntentExtra.REQUEST_LOGIN);
                                            }
                                        }
                                )
                                .create();
                        alertDialog.show();
                        break;
                    } else {
                        startActivityForResult(new Intent(getActivity(), LoginActivity.class),
                                IntentExtra.REQUEST_LOGIN);
                    }
                } else {
                    if(mLogin && mMyInfo != null) {
                        startActivity(new Intent(getActivity(), MyInfoActivity.class));
                    }
                }
                break;
            case R.id.wealth:
                ActionUtil.viewCreditMarket(getActivity());
                break;
            case R.id.my_forum:
                ActionUtil.viewMyForum(getActivity());
                break;
            case R.id.favourite_topic:
                ActionUtil.viewMyFavorite(getActivity());
                break;
        }
    }

    public void logoutAccount() {
        final BbsAccountManager manager = BbsAccountManager.getInstance(getActivity());
        manager.removeXiaomiAccount(new AccountManagerCallback<Boolean>() {
            @Override
            public void run(AccountManagerFuture<Boolean> accountManagerFuture) {
                try {
                    if (accountManagerFuture.getResult()) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateView();
                                mPreferences.setSelection(0);
                            }
                        });
                    }
                } catch (OperationCanceledException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (AuthenticatorException e) {
                    e.printStackTrace();
                }
            }
        }, mWorkHandler);
    }

    //return true if there is a bbs account logged in. if not, will ask user to login or use xiaomi account
    private boolean ensureLogin(){
        if(mLogin) {
            return true;
        } else {
            BbsAccountManager.getInstance(getActivity())
                    .ensureAccount(getActivity(), new BbsAccountManager.SimpleAccountCallback(getActivity()) {
                        @Override
                        public void onAccountState(String state) {
                            if(isAdded()) {
                                if (!state.equals("login")) {
                                    startActivityForResult(new Intent(getActivity(),
                                                    LoginActivity.class),
                                            IntentExtra.REQUEST_LOGIN);
                                }
                            }
                        }
                    });
            return false;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id){
            case MESSAGE_LOADER_ID:
                loader = new CursorLoader(getActivity(), BbsProvider.sCommonMsgUri, null,
                        "new=?",
                        new String[]{String.valueOf(1)}, null);
                break;
            case NOTIFICATION_LOADER_ID:
                loader = new CursorLoader(getActivity(), BbsProvider.sNotifyUri, null,
                        "new=?",
                        new String[]{String.valueOf(1)}, null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()){
            case MESSAGE_LOADER_ID:
                if(data != null && data.getCount() > 0){
                    mMessage.showLabel(true);
                } else {
                    mMessage.showLabel(false);
                }
                break;
            case NOTIFICATION_LOADER_ID:
                if(data != null && data.getCount() > 0){
                    mNotification.showLabel(true);
                } else {
                    mNotification.showLabel(false);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

}
