/*
 * Opens settings screens from the My space rows and checks their checkbox preferences. A changed
 * message setting survives reopening, turning do-not-disturb off changes the shown window, and
 * ticking a subscription reaches the server. The helper subscribed() reads the server's stored
 * subscriptions over HTTP, so the last test checks the server side and not only the checkbox.
 */
package com.miui.miuibbs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.R;
import com.miui.miuibbs.myspace.MySpaceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class SettingsTest {

    /**
     * Starts a fresh MySpaceActivity, taps the named row and returns the activity that tap
     * started. The row text doubles as the failure message, so a missing row, or a row that opens
     * nothing, is named in the report.
     */
    private static Activity openFromMySpace(String row) {
        Activity space = AppHost.start(new Intent(AppHost.app(), MySpaceActivity.class));
        assertTrue(row, AppHost.clickRow(space, row));
        Activity next = AppHost.next(space);
        assertNotNull(row, next);
        return next;
    }

    /**
     * Finds a checkbox preference by key in the PreferenceFragment placed in content_pane. A
     * fragment of another type, or a key of another preference type, fails with
     * ClassCastException.
     */
    private static CheckBoxPreference check(Activity activity, String key) {
        PreferenceFragment f = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_pane);
        return (CheckBoxPreference) f.findPreference(key);
    }

    @Test
    public void settingChangedStaysChangedAfterRestart() {
        AppHost.startServer();
        AppHost.signIn("Alice", "secret");
        Activity settings = openFromMySpace("Settings");
        // enable_msg starts checked, and tapping its row by its title flips it.
        assertTrue(check(settings, "enable_msg").isChecked());
        assertTrue(AppHost.clickRow(settings, "Message notifications"));
        assertFalse(check(settings, "enable_msg").isChecked());
        // The first settings screen is finished and a new one is opened through My space, so the
        // unchecked state must come from storage rather than from the old screen.
        settings.finish();

        Activity again = openFromMySpace("Settings");
        assertFalse(check(again, "enable_msg").isChecked());
    }

    @Test
    public void silentModeShowsItsWindowAndTurnsOff() {
        AppHost.startServer();
        AppHost.signIn("Alice", "secret");
        Activity settings = openFromMySpace("Settings");
        assertTrue(AppHost.clickRow(settings, "Do not disturb"));
        Activity silent = AppHost.next(settings);
        List<String> texts = AppHost.texts(silent);
        // With do-not-disturb on, the shown window is 22:00 to 08:00.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("22:00", "08:00")));

        // Turning it off unchecks silent_mode_enable, and the shown times change to 23:59 and
        // 00:00.
        assertTrue(AppHost.clickRow(silent, "Do not disturb"));
        assertFalse(check(silent, "silent_mode_enable").isChecked());
        texts = AppHost.texts(silent);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("23:59", "00:00")));
    }

    @Test
    public void subscriptionIsSavedOnTheServer() throws Exception {
        AppHost.startServer();
        AppHost.signIn("Alice", "secret");
        Activity settings = openFromMySpace("Settings");
        assertTrue(AppHost.clickRow(settings, "Subscriptions"));
        Activity subscribes = AppHost.next(settings);
        // tips starts unchecked, so the tap below turns it on.
        assertFalse(check(subscribes, "tips").isChecked());
        assertTrue(AppHost.clickRow(subscribes, "Tips and tricks"));
        assertTrue(check(subscribes, "tips").isChecked());
        // The save reaches the server after the tap, so the server is polled for up to 5000 until
        // it holds exactly ["tips"]. The assertion that follows gives a clear failure if it never
        // does.
        AppHost.settleUntil(() -> "[\"tips\"]".equals(subscribed()), 5000);
        assertEquals("[\"tips\"]", subscribed());
    }

    /** The signed-in member's subscriptions as the server stand-in holds them. */
    private static String subscribed() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.sServer.getPort()
                    + "/app/user/subscribes").openConnection();
            // The request carries its own cookies, cUserId 1001 and a serviceToken, apart from the
            // app's session.
            c.setRequestProperty("Cookie", "cUserId=1001; serviceToken=t");
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
        } catch (java.io.IOException e) {
            // Any I/O failure becomes an AssertionError, so the polling lambda and the test fail
            // without a checked exception.
            throw new AssertionError(e);
        }
    }
}
