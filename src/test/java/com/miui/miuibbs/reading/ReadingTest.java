/*
 * Robolectric tests open forum, topic and post links against the test server and check both the
 * screens and what the server keeps afterwards. Where a test needs a member, it signs one in
 * through AppHost. Most tests go through open, which routes a URL with ActionUtil.viewUrl, takes
 * the started screen and waits 3 seconds for it to load. Reopening the same link gives a fresh
 * screen, so counts after likes, votes and favourites are read from a new screen. The helpers read
 * rows straight from list adapters and drive the topic's popup menu by calling its listener.
 */
package com.miui.miuibbs.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.DownloadService;
import com.miui.miuibbs.ForumViewActivity;
import com.miui.miuibbs.R;
import com.miui.miuibbs.TopicViewFragment;
import com.miui.miuibbs.activity.ForumFilterActivity;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.widget.DownloadableSpan;
import com.miui.miuibbs.widget.RefreshListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A forum's topic list and filter, a topic with its replies, a single post, and what the topic screen does. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    /**
     * Link prefixes: the number appended picks the forum by fid or the topic by tid.
     */
    private static final String FORUM = "http://www.forum.example/forum.php?mod=forumdisplay&fid=";
    private static final String TOPIC = "http://www.forum.example/forum.php?mod=viewthread&tid=";

    @Before
    public void setUp() {
        AppHost.startServer();
    }

    @Test
    public void forumLinkOpensTheSectionWithHeaderStickyTopicsAndList() {
        Activity section = open(AppHost.mainScreen(), FORUM + "11");

        assertEquals(ForumViewActivity.class, section.getClass());
        List<String> texts = AppHost.texts(section);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Phone One", "Today: 4", "First week with Phone One")));
        ListView sticky = (ListView) section.findViewById(R.id.forum_sticky);
        // The sticky list's adapter count includes footers, so subtracting them leaves the single
        // sticky topic row.
        assertEquals(1, sticky.getAdapter().getCount() - sticky.getFooterViewsCount());
        assertTrue(AppHost.texts(row(sticky, 0)).contains("First week with Phone One"));
    }

    @Test
    public void aSectionPausedAndResumedStillTakesItsNextRefresh() throws Exception {
        Activity section = open(AppHost.mainScreen(), FORUM + "11");
        // Posted after the section has loaded, so the topic can only appear after a refresh.
        AppHost.postAs("Bob", Path.KEY_NEW_TOPIC, "fid", "11", "subject", "Battery after the update", "message", "It lasts a day.");
        // paused but not stopped, as under a dialog-styled screen
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(section);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(section);
        // onRefreshBegin(null) starts the pull-to-refresh directly on the first RefreshListView in
        // the tree.
        AppHost.views(section.getWindow().getDecorView(), RefreshListView.class).get(0).onRefreshBegin(null);
        AppHost.settleUntil(() -> AppHost.texts(section).contains("Battery after the update"), 5000);
        assertTrue(AppHost.texts(section).toString(), AppHost.texts(section).contains("Battery after the update"));
    }

    @Test
    public void filterShowsOnlyTheChosenType() {
        Activity section = open(AppHost.mainScreen(), FORUM + "12");
        assertTrue(AppHost.texts(section).contains("How do I move apps to the SD card?"));

        // Forum 12 has no Review topics, so the filtered list shows "No data".
        Activity review = filter(section, "Review");
        List<String> texts = AppHost.texts(review);
        assertTrue(texts.toString(), texts.contains("No data"));
        assertFalse(texts.toString(), texts.contains("How do I move apps to the SD card?"));

        // The second filter is applied from the already filtered screen, so the filter can be
        // changed again.
        Activity question = filter(review, "Question");
        assertTrue(AppHost.texts(question).contains("How do I move apps to the SD card?"));
    }

    @Test
    public void topicShowsItsFirstPostPollAndRepliesNewestFirst() {
        Activity topic = open(AppHost.mainScreen(), TOPIC + "5001");

        List<String> texts = AppHost.texts(topic);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("First week with Phone One", "Alice", "OP",
                "Battery lasts a day and a half. The camera is quick.", "Great", "Fine", "Not for me", "Newest first")));
        // Under "Newest first" the later reply comes first. "Thanks for the write-up." is the
        // first reply (pid 9002), so "How is the screen outdoors?" leads.
        assertEquals(Arrays.asList("How is the screen outdoors?", "Thanks for the write-up."), replies(topic));
    }

    @Test
    public void postLinkShowsThatPostAndItsHeaderOpensTheTopic() {
        Activity main = AppHost.mainScreen();
        Activity post = open(main, "http://www.forum.example/forum.php?mod=redirect&goto=findpost&tid=5001&pid=9002");

        List<String> texts = AppHost.texts(post);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("First week with Phone One", "Bob", "1st reply",
                "Thanks for the write-up.")));
        // The post screen shows only pid 9002, so the topic's other reply must be absent.
        assertFalse(texts.contains("How is the screen outdoors?"));

        post.findViewById(R.id.topic_info_view).performClick();
        Activity topic = AppHost.next(post);
        AppHost.settle(3000);
        assertTrue(AppHost.texts(topic).contains("Battery lasts a day and a half. The camera is quick."));
    }

    @Test
    public void likeIsSentAndTheTopicCountsIt() {
        AppHost.signIn("Dave", "secret");
        Activity main = AppHost.mainScreen();
        Activity topic = open(main, TOPIC + "5002");
        // Read before liking, so the check is relative to whatever count the topic is seeded with.
        int likes = likes(topic);

        like(topic);

        Activity again = open(main, TOPIC + "5002");
        assertEquals(likes + 1, likes(again));
        // On the reopened screen the like button is marked as already used.
        assertTrue(again.findViewById(R.id.btn_like).isActivated());
    }

    @Test
    public void aLikeCountsOncePerUser() {
        AppHost.signIn("Carol", "secret");
        Activity main = AppHost.mainScreen();
        // Both screens are opened before any like, so each still offers it. The second like must
        // not add to the count.
        Activity first = open(main, TOPIC + "5004");
        Activity second = open(main, TOPIC + "5004");
        int likes = likes(first);

        like(first);
        like(second);

        assertEquals(likes + 1, likes(open(main, TOPIC + "5004")));
    }

    @Test
    public void favouriteIsSentAndTheMenuOffersToRemoveIt() {
        AppHost.signIn("Dave", "secret");
        Activity main = AppHost.mainScreen();
        Activity topic = open(main, TOPIC + "5003");
        // Before adding, the menu item reads "Favorites". After adding, a fresh screen must offer
        // removal instead.
        assertEquals("Favorites", menuItem(topic, R.id.favourite_topic).getTitle().toString());

        select(topic, R.id.favourite_topic);
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());

        Activity again = open(main, TOPIC + "5003");
        assertEquals("Remove from favorites", menuItem(again, R.id.favourite_topic).getTitle().toString());
    }

    @Test
    public void voteIsCountedOnTheServerAndShownOnTheTopic() {
        AppHost.signIn("Dave", "secret");
        Activity main = AppHost.mainScreen();
        Activity topic = open(main, TOPIC + "5001");
        // The count is read from a separate fresh screen, while the first screen is kept to vote
        // on.
        int fine = votes(open(main, TOPIC + "5001"), "Fine");

        option(topic, "Fine").performClick();
        topic.findViewById(R.id.submit).performClick();
        AppHost.settle(2000);
        assertEquals("Voted", ShadowToast.getTextOfLatestToast());

        Activity again = open(main, TOPIC + "5001");
        assertTrue(AppHost.texts(again).contains("Fine (voted)"));
        assertEquals(fine + 1, votes(again, "Fine (voted)"));
        // Once this user has voted, the submit button is hidden.
        assertEquals(View.GONE, again.findViewById(R.id.submit).getVisibility());
    }

    @Test
    public void aVoteSubmittedSignedOutIsCountedOnceSignedIn() {
        // Not signed in, so the submit leads to the sign-in screen rather than to a vote.
        Activity main = AppHost.mainScreen();
        Activity topic = open(main, TOPIC + "5001");
        int fine = votes(topic, "Fine");
        option(topic, "Fine").performClick();
        topic.findViewById(R.id.submit).performClick();
        AppHost.settle(500);
        // Primed after the submit, so the sign-in screen that the submit started can complete as
        // Bob.
        AppHost.answerSignIn("Bob", "secret");
        AppHost.settle(500);
        // The sign-in intent is taken from the topic's shadow and started by hand, since
        // Robolectric does not start it.
        Intent login = shadowOf(topic).getNextStartedActivity();
        Activity signin = AppHost.start(login);
        signin.findViewById(R.id.sign_in).performClick();
        AppHost.settleUntil(signin::isFinishing, 5000);

        // The sign-in screen's result code is fed back to the topic as a return from it would. The
        // vote then goes through, and the count must rise by exactly one.
        shadowOf(topic).receiveResult(login, shadowOf(signin).getResultCode(), null);
        AppHost.settleUntil(() -> "Voted".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(fine + 1, votes(open(main, TOPIC + "5001"), "Fine (voted)"));
    }

    @Test
    public void aSecondVoteOfTheSameUserIsRefused() {
        AppHost.signIn("Carol", "secret");
        Activity main = AppHost.mainScreen();
        Activity first = open(main, TOPIC + "5001");
        Activity second = open(main, TOPIC + "5001");

        // Both screens were opened before this vote, so the second still offers the options and
        // the server alone must refuse it.
        option(first, "Great").performClick();
        first.findViewById(R.id.submit).performClick();
        AppHost.settle(2000);
        option(second, "Not for me").performClick();
        second.findViewById(R.id.submit).performClick();
        AppHost.settle(2000);

        assertEquals("Couldn't vote", ShadowToast.getTextOfLatestToast());
        Activity again = open(main, TOPIC + "5001");
        assertTrue(AppHost.texts(again).contains("Great (voted)"));
        assertFalse(AppHost.texts(again).contains("Not for me (voted)"));
    }

    @Test
    public void reportSendsTheChosenReason() {
        AppHost.signIn("Dave", "secret");
        Activity topic = open(AppHost.mainScreen(), TOPIC + "5002");

        select(topic, R.id.report_post);
        ListView reasons = reasons();
        // The reasons dialog lists "Spam" first, and picking that row sends the report.
        assertEquals("Spam", AppHost.texts(row(reasons, 0)).get(0));
        reasons.performItemClick(row(reasons, 0), 0, 0);
        AppHost.settle(2000);

        assertEquals("Reported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReportWithoutAReasonIsNotSent() {
        AppHost.signIn("Dave", "secret");
        Activity topic = open(AppHost.mainScreen(), TOPIC + "5002");

        select(topic, R.id.report_post);
        reasons();
        // Cancelling the reasons dialog picks no reason.
        ShadowDialog.getLatestDialog().cancel();
        AppHost.settle(2000);

        // No toast at all: nothing was sent, so neither "Reported" nor a failure message is shown.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyPutsTheTopicLinkOnTheClipboard() {
        Activity topic = open(AppHost.mainScreen(), TOPIC + "5002");

        select(topic, R.id.copy_topic);

        ClipboardManager clipboard = (ClipboardManager) topic.getSystemService(Context.CLIPBOARD_SERVICE);
        // The expected link is built by the same UriUtil call, from tid 5002.
        assertEquals(UriUtil.formatUriFromTid("5002").toString(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void attachmentLinkInAReplyIsHandedToTheDownloadManager() {
        Activity topic = open(AppHost.mainScreen(), TOPIC + "5003");
        TextView text = replyText(topic, "All gestures on one page");
        DownloadableSpan link = ((Spanned) text.getText()).getSpans(0, text.length(), DownloadableSpan.class)[0];

        // The first click comes before the permission is granted. Only the second click, after
        // AppHost.allowPermissions, is expected to raise the confirm dialog.
        link.onClick(text);
        AppHost.allowPermissions(topic);
        link.onClick(text);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(confirm.getWindow().getDecorView()).contains("Download this file?"));
        confirm.findViewById(R.id.positive_button).performClick();
        AppHost.settle(3000);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) topic.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // Request ids are not known in advance, so this counts up from 0 to the first stored
        // request. The count of 1 asserted above guarantees the loop ends.
        long id = 0;
        while (downloads.getRequest(id) == null) id++;
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        assertEquals("gesture-sheet.txt", request.getTitle().toString());
        // aid 701 is the attachment the reply links to.
        assertTrue(request.getUri().toString(), request.getUri().toString().endsWith("/forum.php?mod=attachment&aid=701"));
    }

    @Test
    public void twoDownloadsAskedForAtOnceEachKeepTheirOwnName() throws Exception {
        AppHost.mainScreen();
        String url = UriUtil.getRemoteAuthority() + "/forum.php?mod=attachment&aid=701";
        // one service handles both intents, the second before the first one's answer is in
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        java.lang.reflect.Method handle = DownloadService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, new Intent().putExtra("url", url).putExtra("filename", "first.txt"));
        handle.invoke(service, new Intent().putExtra("url", url).putExtra("filename", "second.txt"));

        ShadowDownloadManager downloads = shadowOf((DownloadManager) AppHost.app().getSystemService(Context.DOWNLOAD_SERVICE));
        AppHost.settleUntil(() -> downloads.getRequestCount() == 2, 5000);
        List<String> titles = new ArrayList<>();
        // Ids are scanned upward until one title has been collected for each request the shadow
        // holds.
        for (long id = 0; titles.size() < downloads.getRequestCount(); id++) {
            if (downloads.getRequest(id) != null) titles.add(shadowOf(downloads.getRequest(id)).getTitle().toString());
        }
        // Sorted, because the order in which the two requests land is not fixed.
        titles.sort(null);
        assertEquals(Arrays.asList("first.txt", "second.txt"), titles);
    }

    @Test
    public void repliesPageTenAtATimeAndTheOrderCanBeTurned() throws Exception {
        // Twelve replies push topic 5005 past one page of ten.
        for (int i = 1; i <= 12; i++) {
            String reply = AppHost.postAs("Bob", Path.KEY_REPLY_TOPIC, "tid", "5005", "message", "Paging reply " + i);
            assertTrue(reply, reply.contains("\"error\":0"));
        }
        Activity topic = open(AppHost.mainScreen(), TOPIC + "5005");
        List<String> replies = replies(topic);
        // The first page holds ten rows, newest first, so reply 12 tops the list.
        assertEquals(10, replies.size());
        assertEquals("Paging reply 12", replies.get(0));

        TopicViewFragment fragment = (TopicViewFragment) topic.getFragmentManager().findFragmentById(R.id.content_pane);
        // onScrollFoot asks for the next page, as reaching the list's end does.
        fragment.onScrollFoot();
        AppHost.settle(3000);
        replies = replies(topic);
        assertTrue(replies.toString(), replies.size() > 10);
        // After the second page, the last row is the topic's oldest, seeded reply.
        assertEquals("Open Settings, Apps, pick the app and choose Storage, then Change.", replies.get(replies.size() - 1));

        // Tapping the order label turns the list to oldest first, so the seeded reply moves to the
        // top.
        AppHost.find(topic, "Newest first").performClick();
        AppHost.settle(3000);
        assertTrue(AppHost.texts(topic).contains("Oldest first"));
        assertEquals("Open Settings, Apps, pick the app and choose Storage, then Change.", replies(topic).get(0));
    }

    @Test
    public void topicMenuOffersItsItemsAndRefreshShowsAReplyAddedMeanwhile() throws Exception {
        Activity topic = open(AppHost.mainScreen(), TOPIC + "5001");
        List<String> titles = new ArrayList<>();
        android.view.Menu items = menu(topic).getMenu();
        for (int i = 0; i < items.size(); i++) {
            // Hidden items are left out, so the list is what a user sees.
            if (items.getItem(i).isVisible()) titles.add(items.getItem(i).getTitle().toString());
        }
        assertEquals(Arrays.asList("Favorites", "Share", "Refresh", "Copy link", "Report"), titles);

        // Posted after the screen loaded, so only the menu's Refresh can bring it in.
        String reply = AppHost.postAs("Bob", Path.KEY_REPLY_TOPIC, "tid", "5001", "message", "Posted meanwhile");
        assertTrue(reply, reply.contains("\"error\":0"));
        select(topic, R.id.update_topic);
        AppHost.settleUntil(() -> replies(topic).contains("Posted meanwhile"), 5000);
        assertTrue(replies(topic).toString(), replies(topic).contains("Posted meanwhile"));
    }

    @Test
    public void aReplyRowsLongPressOffersReplyCopyAndReportAndCopyTakesItsText() {
        Activity topic = open(AppHost.mainScreen(), TOPIC + "5001");
        ListView list = (ListView) topic.findViewById(R.id.refresh_listview).findViewById(R.id.content_view);
        // setSelection scrolls so the first reply, at position getHeaderViewsCount, is laid out a
        // frame later.
        list.setSelection(list.getHeaderViewsCount()); // scrolls to the replies; a frame lays them out
        AppHost.later(100);
        // ListView children are only the visible rows. The first reply's child index is therefore
        // its position minus the first visible position: with 2 headers and the first visible at
        // 1, that is child 1.
        View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());

        row.performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The long-press menu holds exactly these three rows, in this order.
        assertEquals(Arrays.asList("Reply", "Copy", "Report"), AppHost.texts(menu.getWindow().getDecorView()));
        // Copy on the first reply puts its text on the clipboard, checked below.
        AppHost.clickRow(menu.getWindow().getDecorView(), "Copy");

        ClipboardManager clipboard = (ClipboardManager) topic.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("How is the screen outdoors?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void backArrowShowsOnTheTopicScreenAndGoesBack() {
        Activity topic = open(AppHost.mainScreen(), TOPIC + "5002");
        android.widget.ImageView icon = (android.widget.ImageView) topic.findViewById(R.id.action_bar_icon);
        // Checks which drawable resource the icon was built from, here the white back arrow.
        assertEquals(R.drawable.action_bar_back_white, shadowOf(icon.getDrawable()).getCreatedFromResId());

        ((View) icon.getParent()).performClick();
        assertTrue(topic.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private static Activity open(Activity from, String url) {
        // Each call starts a new screen, even for a link opened before.
        ActionUtil.viewUrl(from, url);
        Activity opened = AppHost.next(from);
        AppHost.settle(3000);
        return opened;
    }

    private static Activity filter(Activity section, String type) {
        // The section's action button opens the filter screen.
        section.findViewById(R.id.image_action_view).performClick();
        Activity filter = AppHost.next(section);
        assertEquals(ForumFilterActivity.class, filter.getClass());
        ViewGroup groups = (ViewGroup) filter.findViewById(R.id.filter_group_layout);
        for (int g = 0; g < groups.getChildCount(); g++) {
            GridView grid = (GridView) groups.getChildAt(g).findViewById(R.id.filter_gridview);
            // Every item, in every group, whose texts contain the type is clicked. A type named in
            // two groups is picked in both.
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (AppHost.texts(grid.getAdapter().getView(i, null, grid)).contains(type)) {
                    grid.performItemClick(null, i, i);
                }
            }
        }
        filter.findViewById(R.id.submit_button).performClick();
        Activity filtered = AppHost.next(filter);
        AppHost.settle(3000);
        return filtered;
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row from the adapter with no view to reuse, so rows that are off screen
        // can be read too.
        return list.getAdapter().getView(position, null, list);
    }

    /** The texts of the topic's reply rows (the first line of each post's message), in list order. */
    private static List<String> replies(Activity topic) {
        ListView list = (ListView) topic.findViewById(R.id.refresh_listview).findViewById(R.id.content_view);
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        // Header and footer positions are skipped. With 1 header, 10 items and 1 footer, positions
        // 1 to 10 are read.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            List<String> texts = AppHost.texts(row.findViewById(R.id.post_content));
            // The first text under post_content is taken, the first line of the post's message.
            out.add(texts.get(0));
        }
        return out;
    }

    private static TextView replyText(Activity topic, String start) {
        ListView list = (ListView) topic.findViewById(R.id.refresh_listview).findViewById(R.id.content_view);
        // Every child TextView of each row's post_content is checked for the start text.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            ViewGroup content = (ViewGroup) list.getAdapter().getView(i, null, list).findViewById(R.id.post_content);
            for (int j = 0; j < content.getChildCount(); j++) {
                View v = content.getChildAt(j);
                if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(start)) {
                    return (TextView) v;
                }
            }
        }
        // Fails the test when no reply text starts with the given words.
        throw new AssertionError("no reply starting with " + start);
    }

    private static int likes(Activity topic) {
        // The like count shown in topic_like is parsed as a whole number.
        return Integer.parseInt(((TextView) topic.findViewById(R.id.topic_like)).getText().toString());
    }

    private static void like(Activity topic) {
        // The view with id button1 is tapped, and the like request gets 2 seconds to finish.
        topic.findViewById(android.R.id.button1).performClick();
        AppHost.settle(2000);
    }

    private static View option(Activity topic, String name) {
        ViewGroup group = (ViewGroup) topic.findViewById(R.id.vote_option_group);
        for (int i = 0; i < group.getChildCount(); i++) {
            // Matches a whole text, so "Fine" does not match "Fine (voted)".
            if (AppHost.texts(group.getChildAt(i)).contains(name)) return group.getChildAt(i);
        }
        throw new AssertionError("no option " + name);
    }

    private static int votes(Activity topic, String name) {
        // An option's count sits in its text1 view and is parsed as a whole number.
        return Integer.parseInt(((TextView) option(topic, name).findViewById(android.R.id.text1)).getText().toString());
    }

    /** Opens the topic screen's action menu as a tap on its action button does. */
    private static PopupMenu menu(Activity topic) {
        topic.findViewById(R.id.image_action_view).performClick();
        // Robolectric records the menu the tap created as the latest popup menu.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static android.view.MenuItem menuItem(Activity topic, int id) {
        return menu(topic).getMenu().findItem(id);
    }

    private static void select(Activity topic, int id) {
        PopupMenu menu = menu(topic);
        // The menu's listener is called directly with the item, without showing or clicking the
        // menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
        AppHost.settle(2000);
    }

    private static ListView reasons() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The report item must have raised a dialog that is showing. Its first ListView holds the
        // reasons.
        assertTrue(dialog.isShowing());
        return AppHost.views(dialog.getWindow().getDecorView(), ListView.class).get(0);
    }
}
