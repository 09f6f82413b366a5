package com.miui.miuibbs.circles;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.R;
import com.miui.miuibbs.business.maintab.BbsActivity;

import org.robolectric.shadows.ShadowDialog;

/** The later main screen as a user reaches it: past the consent prompt, from its manifest entry. */
class LaterMain {

    /** Starts the app (accepting the consent), signs in when a name is given, opens the later main screen. */
    static Activity open(String user) {
        AppHost.startServer();
        AppHost.mainScreen();
        if (user != null) {
            AppHost.signIn(user, "secret");
        }
        Activity main = AppHost.start(new Intent().setClassName(AppHost.app(), BbsActivity.class.getName()));
        AppHost.settle(3000);
        return main;
    }

    /** Selects a bottom tab and returns the view of the fragment of the given class it shows. */
    static View tab(Activity main, int index, Class<? extends Fragment> page) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(index).select();
        AppHost.settle(3000);
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + page.getSimpleName() + " shown");
    }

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
