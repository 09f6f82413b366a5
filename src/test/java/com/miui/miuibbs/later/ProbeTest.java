package com.miui.miuibbs.later;

import android.app.Activity;
import android.content.Intent;

import com.miui.miuibbs.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() {
        AppHost.startServer();
        AppHost.mainScreen();
        AppHost.signIn("Alice", "secret");
        String[] names = System.getProperty("probe", "").split(",");
        for (String n : names) {
            System.out.println("=== " + n);
            try {
                Activity a = AppHost.start(new Intent().setClassName(AppHost.app(), "com.miui.miuibbs." + n));
                AppHost.settle(2000);
                System.out.println(AppHost.texts(a));
            } catch (Throwable t) {
                t.printStackTrace(System.out);
            }
        }
    }
}
