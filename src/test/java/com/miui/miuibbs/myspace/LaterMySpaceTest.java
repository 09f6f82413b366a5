/*
 * Exercises screens reached after the first-run prompt: VIP level, both Q&A pages, the
 * notifications row, the medal wall, follows and fans, and view history. Most tests go through
 * open, which starts the server, passes the main screen, signs in, and starts the named activity
 * by class name. Tests that need more server state post it first with AppHost.postAs, before
 * anything opens. Assertions read shown texts through AppHost and, for lists, the adapter's counts
 * and the rows it builds.
 */
package com.miui.miuibbs.myspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.R;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.business.circle.medalwall.Medal;
import com.miui.miuibbs.business.circle.medalwall.MyMedalActivity;
import com.miui.miuibbs.business.maintab.BbsActivity;
import com.miui.miuibbs.business.maintab.fragmentpage.myspace.MySpaceEntryFragment;
import com.miui.miuibbs.business.myspace.history.ViewHistoryActivity;
import com.miui.miuibbs.business.myspace.myqanda.MyQAndAActivity;
import com.miui.miuibbs.business.myspace.vip.VipLevelActivity;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.widget.RefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaterMySpaceTest {
    /**
     * Prefix of a topic link. A thread id is appended to it before it is passed to
     * ActionUtil.viewUrl.
     */
    private static final String TOPIC = "http://www.forum.example/forum.php?mod=viewthread&tid=";

    /** Past the first-run prompt, signed in as the user, a later screen started from its manifest entry. */
    private static Activity open(String user, Class<? extends Activity> screen) {
        AppHost.startServer();
        AppHost.mainScreen();
        AppHost.signIn(user, "secret");
        // setClassName with the class name resolves the screen by its manifest entry rather than
        // by a class-bound Intent.
        return AppHost.start(new Intent().setClassName(AppHost.app(), screen.getName()));
    }

    @Test
    public void vipLevelShowsTheUsersLevelAndCheckInProgress() {
        List<String> texts = AppHost.texts(open("Alice", VipLevelActivity.class));
        assertTrue(texts.toString(), texts.contains("Member"));
        assertTrue(texts.toString(), texts.contains("Next level: Senior member"));
        // Alice checked in on 4 of the 30 days
        assertTrue(texts.toString(), texts.contains("26days to go"));
    }

    @Test
    public void myQAndAListsNoQuestionsAndTheAnswersOfTheUser() {
        Activity mine = open("Bob", MyQAndAActivity.class);
        // two titles for the two pages
        assertEquals(2, ((ViewGroup) mine.findViewById(R.id.container)).getChildCount());
        // The questions page shows its empty container because this user has asked nothing.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.page_one).findViewById(R.id.llEmptyContainer).getVisibility());
        ((ViewPager) mine.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Moving the pager to index 1 loads the answers page, and settle lets its request finish
        // before it is read.
        AppHost.settle(2000);
        List<String> answers = AppHost.texts(mine.findViewById(R.id.page_two));
        assertTrue(answers.toString(), answers.contains("How do I move apps to the SD card?"));
    }

    @Test
    public void myQAndAListsTheQuestionsAndAnswersOfAMemberNamedWithLetters() throws IOException {
        AppHost.startServer();
        // The member's nickname is set on the server first. A question is then posted to forum 12,
        // type 103, and a reply is left on thread 5005, so both pages have something to list.
        AppHost.postAs("zoe", Path.KEY_SET_NICKNAME, "nickname", "Zoe");
        AppHost.postAs("zoe", Path.KEY_NEW_TOPIC, "fid", "12", "typeid", "103", "subject", "Does the case fit?",
                "message", "The slim one, with the camera bump.");
        AppHost.postAs("zoe", Path.KEY_REPLY_TOPIC, "tid", "5005", "message", "Settings, then Storage.");
        Activity mine = open("zoe", MyQAndAActivity.class);
        AppHost.settle(2000);
        List<String> questions = AppHost.texts(mine.findViewById(R.id.page_one));
        assertTrue(questions.toString(), questions.contains("Does the case fit?"));
        ((ViewPager) mine.findViewById(R.id.view_pager)).setCurrentItem(1);
        AppHost.settle(2000);
        List<String> answers = AppHost.texts(mine.findViewById(R.id.page_two));
        assertTrue(answers.toString(), answers.contains("How do I move apps to the SD card?"));
    }

    @Test
    public void myAnswersPageAsOpenedBeforeTheQuestionsArriveLoadsAndGoesOnAfterAFailedPage() throws IOException {
        AppHost.startServer();
        AppHost.postAs("zoe", Path.KEY_SET_NICKNAME, "nickname", "Zoe");
        for (int i = 1; i <= 12; i++) {
            AppHost.postAs("zoe", Path.KEY_REPLY_TOPIC, "tid", "5005", "message", "Paging answer " + i);
        }
        AppHost.mainScreen();
        AppHost.signIn("zoe", "secret");
        // the answers page is chosen while the questions page still waits for the account cookie
        List<Runnable> cookieReads = new ArrayList<>();
        // Until the executor is reset, each AsyncTask the activity starts is only queued in
        // cookieReads, not run. This lets the pager change page while the questions page still
        // waits.
        ShadowPausedAsyncTask.overrideExecutor(cookieReads::add);
        Activity mine = Robolectric.buildActivity(MyQAndAActivity.class).setup().get();
        ((ViewPager) mine.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The executor is reset before the queued tasks are run by hand, so any tasks those tasks
        // start run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        cookieReads.forEach(Runnable::run);
        AppHost.settle(2000);
        RefreshListView answers = (RefreshListView) mine.findViewById(R.id.page_two).findViewById(R.id.refresh_listview);
        // The first load brings 10 of the 12 answers, so the list holds a single page.
        assertEquals(10, answers.getRefreshableView().getAdapter().getCount());

        // the second page fails, and is asked for again at the next reach of the list's end
        AppHost.offline(() -> AppHost.scrollToFoot(answers));
        // With the load of the second page failed while offline, the count stays at 10.
        assertEquals(10, answers.getRefreshableView().getAdapter().getCount());
        AppHost.scrollToFoot(answers);
        // Reaching the foot again with the network back fetches the failed page, which brings the
        // count to all 12.
        assertEquals(12, answers.getRefreshableView().getAdapter().getCount());
    }

    @Test
    public void theNotificationsRowCountsTheUnreadOnes() throws IOException {
        AppHost.startServer();
        // The reply is posted before the main screen opens, so the notifications row is read after
        // the server holds it.
        AppHost.postAs("Carol", Path.KEY_REPLY_TOPIC, "tid", "5004", "message", "Try clearing its data");
        Activity main = open("Alice", BbsActivity.class);
        View page = AppHost.tab(main, 4, MySpaceEntryFragment.class);
        // The entries list is the first ListView found in the tab's view.
        ListView entries = AppHost.views(page, ListView.class).get(0);
        // The position just past the header views is the first entry. Building that row through
        // the adapter gives its texts without any layout.
        View row = entries.getAdapter().getView(entries.getHeaderViewsCount(), null, entries);
        assertEquals(Arrays.asList("Notifications", "3"), AppHost.texts(row));
    }

    @Test
    public void medalWallShowsTheMedalsEarned() {
        Activity wall = open("Bob", MyMedalActivity.class);
        List<String> texts = AppHost.texts(wall);
        // Bob checked in on 12 days and asked no question
        assertTrue(texts.toString(), texts.contains("Regular"));
        assertFalse(texts.toString(), texts.contains("Curious"));
        assertFalse(texts.toString(), texts.contains("Helper"));
        // his special medal as moderator is a picture in its square frame in the footer
        ListView list = ((RefreshListView) wall.findViewById(R.id.lvMedal)).getRefreshableView();
        // The adapter's count includes the footer, so count - 1 is the footer's position.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        ImageView moderator = (ImageView) footer.findViewById(R.id.ivMedalImage);
        // The Medal is kept as the tag of the image's grandparent view, so it is read from there.
        assertEquals("Moderator", ((Medal) ((View) moderator.getParent().getParent()).getTag()).name);
        // A positive width that equals the height shows the image was laid out square.
        assertTrue(moderator.getWidth() > 0 && moderator.getWidth() == moderator.getHeight());
    }

    @Test
    public void followsAndFansListWhatTheServerHoldsAndTheButtonsChangeIt() {
        Activity main = open("Bob", BbsActivity.class);
        // Opening tab 4 puts the space tab on screen, so its follows and fans rows can be clicked.
        AppHost.tab(main, 4);

        // Alice and Bob follow each other, Carol follows Bob: following her back makes them mutual
        main.findViewById(R.id.llFans).performClick();
        Activity fans = AppHost.next(main);
        assertEquals("[Alice, Likes photos, Mutual, Carol, No bio yet, Follows you]",
                AppHost.texts(fans.findViewById(android.R.id.content)).toString());
        tapFollowButton(fans, "Carol");
        // After the follow-back, two rows read "Mutual".
        assertEquals(2, Collections.frequency(AppHost.texts(fans), "Mutual"));

        // Bob now follows Alice and Carol; unfollowing Alice takes her off the list and off the server
        main.findViewById(R.id.llFollow).performClick();
        Activity follows = AppHost.next(main);
        assertTrue(AppHost.texts(follows).containsAll(Arrays.asList("Alice", "Carol")));
        tapFollowButton(follows, "Alice");
        // The row leaves the open list at once. The fresh follows screen below shows the server no
        // longer holds the follow.
        assertFalse(AppHost.texts(follows).contains("Alice"));
        main.findViewById(R.id.llFollow).performClick();
        List<String> texts = AppHost.texts(AppHost.next(main));
        assertFalse(texts.toString(), texts.contains("Alice"));
        assertTrue(texts.toString(), texts.contains("Carol"));
    }

    /** Taps the button of the follows screen's row that shows the name. */
    private static void tapFollowButton(Activity screen, String name) {
        // The list is taken as the first child of the activity's content view.
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppHost.find(row, name) != null) {
                row.findViewById(R.id.tvFollowStatus).performClick();
                AppHost.settle(2000);
                return;
            }
        }
        // This is reached only when no row showed the name, and the message lists the screen's
        // texts to help.
        throw new AssertionError("no " + name + " in " + AppHost.texts(screen));
    }

    @Test
    public void viewedTopicsFillTheHistoryAndClearingEmptiesIt() {
        Activity history = open("Dave", ViewHistoryActivity.class);
        // A user who has viewed nothing starts with the empty view showing.
        assertEquals(View.VISIBLE, history.findViewById(R.id.list_empty).getVisibility());
        ActionUtil.viewUrl(history, TOPIC + "5002");
        // Each viewUrl opens a topic screen. next takes that screen off the queue, and the settle
        // afterwards lets both views be recorded.
        AppHost.next(history);
        ActionUtil.viewUrl(history, TOPIC + "5003");
        AppHost.next(history);
        AppHost.settle(2000);

        // A fresh history screen reads the records those two views wrote.
        history = AppHost.start(new Intent().setClassName(AppHost.app(), ViewHistoryActivity.class.getName()));
        List<String> texts = AppHost.texts(history);
        assertTrue(texts.toString(), texts.indexOf("Three gestures worth knowing") >= 0);
        // Thread 5003 was viewed last and its title comes first, so the history lists the newest
        // first.
        assertTrue(texts.toString(), texts.indexOf("Three gestures worth knowing") < texts.indexOf("Morning fog over the lake"));

        // A click on llRightContainer clears the history. The empty view then shows, and a
        // reopened screen no longer lists the topic.
        history.findViewById(R.id.llRightContainer).performClick();
        AppHost.settle(2000);
        assertEquals(View.VISIBLE, history.findViewById(R.id.list_empty).getVisibility());
        history = AppHost.start(new Intent().setClassName(AppHost.app(), ViewHistoryActivity.class.getName()));
        assertFalse(AppHost.texts(history).contains("Morning fog over the lake"));
    }
}
