/*
 * Shows a GetStsUrlFragment filling the window content, passes it the launching intent's extras,
 * and registers this activity as its quick-login callback. The fragment then reaches the activity
 * through setDialogSize and needIncompleteNotification.
 */
package com.xiaomi.passport.LocalFeatures;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager.LayoutParams;

import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.passport.ui.QuickLoginFragment;

public class GetStsUrlActivity extends Activity implements
		QuickLoginFragment.OnQuickLoginInterface {

	private static final String TAG_GET_STS_URL = "sts_url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XMPassportSettings.ensureApplicationContext(getApplication());
		FragmentManager mFragmentManager = getFragmentManager();
		GetStsUrlFragment getStsUrlFragment = (GetStsUrlFragment) mFragmentManager
				.findFragmentByTag(TAG_GET_STS_URL);
		// The fragment is created only when none with this tag exists, so after recreation the
		// restored fragment is kept instead of a second copy being stacked on top.
		if (getStsUrlFragment == null) {
			getStsUrlFragment = new GetStsUrlFragment();
			getStsUrlFragment.setArguments(getIntent().getExtras());
			getStsUrlFragment
					.setOnQuickLoginInterface(GetStsUrlActivity.this);
			mFragmentManager
					.beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.replace(android.R.id.content, getStsUrlFragment,
							TAG_GET_STS_URL).commit();
		}
	}

	/**
	 * Pins the window to the bottom edge and stretches it to full width.
	 */
	@Override
	public void setDialogSize() {
		LayoutParams p = getWindow().getAttributes();
		p.gravity = Gravity.BOTTOM;
		p.width = LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(p);
	}

	@Override
	public boolean needIncompleteNotification() {
		return false;
	}
}
