/*
 * Checks the my-forum pages (topics, replies, likes and favourites) for the signed-in user and for
 * another member's home page. Likes and favourites are set straight on the server through mark,
 * before any screen opens. page reads each list's rows by page id, so the assertions see rows that
 * are not laid out yet. The screens open from the space screen's my_forum and favourite_topic
 * views, or from a home page opened by ActionUtil.viewHomePage.
 */
package com.miui.miuibbs.myspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.support.v4.view.ViewPager;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.R;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.util.ActionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyPagesTest {

    /** Sends what the topic screen sends when its like or favourite button is pressed ("on") or released ("off"). */
    private static void mark(String user, String key, String tid, String type) throws IOException {
        // The server's reply must echo the type in quotes, for example "on", which confirms the
        // mark was accepted.
        assertTrue(AppHost.postAs(user, key, "tid", tid, "type", type).contains("\"" + type + "\""));
    }

    /** The texts of all rows of a page's list, laid out or not. */
    private static List<String> page(Activity activity, int pageId) {
        return AppHost.rowTexts((ListView) activity.findViewById(pageId).findViewById(R.id.content_view));
    }

    @Test
    public void myPagesListTheTopicsRepliesLikesAndFavouritesOfTheUser() throws IOException {
        AppHost.startServer();
        AppHost.signIn("Carol", "secret");
        mark("Carol", Path.KEY_SET_LIKE, "5003", "on");
        mark("Carol", Path.KEY_SET_FAVORATE, "5005", "on");
        // The space screen opens only after the marks are set, so the pages it leads to load them.
        Activity space = AppHost.start(new Intent(AppHost.app(), MySpaceActivity.class));

        space.findViewById(R.id.my_forum).performClick();
        Activity mine = AppHost.next(space);
        assertEquals(MyForumActivity.class, mine.getClass());
        List<String> topics = page(mine, R.id.page_one);
        assertTrue(topics.toString(), topics.contains("Morning fog over the lake"));
        assertTrue(topics.toString(), topics.contains("How do I move apps to the SD card?"));
        // A topic the user liked but did not write stays off the topics page.
        assertFalse(topics.toString(), topics.contains("Three gestures worth knowing"));
        List<String> replies = page(mine, R.id.page_two);
        assertTrue(replies.toString(), replies.contains("How is the screen outdoors?"));
        assertTrue(replies.toString(), replies.contains("First week with Phone One"));
        List<String> likes = page(mine, R.id.page_three);
        assertTrue(likes.toString(), likes.contains("Three gestures worth knowing"));
        assertFalse(likes.toString(), likes.contains("How do I move apps to the SD card?"));

        space.findViewById(R.id.favourite_topic).performClick();
        Activity favourites = AppHost.next(space);
        // The favourites entry opens the same pager, already on its fourth page at index 3.
        assertEquals(3, ((ViewPager) favourites.findViewById(R.id.view_pager)).getCurrentItem());
        List<String> favs = page(favourites, R.id.page_four);
        assertTrue(favs.toString(), favs.contains("How do I move apps to the SD card?"));
        assertFalse(favs.toString(), favs.contains("Morning fog over the lake"));
    }

    @Test
    public void removingTheLastFavouriteEmptiesFavoritesOnRefresh() throws IOException {
        AppHost.startServer();
        AppHost.signIn("Carol", "secret");
        mark("Carol", Path.KEY_SET_FAVORATE, "5005", "on");
        Activity space = AppHost.start(new Intent(AppHost.app(), MySpaceActivity.class));
        space.findViewById(R.id.favourite_topic).performClick();
        Activity favourites = AppHost.next(space);
        assertTrue(page(favourites, R.id.page_four).contains("How do I move apps to the SD card?"));

        // The unmark goes straight to the server. The old screen is finished and a new one opened
        // so that the list loads again.
        mark("Carol", Path.KEY_SET_FAVORATE, "5005", "off");
        favourites.finish();
        space.findViewById(R.id.favourite_topic).performClick();
        Activity again = AppHost.next(space);
        // The wait of up to 5000 ms covers the reload, and the assert after it fails if the row
        // never went.
        AppHost.settleUntil(() -> !page(again, R.id.page_four).contains("How do I move apps to the SD card?"), 5000);
        assertFalse(page(again, R.id.page_four).contains("How do I move apps to the SD card?"));
    }

    @Test
    public void aMemberWithNoRepliesShowsNoneOnTheirPage() {
        AppHost.startServer();
        AppHost.signIn("Carol", "secret");
        Activity space = AppHost.start(new Intent(AppHost.app(), MySpaceActivity.class));
        space.findViewById(R.id.my_forum).performClick();
        // The signed-in user's own replies page holds this reply, which gives the check on the
        // other member's page below its meaning.
        assertTrue(page(AppHost.next(space), R.id.page_two).contains("How is the screen outdoors?"));

        // Member 1004's home page has its own my_forum view, which opens that member's pages.
        ActionUtil.viewHomePage(space, "1004");
        Activity home = AppHost.next(space);
        home.findViewById(R.id.my_forum).performClick();
        Activity his = AppHost.next(home);
        AppHost.settleUntil(() -> !page(his, R.id.page_two).contains("How is the screen outdoors?"), 5000);
        // Waiting until the user's reply is gone, then requiring an empty list, shows that the
        // page did not keep the signed-in user's rows.
        assertEquals("[]", page(his, R.id.page_two).toString());
    }

    @Test
    public void anotherUsersHomePageAndTopicsAreTheirs() {
        AppHost.startServer();
        AppHost.signIn("Alice", "secret");
        Activity space = AppHost.start(new Intent(AppHost.app(), MySpaceActivity.class));
        // The home page opened for member 1002 is expected to show name, role, credits, bio,
        // location and the message button.
        ActionUtil.viewHomePage(space, "1002");
        Activity home = AppHost.next(space);
        List<String> texts = AppHost.texts(home);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Bob", "Moderator",
                "Credits: 860", "Keeps the boards tidy", "North Shelbyville Riverside", "Send a message")));

        home.findViewById(R.id.my_forum).performClick();
        Activity his = AppHost.next(home);
        // Another member's pages open in HisForumActivity rather than in MyForumActivity.
        assertEquals(HisForumActivity.class, his.getClass());
        List<String> topics = page(his, R.id.page_one);
        assertTrue(topics.toString(), topics.contains("Three gestures worth knowing"));
        assertFalse(topics.toString(), topics.contains("Morning fog over the lake"));
        List<String> likes = page(his, R.id.page_three);
        assertTrue(likes.toString(), likes.contains("First week with Phone One"));
    }
}
