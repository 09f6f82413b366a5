package com.xiaomi.passport.LocalFeatures;

import android.os.Bundle;

import com.xiaomi.passport.ui.QuickLoginFragment;

/**
 * The quick-login fragment GetStsUrlActivity shows, with the activity's extras as arguments.
 * Once attached it lets the host size its window.
 */
public class GetStsUrlFragment extends QuickLoginFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mOnQuickLoginInterface != null) {
            mOnQuickLoginInterface.setDialogSize();
        }
    }
}
