/*
 * Lets the user choose a forum nickname for the account given to newInstance. Tapping confirm
 * starts SetNickNameTask, which posts the nickname with the account's cookies on a background
 * thread and reads the reply's status and info. onPostExecute marks the field as accepted or
 * rejected through showAccountSettingResult. On success it runs a ConfirmAccountTask before
 * finishing the activity. Any edit to the field puts it back to its neutral look.
 */
package com.miui.miuibbs;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.util.HttpUtil;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.ConfirmAccountTask;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettingFragment extends Fragment implements TextWatcher, View.OnClickListener {
    public static final String TAG = "AccountSettingFragment";
    private static final String KEY_ACCOUNT = "account";
    /**
     * Set by newInstance rather than through arguments, so it survives recreation only through
     * onSaveInstanceState and the restore in onCreate. Without that, the header would be built
     * with a null account.
     */
    private String mAccount;
    private EditText mNickNameEdit;
    private TextView mNickNameWarning;
    private Button mConfirm;

    public static AccountSettingFragment newInstance(String account) {
        AccountSettingFragment framgent = new AccountSettingFragment();
        framgent.mAccount = account;
        return framgent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != savedInstanceState) {
            mAccount = savedInstanceState.getString(KEY_ACCOUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_confirm_forum_account, container, false);
        TextView confirmForumAccount = (TextView) root.findViewById(R.id.confirm_forum_account_head);
        confirmForumAccount.setText(getResources().getString(R.string.confirm_forum_account, mAccount));
        mNickNameEdit  = (EditText) root.findViewById(R.id.forum_account_name);
        mNickNameWarning  = (TextView) root.findViewById(R.id.forum_account_unavailable_warning);
        mConfirm = (Button) root.findViewById(R.id.confirm);
        // The fragment is its own text watcher and click listener; only afterTextChanged and
        // onClick do any work.
        mNickNameEdit.addTextChangedListener(this);
        mConfirm.setOnClickListener(this);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.title_fragment_account_setting);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_ACCOUNT, mAccount);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with recordPageEnd in onPause, so each visible period is recorded under TAG.
        MiStatInterface.recordPageStart(getActivity(), TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }

    /**
     * On success the info text is ignored. On failure it is the server's info, which is null when
     * the request gave no readable reply.
     */
    private void showAccountSettingResult(boolean result, String info) {
        if (result) {
            mNickNameEdit.setBackgroundResource(R.drawable.edit_bg_positive);
            mNickNameWarning.setVisibility(View.GONE);
        } else {
            mNickNameEdit.setBackgroundResource(R.drawable.edit_bg_negative);
            mNickNameWarning.setVisibility(View.VISIBLE);
            mNickNameWarning.setText(info);
        }
    }

    private void hideConfirmResult() {
        mNickNameEdit.setBackgroundResource(R.drawable.edit_bg_normal);
        mNickNameWarning.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit clears the last verdict, so a result for an earlier name never stays next to
        // new text.
        hideConfirmResult();
    }

    @Override
    public void onClick(View v) {
        String nickName = mNickNameEdit.getText().toString();
        // TextUtils.isEmpty rejects only null and zero length, so a name made of spaces is still
        // sent as typed.
        if (!TextUtils.isEmpty(nickName)) {
            new SetNickNameTask().execute(nickName);
        } else {
            UiUtil.showToast(getActivity(), R.string.warning_forum_account_empty);
        }
    }

    private class SetNickNameTask extends AsyncTask<Object, Void, Object> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes background writes
         * visible to onPostExecute.
         */
        private String mInfo;

        @Override
        protected Object doInBackground(Object... args) {
            // Skips the request once the fragment is detached, because the account lookup below
            // needs getActivity.
            if (!isAdded()) {
                return null;
            }
            String nickName = (String)args[0];
            // Cookies come straight from the account rather than from getAccountCookie, which
            // returns null while no forum account is stored.
            Map<String, String> cookies = BbsAccountManager.getInstance(getActivity()).getXiaomiAccountCookie();
            Map<String, String> params = UriUtil.queryBuilder()
                    .put("nickname", nickName)
                    .build();
            String settingObject = HttpUtil.postAsString(UriUtil.buildUri(ApiManager.getInstance()
                    .getPath(Path.KEY_SET_NICKNAME)).toString(), cookies, params);
            try {
                if (settingObject != null) {
                    JSONObject jsonObject = new JSONObject(settingObject);
                    // Example: {"status":0,"info":"ok"} gives true, and status 1 gives false with
                    // its info shown as the warning. A missing info key throws JSONException after
                    // status is read, so the result is false even for status 0. A null response
                    // skips parsing and also ends at false.
                    int status = jsonObject.getInt("status");
                    mInfo = jsonObject.getString("info");
                     return status ==0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Object object) {
            // Checked again because the fragment may have been removed while the request ran.
            if (isAdded()) {
                boolean result = (Boolean)object;
                showAccountSettingResult(result, mInfo);
                if (result) {
                    // The forum user now exists: it is stored as the signed-in forum account, then
                    // RESULT_OK tells the caller the nickname was accepted, and this screen closes.
                    new ConfirmAccountTask(getActivity(), new ConfirmAccountTask.SimpleMyInfoCallback(getActivity()) {
                        @Override
                        public void onResponseSuccess() {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }).execute();
                }
            }
        }
    }
}
