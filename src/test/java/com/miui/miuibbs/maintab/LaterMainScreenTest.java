package com.miui.miuibbs.maintab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.activity.WelcomeActivity;
import com.miui.miuibbs.business.maintab.BbsActivity;
import com.miui.miuibbs.business.maintab.fragmentpage.newindex.RecommendFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaterMainScreenTest {

    @Test
    public void showsPrivacyPromptOnceThenFiveTabsFromServer() {
        AppHost.startServer();
        Activity first = AppHost.laterMainScreen();
        assertTrue(first.isFinishing());
        Activity prompt = AppHost.next(first);
        assertEquals(WelcomeActivity.class, prompt.getClass());
        AppHost.find(prompt, "Agree").performClick();
        AppHost.settle(2000);
        AppHost.allowPermissions(prompt);
        // the consent goes on to the program's own main screen
        assertEquals(com.miui.miuibbs.activity.BbsActivity.class, AppHost.next(prompt).getClass());

        Activity main = AppHost.laterMainScreen();
        assertEquals(BbsActivity.class, main.getClass());
        assertFalse(main.isFinishing());
        assertNull("the prompt shows once", AppHost.next(main));
        AppHost.settle(3000);
        android.support.design.widget.TabLayout tabs = (android.support.design.widget.TabLayout)
                main.findViewById(com.miui.miuibbs.R.id.tabLayout);
        assertEquals(5, tabs.getTabCount());
        List<String> texts = AppHost.texts(main);
        // the bottom tabs' titles come from the server's GLOBAL_TAB, the home tab's hot line from its topics
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Home", "My circles", "Ask everybody", "Newest", "Me")));
        assertTrue(texts.toString(), texts.contains("How do I move apps to the SD card?"));
    }

    @Test
    public void homeRowsShowTheirTitles() {
        Activity main = AppHost.laterMainScreen(null);
        ListView rows = AppHost.views(AppHost.page(main, RecommendFragment.class), ListView.class).get(0);
        // one big picture, three pictures, one small picture
        assertTrue(AppHost.rowTexts(rows).toString(), AppHost.rowTexts(rows).containsAll(Arrays.asList(
                "First week with Phone One", "Morning fog over the lake", "Three gestures worth knowing")));
    }
}
