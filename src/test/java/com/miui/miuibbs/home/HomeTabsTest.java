/*
 * Checks the home and forum pages of the main screen against the content the server returns, and
 * checks that a topic posted by another user reaches the home list only after a refresh. Each test
 * gets a fresh server and main screen from startApp. The pages load asynchronously, so every check
 * goes through textsOnceShown. It polls the page's content_view list until the wanted texts appear
 * or ten seconds pass, then asserts once on the texts read at that point.
 */
package com.miui.miuibbs.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.R;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.fragment.ForumFragment;
import com.miui.miuibbs.fragment.RecommendFragment;
import com.miui.miuibbs.widget.RefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.Arrays;
import java.util.List;

/** The home and forum tabs of the main screen, filled from the forum server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    /**
     * Set anew by startApp before each test; every test finds its page through it.
     */
    private Activity mMain;

    @Before
    public void startApp() {
        AppHost.startServer();
        mMain = AppHost.mainScreen();
    }

    @Test
    public void homeTabListsTheServersTopicsSlidesAndTags() {
        View home = AppHost.page(mMain, RecommendFragment.class);
        List<String> texts = textsOnceShown(home, "Phones", "System", "Community",
                "First week with Phone One", "Morning fog over the lake", "Three gestures worth knowing");
        // topics come newest first, with their author and stamp
        assertTrue(texts.indexOf("Three gestures worth knowing") < texts.indexOf("First week with Phone One"));
        assertTrue(texts.containsAll(Arrays.asList("Alice", "Recommended")));
        // two slides, shown as four pages so the strip wraps, with one dot each
        ViewPager slides = (ViewPager) home.findViewById(R.id.image_slide);
        // The slide adapter is set only after loading, so the test waits up to ten seconds for it
        // before counting pages and dots.
        AppHost.settleUntil(() -> slides.getAdapter() != null, 10000);
        assertEquals(4, slides.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.image_slide_indicator)).getChildCount());
    }

    @Test
    public void forumTabListsTheSectionsAndRecommendedTopics() {
        View forum = AppHost.page(mMain, ForumFragment.class);
        textsOnceShown(forum, "Phone One", "Tips and tricks", "Bug reports", "Photography",
                "Clock widget stops after restart", "Noted, thank you.", "Moderator", "8 voted");
    }

    @Test
    public void aTopicPostedOnTheServerShowsAfterPullToRefresh() throws Exception {
        View home = AppHost.page(mMain, RecommendFragment.class);
        textsOnceShown(home, "First week with Phone One");
        // nanoTime makes the subject differ from every topic already on the server, so its row can
        // only come from this post.
        String subject = "Pull-to-refresh check " + System.nanoTime();
        // The topic is posted as user 1002 into forum 11 straight to the server, bypassing the
        // app, so the open list has nothing telling it to change.
        AppHost.postAs("1002", Path.KEY_NEW_TOPIC, "fid", "11", "subject", subject, "message", "Hello from Bob");
        AppHost.settle(1000);
        // The row must be absent before the refresh, which shows that the refresh is what brings
        // it in.
        assertFalse(rows(home).contains(subject));

        // what a pull on the list starts once the list lets go
        RefreshListView list = (RefreshListView) home.findViewById(R.id.recommend_list);
        list.onRefreshBegin((PtrFrameLayout) home.findViewById(R.id.refresh_view));

        List<String> texts = textsOnceShown(home, subject);
        // Newest first: the new topic must sit above First week with Phone One.
        assertTrue(texts.indexOf(subject) < texts.indexOf("First week with Phone One"));
    }

    /** What the page's list shows, scrolled through, once it shows all the given texts (or after ten seconds). */
    private static List<String> textsOnceShown(View page, String... wanted) {
        // A timeout does not fail here; the assert below does, and it carries the texts as its
        // message so a failure shows what was listed.
        AppHost.settleUntil(() -> rows(page).containsAll(Arrays.asList(wanted)), 10000);
        List<String> texts = rows(page);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(wanted)));
        return texts;
    }

    private static List<String> rows(View page) {
        // Each page keeps its topics in a ListView with id content_view; rowTexts gathers the
        // texts of its rows.
        return AppHost.rowTexts((ListView) page.findViewById(R.id.content_view));
    }
}
