/*
 * Drives a cold start end to end: the launcher opens the consent screen, and agreeing and granting
 * permissions leads to the main screen. The test then checks that both the main screen's tab
 * labels and the forum names it loads are shown.
 */
package com.miui.miuibbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.miui.miuibbs.activity.BbsActivity;
import com.miui.miuibbs.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsConsentThenMainScreenWithItsTabs() {
        // The server is started before the launch so that the screens that follow can load from
        // it.
        AppHost.startServer();
        Activity welcome = AppHost.launch();
        assertEquals(WelcomeActivity.class, welcome.getClass());
        assertTrue(AppHost.texts(welcome).contains("Agree"));

        AppHost.find(welcome, "Agree").performClick();
        AppHost.settle(2000);
        // Permissions are granted on the welcome screen only after the agree click has settled.
        // next(welcome) then yields the activity that screen started.
        AppHost.allowPermissions(welcome);
        Activity main = AppHost.next(welcome);

        assertNotNull(main);
        assertEquals(BbsActivity.class, main.getClass());
        List<String> texts = AppHost.texts(main);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Recommended", "Forums", "Feedback")));
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Phones", "Phone One")));
    }
}
