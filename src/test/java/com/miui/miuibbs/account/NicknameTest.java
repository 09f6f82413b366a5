/*
 * Covers the nickname step for an account with no forum user. An empty name is refused with a
 * toast and keeps AccountSettingActivity open. A real name closes that screen, and the chosen name
 * then appears on tab 4 of a newly opened main screen.
 */
package com.miui.miuibbs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.AccountSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NicknameTest {

    @Test
    public void emptyNicknameIsRefusedAndTheChosenOneShowsInTheLaterMeTab() {
        AppHost.startServer();
        AppHost.mainScreen();
        // a new account has no forum user yet: the sign-in asks for a nickname
        AppHost.signIn("newcomer", "secret");
        Activity setting = AppHost.start(new Intent(AppHost.app(), AccountSettingActivity.class));
        EditText name = (EditText) setting.findViewById(R.id.forum_account_name);
        // The field is cleared explicitly, so the refusal does not depend on any prefilled name.
        name.setText("");
        setting.findViewById(R.id.confirm).performClick();
        AppHost.settle(1000);
        assertTrue(ShadowToast.showedToast("Enter a forum account"));
        assertFalse(setting.isFinishing());

        // The same screen accepts the second try; 3000 allows the save to finish before the screen
        // is checked for finishing.
        name.setText("Newbie");
        setting.findViewById(R.id.confirm).performClick();
        AppHost.settle(3000);
        assertTrue(setting.isFinishing());

        // The name is checked on a newly opened main screen, after the setting screen has
        // finished.
        Activity main = AppHost.laterMainScreen();
        AppHost.tab(main, 4);
        List<String> texts = AppHost.texts(main);
        assertTrue(texts.toString(), texts.contains("Newbie"));
    }
}
