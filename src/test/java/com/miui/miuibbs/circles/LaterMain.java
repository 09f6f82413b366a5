package com.miui.miuibbs.circles;

import android.view.View;
import android.widget.ListView;

import com.miui.miuibbs.AppHost;

import org.robolectric.shadows.ShadowDialog;

/** Steps a user takes on the later release's screens: action bar texts, lists and their dialogs. */
class LaterMain {

    /** Taps the clickable container of the text a custom action bar shows (its right or left title). */
    static void tapActionBarText(View root, String text) {
        ((View) AppHost.find(root, text).getParent()).performClick();
        AppHost.settle(1500);
    }

    /** The texts of every row of the first list under the view (not only those laid out), header rows included. */
    static java.util.List<String> listTexts(View root) {
        return AppHost.rowTexts(findList(root));
    }

    /** Taps the row of the latest dialog's list that shows the text. */
    static void pickInDialog(String text) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        if (!AppHost.clickRow(root, text)) {
            throw new AssertionError("no " + text + " in " + AppHost.texts(root));
        }
        AppHost.settle(1500);
    }

    /** Answers the account stand-in's sign-in dialog as a user typing a name and a password. */
    static void answerSignIn(String name, String password) {
        AppHost.answerSignIn(name, password);
        AppHost.settle(3000);
    }

    /** Long-presses the row of the first list under the view that shows the text; false when nothing took it. */
    static boolean longPressRow(View root, String text) {
        ListView list = findList(root);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppHost.find(row, text) != null) {
                boolean taken = list.getOnItemLongClickListener().onItemLongClick(list, row, i, list.getAdapter().getItemId(i));
                AppHost.settle(500);
                return taken;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static ListView findList(View v) {
        return AppHost.views(v, ListView.class).get(0);
    }
}
