/*
 * Shows the account settings screen. It inflates a single content pane and, when the account
 * manager returns an account, fills the pane with an account-setting fragment built from that
 * account's name. Without an account it shows a failure toast and finishes at once.
 */
package com.miui.miuibbs.activity;

import android.accounts.Account;
import android.os.Bundle;

import com.miui.miuibbs.AccountSettingFragment;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.R;
import com.miui.miuibbs.util.UiUtil;

public class AccountSettingActivity extends SwipeBaseActivity {

    @Override
    public String getTag() {
        return TAG;
    }

    private static final String TAG = "AccountSettingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_pane);
        Account tAccount = BbsAccountManager.getInstance().getXiaomiAccount();
        if (tAccount != null) {
            // Allowing state loss means this commit does not throw if the activity's state has
            // already been saved.
            getFragmentManager().beginTransaction().replace(R.id.content_pane,
                    AccountSettingFragment.newInstance(tAccount.name))
                    .commitAllowingStateLoss();
        } else {
            UiUtil.showToast(R.string.login_getinfo_fail);
            finish();
        }
    }
}
