/*
 * A tap on the button goes through BbsAccountManager.ensureAccount. A logged-in status finishes
 * the host at once; any other status refreshes the shown account name and starts SignInTask. The
 * task reads the account's cookies and fetches the user path off the main thread, and
 * onPostExecute takes one of four ways: a failure toast, storing MyInfo tagged with the account
 * name and finishing, showing the server's error text, or opening AccountSettingActivity, whose
 * RESULT_OK reply runs signIn again. mSignInTask keeps at most one fetch running, and onDestroy
 * cancels it.
 */
package com.miui.miuibbs;

import android.accounts.Account;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.miui.miuibbs.activity.AccountSettingActivity;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.provider.MyInfo;
import com.miui.miuibbs.util.HttpUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.Map;

/**
 * Signs the forum in with the account: the account is added first when there is none, then the
 * forum user of that account is fetched and stored. An account without a forum user goes to the
 * nickname screen first. On success the host finishes with RESULT_OK.
 */
public class SigninFragment extends Fragment implements View.OnClickListener {
    /**
     * Also used as the page name reported to MiStatInterface.
     */
    public static final String TAG = "SigninFragment";
    private static final String KEY_USERNAME = "username";
    /**
     * Request code for the nickname screen; onActivityResult matches it, and any other code goes
     * to the superclass.
     */
    private static final int REQUEST_ACCOUNT_SETTING = 21;

    /**
     * Starts from the arguments and is replaced by the device account's name after ensureAccount;
     * it only feeds the label.
     */
    private String mUsername;
    private TextView mAccountName;
    private Button mSignIn;
    private SignInTask mSignInTask;

    /**
     * The username may be null when no account is on the device yet.
     */
    public static SigninFragment newInstance(String username) {
        SigninFragment fragment = new SigninFragment();
        Bundle args = new Bundle();
        args.putString(KEY_USERNAME, username);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments give a null name, which shows the login or register prompt.
        mUsername = getArguments() != null ? getArguments().getString(KEY_USERNAME) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_signin, container, false);
        mAccountName = (TextView) root.findViewById(R.id.account_name);
        mSignIn = (Button) root.findViewById(R.id.sign_in);
        mSignIn.setOnClickListener(this);
        // Set here so the label is right each time the view is rebuilt.
        updateAccountName();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.confirm_sign_in);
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
        // onPostExecute checks isCancelled, so a cancelled task never touches the views.
        if (mSignInTask != null) {
            mSignInTask.cancel(true);
        }
        super.onDestroy();
    }

    private void updateAccountName() {
        // An empty name asks the user to log in or register; otherwise the label says the named
        // account is loading.
        if (TextUtils.isEmpty(mUsername)) {
            mAccountName.setText(R.string.please_login_in_or_register);
        } else {
            mAccountName.setText(getString(R.string.account_loading_info, mUsername));
        }
    }

    @Override
    public void onClick(View v) {
        final BbsAccountManager manager = BbsAccountManager.getInstance(getActivity());
        // Without an account this opens the add-account flow first.
        manager.ensureAccount(getActivity(), new BbsAccountManager.SimpleAccountCallback(getActivity()) {
            @Override
            public void onAccountState(String status) {
                // The callback can arrive after the fragment left its activity, when getActivity
                // would be null.
                if (!isAdded()) {
                    return;
                }
                // The forum is already signed in, so the host finishes without any network call.
                if (BbsAccountManager.STATUS_LOG_IN.equals(status)) {
                    finishWithResult();
                } else {
                    // With no account, the name becomes null and the label falls back to the login
                    // prompt.
                    Account account = manager.getXiaomiAccount();
                    mUsername = account != null ? account.name : null;
                    updateAccountName();
                    signIn();
                }
            }
        });
    }

    private void signIn() {
        // A tap while a fetch runs does nothing; a finished or cancelled task is replaced, since
        // an AsyncTask can run only once.
        if (mSignInTask == null || mSignInTask.getStatus() != AsyncTask.Status.RUNNING) {
            // Disabled while fetching and turned back on in onPostExecute.
            mSignIn.setEnabled(false);
            mSignInTask = new SignInTask();
            mSignInTask.execute();
        }
    }

    private void finishWithResult() {
        // RESULT_OK tells the host's caller that sign-in succeeded.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ACCOUNT_SETTING:
                // With a nickname set, the forum user now exists, so signing in is tried again.
                if (resultCode == Activity.RESULT_OK) {
                    signIn();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Fetches the forum user of the account with its cookie. The token lookup blocks, so it runs
     * here off the main thread. Yields null when there is no token or no reply.
     */
    private class SignInTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a worker thread; when detached, getActivity would be null for the lookup
            // below.
            if (!isAdded()) {
                return null;
            }
            Map<String, String> cookies = BbsAccountManager.getInstance(getActivity()).getXiaomiAccountCookie();
            // Without a service token cookie no request is made, and the null result becomes a
            // sign_in_failed toast.
            if (cookies == null || cookies.get(HttpUtil.COOKIE_SERVICE_TOKEN) == null) {
                return null;
            }
            // The reply text is returned raw and parsed on the main thread in onPostExecute.
            return HttpUtil.getAsString(UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_USER)).toString(),
                    cookies, null);
        }

        @Override
        protected void onPostExecute(String response) {
            if (isCancelled() || !isAdded()) {
                return;
            }
            // Turned back on before the outcome is chosen, so every way out leaves the button
            // usable.
            mSignIn.setEnabled(true);
            MyInfo info = null;
            if (response != null) {
                try {
                    info = new Gson().fromJson(response, MyInfo.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
            // No reply, or one that Gson could not parse.
            if (info == null) {
                UiUtil.showToast(getActivity(), R.string.sign_in_failed);
            } else if (info.getUsername() != null) {
                BbsAccountManager manager = BbsAccountManager.getInstance(getActivity());
                Account account = manager.getXiaomiAccount();
                // The account may have gone while the task ran; then nothing is stored.
                if (account != null) {
                    // The info is tagged with the account name before it is stored.
                    info.setXiaomiAccount(account.name);
                    manager.updateAccountInfo(info);
                    finishWithResult();
                } else {
                    UiUtil.showToast(getActivity(), R.string.sign_in_failed);
                }
            } else if ("1".equals(info.getError()) && !TextUtils.isEmpty(info.getDesc())) {
                UiUtil.showToast(getActivity(), info.getDesc());
            } else {
                // The account has no forum user yet: a nickname makes one.
                startActivityForResult(new Intent(getActivity(), AccountSettingActivity.class),
                        REQUEST_ACCOUNT_SETTING);
            }
        }
    }
}
