/*
 * Checks that composing in a forum while signed out first asks for an account and then for a forum
 * sign-in through LoginActivity. A second compose tap after signing in opens ComposeActivity. The
 * forum screen is started with the show_topic_list action and fid 11.
 */
package com.miui.miuibbs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.ForumViewActivity;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.ComposeActivity;
import com.miui.miuibbs.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComposeSignInTest {

    @Test
    public void composeSignedOutAsksForTheAccountThenTheForumSignIn() {
        AppHost.startServer();
        // the intent ActionUtil.viewForum builds
        Activity forum = AppHost.start(new Intent(AppHost.app(), ForumViewActivity.class)
                .setAction("show_topic_list").putExtra("fid", "11"));
        forum.findViewById(R.id.compose_action_button).performClick();
        AppHost.settle(500);

        // The first compose tap leaves an account request open. Answering it as Carol is what
        // makes the forum then start LoginActivity.
        AppHost.answerSignIn("Carol", "secret");
        AppHost.settle(500);
        // Robolectric records started intents instead of launching them, so the login intent is
        // read back here and started by hand below.
        Intent login = shadowOf(forum).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        Activity signin = AppHost.start(login);
        // The prompt names the account just answered, Carol.
        assertTrue(AppHost.texts(signin).contains("Sign in to the forum with account Carol?"));
        signin.findViewById(R.id.sign_in).performClick();
        AppHost.settle(3000);
        // Tapping sign_in must leave BbsAccountManager logged in within the 3000 settle.
        assertTrue(BbsAccountManager.getInstance(AppHost.app()).isLogin());

        // The same button is tapped again. With isLogin now true, it goes straight to
        // ComposeActivity instead of the sign-in path.
        forum.findViewById(R.id.compose_action_button).performClick();
        AppHost.settle(500);
        Intent compose = shadowOf(forum).getNextStartedActivity();
        assertNotNull(compose);
        assertEquals(ComposeActivity.class.getName(), compose.getComponent().getClassName());
    }
}
