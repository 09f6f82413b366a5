/*
 * Checks that once consent has been given, a second launch asks the server for the device's forum
 * and stores it in DeviceManager. Here that is forum 11, named Phone One.
 */
package com.miui.miuibbs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.provider.ForumDisplayInfo;
import com.miui.miuibbs.utility.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void laterStartRegistersThePhoneForumOfTheDevice() {
        AppHost.startServer();
        Activity welcome = AppHost.launch();
        // Consent has to be recorded first, or the later launch would stop at the prompt again.
        AppHost.find(welcome, "Agree").performClick();
        AppHost.settle(2000);
        // the next start (past the consent prompt) asks the server for the device's forum
        AppHost.launch();
        AppHost.settle(2000);
        // getDeviceInfo is read after the second launch's settle, so the server's reply must have
        // been stored within 2000.
        ForumDisplayInfo info = DeviceManager.getInstance(AppHost.app()).getDeviceInfo();
        assertNotNull(info);
        assertEquals("11", info.getForumId());
        assertEquals("Phone One", info.getDeviceName());
    }
}
