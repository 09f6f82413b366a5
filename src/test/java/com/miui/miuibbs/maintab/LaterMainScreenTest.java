/*
 * Exercises the newer main screen, the maintab BbsActivity. It covers the privacy prompt on the
 * first start, the five bottom tabs titled from the server, the home rows, the layout of each
 * tab's own title bar and the post button, and how AdManager spaces ads over paged lists. The
 * first test starts without consent, so its first screen finishes and hands over to
 * WelcomeActivity. The later tests call laterMainScreen with null or a user name and use the
 * returned screen directly. top() reads on-screen y positions, so edges can be compared across
 * views with different parents.
 */
package com.miui.miuibbs.maintab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.activity.WelcomeActivity;
import com.miui.miuibbs.R;
import com.miui.miuibbs.business.advertisement.AdManager;
import com.miui.miuibbs.business.maintab.BbsActivity;
import com.miui.miuibbs.business.maintab.fragmentpage.askeverybody.AskEverybodyFragment;
import com.miui.miuibbs.business.maintab.fragmentpage.circlenewest.CircleNewestFragment;
import com.miui.miuibbs.business.maintab.fragmentpage.mycircle.MyCircleFragment;
import com.miui.miuibbs.business.maintab.fragmentpage.newindex.RecommendFragment;
import com.miui.miuibbs.provider.IndexRecommendInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaterMainScreenTest {

    @Test
    public void showsPrivacyPromptOnceThenFiveTabsFromServer() {
        AppHost.startServer();
        Activity first = AppHost.laterMainScreen();
        // With no consent given yet, the first screen finishes at once and starts the prompt.
        assertTrue(first.isFinishing());
        Activity prompt = AppHost.next(first);
        assertEquals(WelcomeActivity.class, prompt.getClass());
        AppHost.find(prompt, "Agree").performClick();
        AppHost.settle(2000);
        AppHost.allowPermissions(prompt);
        // the consent goes on to the program's own main screen
        assertEquals(com.miui.miuibbs.activity.BbsActivity.class, AppHost.next(prompt).getClass());

        // A second start, now with consent, must open the maintab BbsActivity itself, keep it
        // open, and start nothing after it.
        Activity main = AppHost.laterMainScreen();
        assertEquals(BbsActivity.class, main.getClass());
        assertFalse(main.isFinishing());
        assertNull("the prompt shows once", AppHost.next(main));
        AppHost.settle(3000);
        android.support.design.widget.TabLayout tabs = (android.support.design.widget.TabLayout)
                main.findViewById(com.miui.miuibbs.R.id.tabLayout);
        // Five tabs, one for each title checked below.
        assertEquals(5, tabs.getTabCount());
        List<String> texts = AppHost.texts(main);
        // the bottom tabs' titles come from the server's GLOBAL_TAB, the home tab's hot line from its topics
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Home", "My circles", "Ask everybody", "Newest", "Me")));
        assertTrue(texts.toString(), texts.contains("How do I move apps to the SD card?"));
    }

    @Test
    public void homeRowsShowTheirTitles() {
        Activity main = AppHost.laterMainScreen(null);
        // The home page is found by its fragment class, and its first ListView holds the rows.
        ListView rows = AppHost.views(AppHost.page(main, RecommendFragment.class), ListView.class).get(0);
        // one big picture, three pictures, one small picture
        assertTrue(AppHost.rowTexts(rows).toString(), AppHost.rowTexts(rows).containsAll(Arrays.asList(
                "First week with Phone One", "Morning fog over the lake", "Three gestures worth knowing")));
    }

    @Test
    public void eachTabsOwnTitleBarShowsUncoveredAndThePostButtonOnTheCircleTabs() {
        Activity main = AppHost.laterMainScreen("Dave");
        View windowBar = main.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
        View post = main.findViewById(R.id.compose_action_button);
        View tabs = main.findViewById(R.id.tabLayout);
        // Me's own bar shows only once its list is scrolled, so the first four
        List<Class<? extends Fragment>> pages = Arrays.asList(RecommendFragment.class, MyCircleFragment.class,
                AskEverybodyFragment.class, CircleNewestFragment.class);
        for (int i = 0; i < pages.size(); i++) {
            View own = AppHost.tab(main, i, pages.get(i)).findViewById(R.id.customActionBar);
            assertTrue("tab " + i, own.isShown());
            // Either the window's action bar is hidden, or the tab's own bar starts at or below
            // the action bar's bottom edge. For example, a window bar at y 50 that is 100 high
            // needs the tab's bar at y 150 or lower.
            assertTrue("tab " + i, !windowBar.isShown() || top(own) >= top(windowBar) + windowBar.getHeight());
            // the post button: over the page, above the tabs, on My circles and Newest only
            assertEquals("tab " + i, i == 1 || i == 3, post.isShown());
            // The button's bottom edge must not pass the top of the tab layout; this is checked on
            // all four pages, including those where the button is hidden.
            assertTrue(top(post) + post.getHeight() <= top(tabs));
        }
        assertTrue(AppHost.find(AppHost.page(main, CircleNewestFragment.class), "Latest").isShown());
    }

    @Test
    public void aLaterPageTooShortToReachTheNextAdGetsNoneAndCarriesItsItemsOn() {
        // the server's ad config: the first ad at 3, then one every 5 items
        AppHost.laterMainScreen("Dave");
        // The page holds two empty items, fewer than the four the next ad would need.
        List<IndexRecommendInfo> page = new ArrayList<>(Arrays.asList(new IndexRecommendInfo(), new IndexRecommendInfo()));
        // one item left over from the page before, so the next ad would come after 4 more
        assertEquals(3, AdManager.getInstance().insertAdIntoList(page, IndexRecommendInfo.class, null, 1, false));
        // The call returns 3, the one carried item plus the page's two, because two items fall
        // short of the four needed for the next ad; the page keeps its size because nothing was
        // inserted.
        assertEquals(2, page.size());
    }

    /**
     * Returns the view's y position on screen, which sits at index 1 of the location pair.
     */
    private static int top(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return at[1];
    }
}
