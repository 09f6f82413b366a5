package com.miui.enbbs;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.miui.miuibbs.activity.LoginActivity;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.myspace.MySpaceController;
import com.miui.miuibbs.R;
import com.miui.miuibbs.myspace.MyInfoActivity;
import com.miui.miuibbs.api.CheckInResult;
import com.miui.miuibbs.provider.AccountInfo;
import com.miui.miuibbs.provider.BbsProvider;
import com.miui.miuibbs.provider.CheckInfo;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.util.HttpUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.IntentExtra;
import com.miui.miuibbs.utility.Util;
import com.miui.miuibbs.widget.AlertDialog;
import com.miui.miuibbs.widget.BasePreferenceFragment;
import com.miui.miuibbs.widget.LabelPreference;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySpaceEntryFragment extends BasePreferenceFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    private static final String TAG = MySpaceEntryFragment.class.getSimpleName();

    private static final String KEY_MESSAGE = "message";
    private static final String KEY_NOTIFICATION = "notification";
    private static final String KEY_TOPIC = "topic";
    private static final String KEY_REPLY = "reply";
    private static final String KEY_FAVORITE = "favorite";
    private static final String KEY_TRAFFIC_RECHARGE = "traffic_recharge";
    private static final String KEY_SETTING = "setting";
    private static final String KEY_CHANGE_ACCOUNT = "change_account";

    private static final String KEY_USUAL_GROUP = "usual_group";
    private static final String KEY_MESSAGE_GROUP = "message_group";

    private static final int MESSAGE_LOADER_ID = 0;
    private static final int NOTIFICATION_LOADER_ID = 1;

    private static final Intent TRAFFIC_RECHARGE_INTENT = UriUtil.getTrafficRechargeIntent();

    private MySpaceController mController;

    private LabelPreference mMessage;
    private LabelPreference mNotification;
    private LabelPreference mTopic;
    private LabelPreference mReply;
    private LabelPreference mFavorite;
    private LabelPreference mTrafficRecharge;
    private LabelPreference mSetting;
    private LabelPreference mChangeAccount;

    private RequestQueue mQueue;
    private Map<String, String> mCookie;

    private View mMyInfoSummary;
    private ImageView mMyAvatar;
    private TextView mMyName;
    private TextView mMyCredits;

    private ViewStub mLoginViewStub;
    private View mLoginView;

    private View mCheckInView;
    private TextView mCheckInInfo;
    private Button mCheckInButton;

    private ListView mPreferences;

    private PreferenceCategory usualGroup;
    private PreferenceCategory messageGroup;

    private boolean mLogin;

    private LoadCookieTask mLoadCookieTask;
    private CheckInTask checkinTask;

    public static MySpaceEntryFragment newInstance() {
        return new MySpaceEntryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.fragment_my_space);

        mMessage = (LabelPreference) findPreference(KEY_MESSAGE);
        mNotification = (LabelPreference) findPreference(KEY_NOTIFICATION);
        mTopic = (LabelPreference) findPreference(KEY_TOPIC);
        mReply = (LabelPreference) findPreference(KEY_REPLY);
        mFavorite = (LabelPreference) findPreference(KEY_FAVORITE);
        mTrafficRecharge = (LabelPreference) findPreference(KEY_TRAFFIC_RECHARGE);
        mSetting = (LabelPreference) findPreference(KEY_SETTING);
        mChangeAccount = (LabelPreference) findPreference(KEY_CHANGE_ACCOUNT);
        usualGroup = (PreferenceCategory) findPreference(KEY_USUAL_GROUP);
        messageGroup = (PreferenceCategory) findPreference(KEY_MESSAGE_GROUP);
        mMessage.setIcon(R.drawable.ic_my_message);
        mNotification.setIcon(R.drawable.ic_my_notification);
        mTopic.setIcon(R.drawable.ic_my_topic);
        mReply.setIcon(R.drawable.ic_my_reply);
        mFavorite.setIcon(R.drawable.ic_my_favorite);
        mTrafficRecharge.setIcon(R.drawable.ic_traffic_recharge);
        mSetting.setIcon(R.drawable.ic_my_setting);
        mChangeAccount.setIcon(R.drawable.ic_change_account);
        mLogin =
                BbsAccountManager.getInstance(getActivity()).isLogin();

        mController = (MySpaceController) getActivity();
        mQueue = ((BbsApplication)getActivity().getApplication()).getQueue();
    }

    private void loadCookie() {
        if (mLoadCookieTask == null ||
                mLoadCookieTask.isCancelled() ||
                mLoadCookieTask.getStatus() == AsyncTask.Status.FINISHED) {
            mLoadCookieTask = new LoadCookieTask();
            mLoadCookieTask.execute();
        }
    }

    private class LoadCookieTask extends AsyncTask<Void, Void, Object> {
        @Override
        protected Object doInBackground(Void... params) {
            return BbsAccountManager.getInstance(getActivity()).getAccountCookie();
        }

        @Override
        protected void onPostExecute(Object o) {
            if (isCancelled() || !Util.isActivityAvailable(getActivity())) {
                return;
            }
            mCookie = (Map<String, String>) o;
            updateView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        View headView = View.inflate(getActivity(), R.layout.my_space_entry_head_layout, null);
        mMyInfoSummary = headView.findViewById(R.id.my_info_summary);
        mMyInfoSummary.setOnClickListener(this);
        mMyAvatar = (ImageView)mMyInfoSummary.findViewById(R.id.avatar);
        mMyName = (TextView)mMyInfoSummary.findViewById(R.id.name);
        mMyCredits = (TextView)mMyInfoSummary.findViewById(R.id.credits);
        mLoginViewStub = (ViewStub)headView.findViewById(R.id.login_view);
        mCheckInView = headView.findViewById(R.id.check_in_view);
        mCheckInButton = (Button)mCheckInView.findViewById(R.id.check_in);
        mCheckInButton.setOnClickListener(this);
        mCheckInInfo = (TextView)mCheckInView.findViewById(R.id.check_in_info);

        mPreferences = (ListView)root.findViewById(android.R.id.list);
        mPreferences.addHeaderView(headView);

        if (!hasPackage()) {
            usualGroup.removePreference(mTrafficRecharge);
        }

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.title_fragment_my_space_entry);
        getLoaderManager().initLoader(MESSAGE_LOADER_ID, null, this);
        getLoaderManager().initLoader(NOTIFICATION_LOADER_ID, null, this);
    }

    private boolean hasPackage() {
        List<ResolveInfo> resolveInfos = getActivity().getPackageManager()
                .queryIntentActivities(TRAFFIC_RECHARGE_INTENT, PackageManager.MATCH_DEFAULT_ONLY);
        return (resolveInfos != null && resolveInfos.size() > 0);
    }

    private AccountInfo mMyInfo;
    private CheckInfo mMyCheckInfo;

    private void updateView() {
        mLogin = BbsAccountManager.getInstance(getActivity()).isLogin();
        if (mLogin) {
            updateInfoView();
            if (mMyInfo == null || mMyCheckInfo == null) {
                requestMyInfo();
            }
        } else {
            updateLogInView();
        }
    }

    private void updateInfoView() {
        if (mLoginView != null) {
            mLoginView.setVisibility(View.GONE);
        }
        mMyInfoSummary.setVisibility(View.VISIBLE);
        mCheckInView.setVisibility(View.VISIBLE);
        usualGroup.addPreference(mChangeAccount);
        if (mMyInfo == null) {
            mMyAvatar.setImageResource(R.drawable.default_avatar);
        } else {
            UiUtil.loadUserAvater(mMyAvatar, mMyInfo.getUid());
            mMyName.setText(mMyInfo.getUsername());
            mMyCredits.setText(getString(R.string.my_credits, mMyInfo.getCredits()));
        }

        if (mMyCheckInfo != null) {
            mCheckInButton.setEnabled(!mMyCheckInfo.getChecked());
            mCheckInButton.setText(mMyCheckInfo.getChecked() ? R.string.checked_in : R.string.check_in);
            mCheckInInfo.setText(getResources().getQuantityString(R.plurals.check_in_info, mMyCheckInfo.getContinuum(), mMyCheckInfo.getContinuum()));
        }
    }

    private void updateLogInView() {
        mCheckInView.setVisibility(View.GONE);
        mMyInfoSummary.setVisibility(View.GONE);
        usualGroup.removePreference(mChangeAccount);
        if (mLoginView != null) {
            mLoginView.setVisibility(View.VISIBLE);
        } else {
            mLoginView = mLoginViewStub.inflate();
            mLoginView.findViewById(R.id.login).setOnClickListener(this);
        }
    }

    private void requestMyInfo() {
        if (mCookie != null) {
            mQueue.add(new CookieRequest(UriUtil.buildUri("/app/user/getuser").toString(),
                    mCookie, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    if (isAdded()) {
                        try {
                            Gson gson = new Gson();
                            mMyInfo = gson.fromJson(s, AccountInfo.class);
                            requestMyCheckInfo();
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, null));
        }
    }

    private void requestMyCheckInfo() {
        if (mCookie != null) {
            mQueue.add(new CookieRequest(UriUtil.buildUri("/common/sign/signCheck").toString(),
                    mCookie, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    if (isAdded()) {
                        try {
                            Gson gson = new Gson();
                            mMyCheckInfo = gson.fromJson(s, CheckInfo.class);
                            updateView();
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, null));
        }
    }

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
            // login request
            case IntentExtra.REQUEST_LOGIN:
                mMyInfo = null;
                mMyCheckInfo = null;
                loadCookie();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (KEY_MESSAGE.equals(preference.getKey())) {
            if (ensureLogin()) {
                mController.showEntry("conversation", null, null);
                return true;
            }
        } else if (KEY_NOTIFICATION.equals(preference.getKey())) {
            if (ensureLogin()) {
                mController.showEntry("notification", null, null);
                return true;
            }
        } else if (KEY_TOPIC.equals(preference.getKey())) {
            if (ensureLogin()) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("authorid", "my");
                Util.viewUrl(getActivity(), UriUtil.buildUri("/app2/h5/thread", params).toString());
                return true;
            }
        } else if (KEY_REPLY.equals(preference.getKey())) {
            if (ensureLogin()) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("authorid", "my");
                params.put("type", "post");
                Util.viewUrl(getActivity(), UriUtil.buildUri("/app2/h5/thread", params).toString());
                return true;
            }
        } else if (KEY_FAVORITE.equals(preference.getKey())) {
            if (ensureLogin()) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("authorid", "my");
                params.put("type", "favorite");
                Util.viewUrl(getActivity(), UriUtil.buildUri("/app2/h5/thread", params).toString());
                return true;
            }
        } else if (KEY_TRAFFIC_RECHARGE.equals(preference.getKey())) {
            startActivity(TRAFFIC_RECHARGE_INTENT);
            return true;
        } else if (KEY_SETTING.equals(preference.getKey())) {
            if (ensureLogin()) {
                mController.showEntry("setting", null, null);
                return true;
            }
        } else if (KEY_CHANGE_ACCOUNT.equals(preference.getKey())) {
            new AlertDialog.Builder(getActivity()).setTitle(R.string.change_account_confirm)
                    .setMessage(R.string.change_account_confirm_message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), IntentExtra.REQUEST_LOGIN);
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                    .show();
            return true;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                ensureLogin();
                break;
            case R.id.check_in:
                checkin();
                break;
            case R.id.my_info_summary:
                if (mMyInfo != null) {
                    startActivity(new Intent(getActivity(), MyInfoActivity.class));
                }
                break;
        }
    }

    private void checkin() {
        if (checkinTask == null || checkinTask.getStatus() != AsyncTask.Status.RUNNING) {
            checkinTask = new CheckInTask();
            checkinTask.execute();
        }
    }

    private class CheckInTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            if (!isAdded()) {
                return null;
            }
            return HttpUtil.postAsString(getActivity(), UriUtil.buildUri("/common/sign/doSign").toString(), null);
        }

        @Override
        protected void onPostExecute(String s) {
            if (!isAdded()) {
                return;
            }
            if (s == null) {
                UiUtil.showToast(getActivity(), getResources().getString(R.string.post_fail, "HTTP ERROR"));
            } else {
                Gson gson = new Gson();
                CheckInResult result = null;
                try {
                    result = gson.fromJson(s, CheckInResult.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                if (result != null) {
                    if (result.isSuccess()) {
                        requestMyCheckInfo();
                    }
                    UiUtil.showToast(getActivity(),
                            result.getDesc());
                } else {
                    UiUtil.showToast(getActivity(),
                            getResources().getString(R.string.sign_in_failed));
                }
            }
        }
    }

    private boolean ensureLogin() {
        if (mLogin) {
            return true;
        }
        BbsAccountManager.getInstance(getActivity()).ensureAccount(
                getActivity(),
                new BbsAccountManager.SimpleAccountCallback(getActivity()) {
                    @Override
                    public void onAccountState(String state) {
                        if (!MySpaceEntryFragment.this.isAdded()) {
                            return;
                        }

                        if (!state.equals("login")) {
                            MySpaceEntryFragment.this.startActivityForResult(
                                    new Intent(MySpaceEntryFragment.this.getActivity(), LoginActivity.class), IntentExtra.REQUEST_LOGIN);
                        }
                    }
                });
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case MESSAGE_LOADER_ID:
                loader = new CursorLoader(getActivity(), BbsProvider.sCommonMsgUri,
                        null, "new=?",
                        new String[] {String.valueOf(1)}, null);
                break;
            case NOTIFICATION_LOADER_ID:
                loader = new CursorLoader(getActivity(), BbsProvider.sNotifyUri,
                        null, "new=?",
                        new String[] {String.valueOf(1)}, null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case MESSAGE_LOADER_ID:
                if (data != null && data.getCount() > 0) {
                    mMessage.showLabel(true);
                } else {
                    mMessage.showLabel(false);
                }
                break;
            case NOTIFICATION_LOADER_ID:
                if (data != null && data.getCount() > 0) {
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
