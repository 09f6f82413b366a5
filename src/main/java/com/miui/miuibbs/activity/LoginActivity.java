/*
 * Hosts SigninFragment in content_pane. The fragment is given the name of the account returned by
 * ExtraAccountManager, or null when there is none. Titles the fragment sets go to both the window
 * and the custom TitleActionBar.
 */
package com.miui.miuibbs.activity;

import android.accounts.Account;
import android.os.Bundle;

import com.miui.miuibbs.R;
import com.miui.miuibbs.SigninFragment;
import com.miui.miuibbs.widget.TitleActionBar;

import miui.accounts.ExtraAccountManager;
import miui.app.Activity;

public class LoginActivity extends Activity {

    private TitleActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Created before the fragment is attached, because the setTitle overrides forward to it.
        mActionBar = new TitleActionBar(getActionBar());

        Account account = ExtraAccountManager.getXiaomiAccount(this);
        String username = (account != null) ? account.name : null;
        // Runs on every creation, including recreation, so a fresh SigninFragment always replaces
        // whatever pane was restored.
        getFragmentManager().beginTransaction().replace(
                R.id.content_pane, SigninFragment.newInstance(username))
                .commitAllowingStateLoss();
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        mActionBar.setTitle(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mActionBar.setTitle(title);
    }
}
