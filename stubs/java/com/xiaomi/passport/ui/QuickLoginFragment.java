// Stand-in for the account SDK's QuickLoginFragment: a plain Fragment holding its host callback.
package com.xiaomi.passport.ui;

import android.app.Fragment;

public class QuickLoginFragment extends Fragment {
    public interface OnQuickLoginInterface {
        void setDialogSize();

        boolean needIncompleteNotification();
    }

    protected OnQuickLoginInterface mOnQuickLoginInterface;

    public void setOnQuickLoginInterface(OnQuickLoginInterface onQuickLoginInterface) {
        mOnQuickLoginInterface = onQuickLoginInterface;
    }
}
