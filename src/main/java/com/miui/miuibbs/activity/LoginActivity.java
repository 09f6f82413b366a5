package com.miui.miuibbs.activity;

import android.accounts.Account;
import android.os.Bundle;

import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.R;
import com.miui.miuibbs.SigninFragment;

public class LoginActivity extends SwipeBaseActivity {

    private static final String TAG = "LoginActivity";

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Pre-fills sign-in with the device account name when one exists, and passes null
        // otherwise.
        Account account = BbsAccountManager.getInstance(this).getXiaomiAccount();
        String username = (account != null) ? account.name : null;
        getFragmentManager().beginTransaction().replace(
                R.id.content_pane, SigninFragment.newInstance(username))
                .commitAllowingStateLoss();
    }
}
