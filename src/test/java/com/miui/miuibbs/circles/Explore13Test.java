package com.miui.miuibbs.circles;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.business.maintab.BbsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Explore13Test {
    @Test
    public void explore() {
        AppHost.startServer();
        AppHost.mainScreen();
        AppHost.signIn("Dave", "secret");
        Activity main = AppHost.start(new Intent().setClassName(AppHost.app(), BbsActivity.class.getName()));
        AppHost.settle(3000);
        android.support.design.widget.TabLayout tabs = (android.support.design.widget.TabLayout)
                main.findViewById(com.miui.miuibbs.R.id.tabLayout);
        tabs.getTabAt(1).select();
        AppHost.settle(3000);
        System.out.println("MYCIRCLE " + AppHost.texts(main));
        tabs.getTabAt(3).select();
        AppHost.settle(3000);
        System.out.println("NEWEST " + AppHost.texts(main));
        tabs.getTabAt(1).select();
        AppHost.settle(1000);
        View v = AppHost.find(main, "Category");
        System.out.println("CAT " + v);
    }
}
