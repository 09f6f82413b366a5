package com.miui.miuibbs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.ForumViewActivity;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.ComposeActivity;
import com.miui.miuibbs.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ComposeSignInTest {

    private static EditText field(View v, int index) {
        java.util.List<EditText> out = new java.util.ArrayList<>();
        collect(v, out);
        return out.get(index);
    }

    private static void collect(View v, java.util.List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void composeSignedOutAsksForTheAccountThenTheForumSignIn() {
        AppHost.startServer();
        // the intent ActionUtil.viewForum builds
        Activity forum = AppHost.start(new Intent(AppHost.app(), ForumViewActivity.class)
                .setAction("show_topic_list").putExtra("fid", "11"));
        forum.findViewById(R.id.compose_action_button).performClick();
        AppHost.settle(500);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View form = dialog.getWindow().getDecorView();
        field(form, 0).setText("Carol");
        field(form, 1).setText("secret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(500);
        Intent login = shadowOf(forum).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        Activity signin = AppHost.start(login);
        assertTrue(AppHost.texts(signin).contains("Sign in to the forum with account Carol?"));
        signin.findViewById(R.id.sign_in).performClick();
        AppHost.settle(3000);
        assertTrue(BbsAccountManager.getInstance(AppHost.app()).isLogin());

        forum.findViewById(R.id.compose_action_button).performClick();
        AppHost.settle(500);
        Intent compose = shadowOf(forum).getNextStartedActivity();
        assertNotNull(compose);
        assertEquals(ComposeActivity.class.getName(), compose.getComponent().getClassName());
    }
}
