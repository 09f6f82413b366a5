// Stand-in for the account SDK's ProgressDialog: the platform ProgressDialog.
package com.xiaomi.passport.widget;

import android.content.Context;

public class ProgressDialog extends android.app.ProgressDialog {
    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }
}
