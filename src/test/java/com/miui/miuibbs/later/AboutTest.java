package com.miui.miuibbs.later;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.business.about.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutOpensWithItsVersionAndEntries() {
        AppHost.startServer();
        AppHost.mainScreen();
        Activity about = AppHost.start(new Intent().setClassName(AppHost.app(), AboutActivity.class.getName()));
        List<String> texts = AppHost.texts(about);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("About", "3.0.10", "Check for updates", "Privacy policy")));
    }
}
