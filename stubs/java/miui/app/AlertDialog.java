// Stand-in for the system UI SDK's miui.app.AlertDialog: its Builder is the platform AlertDialog.Builder.
package miui.app;

import android.content.Context;

public class AlertDialog {
    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                android.content.DialogInterface.OnClickListener listener) {
            super.setSingleChoiceItems(items, checkedItem, listener);
            return this;
        }
    }
}
