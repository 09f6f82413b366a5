package com.miui.miuibbs.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.ForumViewActivity;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The seeded splash ad, on a start after the consent. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @Test
    public void splashAdShowsOnTheNextStartAndItsTapOpensItsLinkOverTheMainScreen() {
        AppHost.startServer();
        AppHost.mainScreen().finish();

        Activity splash = AppHost.launch();
        assertEquals(WelcomeActivity.class, splash.getClass());
        AppHost.later(1000);
        assertTrue(splash.findViewById(R.id.skip).isShown());
        ImageView image = (ImageView) splash.findViewById(R.id.image);
        assertNotNull(image.getDrawable());

        image.performClick();
        AppHost.settle(1000);
        Intent opened = shadowOf(AppHost.app()).getNextStartedActivity();
        // the ad's link names topic 5002, which opens in the app's topic screen
        assertEquals(ForumViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("5002", opened.getStringExtra("tid"));
        // started before it, the main screen is what Back from the topic lands on
        Intent under = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(com.miui.miuibbs.activity.BbsActivity.class.getName(), under.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
