/*
 * Checks the sign-in outcomes that BbsAccountManager holds. A full sign-in stores the forum user
 * and account cookies, and later caches the user's own info in a my_info file. An empty password
 * leaves a sign-in dialog open with no account set. An account without a forum user is signed into
 * the account but not the forum, and ends up at AccountSettingActivity.
 */
package com.miui.miuibbs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.activity.AccountSettingActivity;
import com.miui.miuibbs.provider.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInThroughLoginScreenStoresTheForumUser() throws Exception {
        AppHost.startServer();
        AppHost.signIn("Alice", "secret");
        BbsAccountManager manager = BbsAccountManager.getInstance(AppHost.app());
        assertTrue(manager.isLogin());
        AccountInfo info = manager.queryAccountInfo();
        assertNotNull(info);
        assertEquals("Alice", info.getUsername());
        Map<String, String> cookies = manager.getXiaomiAccountCookie();
        // The cUserId cookie holds the account name, here Alice. For the token, only its presence
        // is checked, not its value.
        assertEquals("Alice", cookies.get("cUserId"));
        assertNotNull(cookies.get("serviceToken"));
        // the account change loads the user's own info (MY_INFO) into its cache
        AppHost.settle(1000);
        // The my_info file in the app's cache dir must contain the quoted name. It is read as raw
        // bytes decoded in the platform charset.
        assertTrue(new String(java.nio.file.Files.readAllBytes(new java.io.File(AppHost.app().getCacheDir(), "my_info").toPath())).contains("\"Alice\""));
    }

    @Test
    public void emptyPasswordIsRefusedAndAnAccountWithoutForumUserIsAskedForANickname() {
        AppHost.startServer();
        // An empty password is refused: the latest dialog is still the Sign in prompt, and neither
        // an account nor a forum login is set.
        AppHost.signIn("Alice", "");
        BbsAccountManager manager = BbsAccountManager.getInstance(AppHost.app());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("Sign in"));
        assertNull(manager.getXiaomiAccount());
        assertFalse(manager.isLogin());
        // The dialog is cancelled so the next sign-in starts from a closed prompt.
        dialog.cancel();
        AppHost.settle(500);

        // a new account has no forum user yet: the sign-in goes on to the nickname screen
        AppHost.signIn("newcomer", "secret");
        // newcomer gets an account, but isLogin stays false because that account has no forum
        // user.
        assertEquals("newcomer", manager.getXiaomiAccount().name);
        assertFalse(manager.isLogin());
        Intent next;
        String last = null;
        // Started intents are drained in order and the last one is kept. The nickname screen must
        // be the final one, whatever came before it.
        while ((next = shadowOf(AppHost.app()).getNextStartedActivity()) != null) {
            last = next.getComponent().getClassName();
        }
        assertEquals(AccountSettingActivity.class.getName(), last);
    }
}
