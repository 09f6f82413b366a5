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

import com.miui.miuibbs.util.HttpUtil;
import com.miui.miuibbs.util.UriUtil;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettingFramgent extends Fragment implements TextWatcher, View.OnClickListener {
    public static final String TAG = AccountSettingFramgent.class.getSimpleName();
    private static final String KEY_ACCOUNT = "account";
    private String mAccount;
    private TextView mNickNameWarning;
    private EditText mNickNameEdit;
    private Button mConfirm;

    public static AccountSettingFramgent newInstance(String account) {
        AccountSettingFramgent framgent = new AccountSettingFramgent();
        framgent.mAccount = account;
        return framgent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mAccount = savedInstanceState.getString(KEY_ACCOUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_confirm_forum_account, container, false);
        TextView confirmForumAccount = (TextView)root.findViewById(R.id.confirm_forum_account_head);
        confirmForumAccount.setText(getResources().getString(R.string.confirm_forum_account, mAccount));
        mNickNameEdit = (EditText)root.findViewById(R.id.forum_account_name);
        mNickNameWarning = (TextView)root.findViewById(R.id.forum_account_unavailable_warning);
        mConfirm = (Button)root.findViewById(R.id.confirm);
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
        MiStatInterface.recordPageStart(getActivity(), TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }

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
        hideConfirmResult();
    }

    @Override
    public void onClick(View v) {
        String nickName = mNickNameEdit.getText().toString();
        if (!TextUtils.isEmpty(nickName)) {
            new SetNickNameTask().execute(nickName);

        }
    }

    private class SetNickNameTask extends AsyncTask<Object, Void, Object> {
        private String mInfo;
        @Override
        protected Object doInBackground(Object... params) {
            if (!isAdded()) {
                return null;
            }
            String nickName = (String)params[0];
            Map<String, String> cookies =
                    BbsAccountManager.getInstance(getActivity()).getXiaomiAccountCookie();
            Map<String, String> postParams =
                    UriUtil.queryBuilder().put("nickname", nickName).build();
            String response =
                    HttpUtil.postAsString(UriUtil.buildUri("/app/user/setnickname").toString(),
                            cookies, postParams);

            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    mInfo = jsonObject.getString("info");
                    return status == 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (!isAdded()) {
                return;
            }
            boolean result = (Boolean)o;
            showAccountSettingResult(result, mInfo);
            if (result) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }
}
