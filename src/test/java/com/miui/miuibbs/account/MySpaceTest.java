/*
 * Drives the My space screen in both sign-in states. Signed out, it offers sign-in, and its header
 * leads to LoginActivity. Signed in, it shows the server's data for the user and opens the profile
 * from the header. Its Sign out row, once confirmed in a dialog, ends the session and empties the
 * notification rows in BbsProvider.
 */
package com.miui.miuibbs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.LoginActivity;
import com.miui.miuibbs.myspace.MyInfoActivity;
import com.miui.miuibbs.myspace.MySpaceActivity;
import com.miui.miuibbs.provider.BbsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class MySpaceTest {

    @Test
    public void signedOutMySpaceAsksToSignIn() {
        AppHost.startServer();
        Activity space = AppHost.start(new Intent(AppHost.app(), MySpaceActivity.class));
        List<String> texts = AppHost.texts(space);
        assertTrue(texts.toString(), texts.contains("Sign in or register"));
        assertFalse(texts.toString(), texts.contains("Sign out"));

        // Without a session the header click starts LoginActivity at once, so the started intent
        // can be read back with no settle.
        space.findViewById(R.id.info_view).performClick();
        Intent next = shadowOf(space).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signedInMySpaceShowsTheUserFromTheServer() {
        AppHost.startServer();
        AppHost.signIn("Alice", "secret");
        Activity space = AppHost.start(new Intent(AppHost.app(), MySpaceActivity.class));
        // The user's data arrives from the server after the screen starts, hence the settle before
        // reading its texts.
        AppHost.settle(2000);
        List<String> texts = AppHost.texts(space);
        assertTrue(texts.toString(), texts.contains("Alice"));
        // Alice's numbers come from the server: 120 credits, and a count shown as 35.
        assertTrue(texts.toString(), texts.contains("Credits: 120"));
        assertTrue(texts.toString(), texts.contains("35"));
        assertTrue(texts.toString(), texts.contains("Sign out"));
        assertFalse(texts.toString(), texts.contains("Sign in or register"));
    }

    @Test
    public void headerOpensMyProfileFromTheServer() {
        AppHost.startServer();
        AppHost.signIn("Bob", "secret");
        Activity space = AppHost.start(new Intent(AppHost.app(), MySpaceActivity.class));
        AppHost.settle(1000);
        // While signed in, the header click opens MyInfoActivity instead of LoginActivity. The
        // profile is fetched after that screen starts, hence the second settle.
        space.findViewById(R.id.info_view).performClick();
        Activity info = AppHost.next(space);
        assertEquals(MyInfoActivity.class, info.getClass());
        AppHost.settle(1000);
        List<String> texts = AppHost.texts(info);
        // Bob's profile adds a role and a signature line that Alice's My space page does not show.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "Bob", "Moderator", "Credits: 860", "210", "Keeps the boards tidy")));
    }

    @Test
    public void logoutRowSignsOutAndClearsMessages() {
        AppHost.startServer();
        AppHost.signIn("Alice", "secret");
        // A notification row with new set to 1 is inserted first, so the empty query at the end
        // shows that sign-out cleared it.
        ContentValues row = new ContentValues();
        row.put("new", 1);
        AppHost.app().getContentResolver().insert(BbsProvider.sNotifyUri, row);
        Activity space = AppHost.start(new Intent(AppHost.app(), MySpaceActivity.class));

        assertTrue(AppHost.clickRow(space, "Sign out"));
        // Sign out asks for confirmation, and the positive button of the latest dialog confirms
        // it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positive_button).performClick();
        AppHost.settle(2000);

        assertFalse(BbsAccountManager.getInstance(AppHost.app()).isLogin());
        // The same screen instance switches back to its signed-out text without being restarted.
        assertTrue(AppHost.texts(space).contains("Sign in or register"));
        Cursor c = AppHost.app().getContentResolver().query(BbsProvider.sNotifyUri, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }
}
