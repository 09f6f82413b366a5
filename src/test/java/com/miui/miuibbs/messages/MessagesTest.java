/*
 * Drives the app's messaging end to end: sending in a conversation, receiving messages and notices
 * from other users, read marks going back to the server, pushes that fetch or open screens, and
 * the daily reminder alarm. Every test starts the server first, and other users act through
 * postAs, a form post as that user that must answer error 0. State is then read in two ways:
 * through the screens' texts, and through BbsProvider rows via column and unread. The main
 * screen's action bar icon tells whether anything is unread. deliver hands a push to the app's own
 * receiver as a broadcast and waits for the work it sets off.
 */
package com.miui.miuibbs.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.BbsActivity;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.myspace.MySpaceActivity;
import com.miui.miuibbs.provider.BbsProvider;
import com.miui.miuibbs.receiver.GetMessageReceiver;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.utility.PushManager;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void setUp() {
        AppHost.startServer();
    }

    /** Another user's phone: a form post to the server stand-in as that user. */
    private static void postAs(String user, String key, String... form) throws IOException {
        String reply = AppHost.postAs(user, key, form);
        // The reply is the failure message, so a refused post shows the server's answer.
        assertTrue(reply, reply.contains("\"error\":0"));
    }

    private static int icon(Activity main) {
        ImageView icon = (ImageView) main.findViewById(R.id.action_bar_icon);
        // Robolectric records the resource a drawable was made from; the tests compare it with
        // ic_new_msg and ic_user_info to read the unread state.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static String column(android.net.Uri uri, String column, String id) {
        try (Cursor c = AppHost.app().getContentResolver().query(uri, null, "id=?", new String[] {id}, null)) {
            // Returns null when no row has the id; otherwise returns the column from the first
            // matching row.
            return c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        }
    }

    /**
     * Counts notification rows whose new column is 1.
     */
    private static int unread() {
        try (Cursor c = AppHost.app().getContentResolver().query(BbsProvider.sNotifyUri, null,
                "new=?", new String[] {"1"}, null)) {
            return c.getCount();
        }
    }

    /**
     * The tests pass notify id 2 with pm content and notify id 1 with url content; the message
     * type is 2 in every case.
     */
    private static MiPushMessage push(int notifyId, String content) {
        MiPushMessage message = new MiPushMessage();
        message.setMessageType(2);
        message.setNotifyId(notifyId);
        message.setContent(content);
        return message;
    }

    private static void deliver(MiPushMessage message, String event) {
        // Setting the package limits the broadcast to the app's own receivers, and the message and
        // event travel under PushMessageReceiver's extra keys.
        AppHost.app().sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                .setPackage(AppHost.app().getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message)
                .putExtra(PushMessageReceiver.EXTRA_EVENT, event));
        // settle is given 3000 ms for the fetch or screen start the push sets off.
        AppHost.settle(3000);
    }

    @Test
    public void sendingAMessageShowsItInTheThreadAndEmptyTextIsRefused() {
        AppHost.signIn("Alice", "secret");
        Activity thread = AppHost.start(new Intent(AppHost.app(), MySpaceActivity.class)
                .setData(MySpaceActivity.sMessageUri).putExtra("toUid", "1003").putExtra("toUsername", "Carol"));
        // Opening the thread with toUid 1003 and toUsername Carol titles it Carol.
        assertEquals("Carol", thread.getTitle().toString());

        thread.findViewById(R.id.send).performClick();
        AppHost.settle(1000);
        // An empty box is refused with this toast.
        assertEquals("Content can't be empty", ShadowToast.getTextOfLatestToast());

        ((EditText) thread.findViewById(R.id.message_edit)).setText("Lunch on Friday?");
        thread.findViewById(R.id.send).performClick();
        AppHost.settle(3000);
        List<String> texts = AppHost.texts(thread);
        assertTrue(texts.toString(), texts.contains("Lunch on Friday?"));
        assertTrue(texts.toString(), texts.contains("Alice"));
        // After a send goes through, the message and its sender show in the thread, and the box is
        // cleared.
        assertEquals("", ((EditText) thread.findViewById(R.id.message_edit)).getText().toString());
    }

    @Test
    public void receivedMessagesShowInListAndBadgeAndOpeningMarksThemRead() throws IOException {
        // Carol sends two messages to uid 1004; Dave, who signs in next, receives them.
        postAs("Carol", Path.KEY_SEND_PRIVATE_MESSAGE, "touid", "1004", "message", "Are you coming tonight?");
        postAs("Carol", Path.KEY_SEND_PRIVATE_MESSAGE, "touid", "1004", "message", "The meetup starts at six");
        AppHost.signIn("Dave", "secret");
        Activity main = AppHost.start(new Intent(AppHost.app(), BbsActivity.class));
        // Unread mail turns the main screen's icon to ic_new_msg.
        assertEquals(R.drawable.ic_new_msg, icon(main));

        Activity list = AppHost.start(new Intent(Intent.ACTION_VIEW, MySpaceActivity.sPrivateMessageUri));
        List<String> texts = AppHost.texts(list);
        assertTrue(texts.toString(), texts.contains("Carol"));
        assertTrue(texts.toString(), texts.contains("The meetup starts at six"));
        // Conversation rows are keyed by the other user's uid, 1003 for Carol, and new stays 1
        // until the conversation is opened.
        assertEquals("1", column(BbsProvider.sPCUri, "new", "1003"));

        ListView conversations = (ListView) list.findViewById(R.id.page_one).findViewById(R.id.content_view);
        // ListView positions count headers, so the header count is the position of the first
        // conversation.
        conversations.performItemClick(null, conversations.getHeaderViewsCount(), 0);
        Activity thread = AppHost.next(list);
        texts = AppHost.texts(thread);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "Are you coming tonight?", "The meetup starts at six")));
        // the list shown again comes from the server, which now has the conversation read
        list = AppHost.start(new Intent(Intent.ACTION_VIEW, MySpaceActivity.sPrivateMessageUri));
        assertEquals("0", column(BbsProvider.sPCUri, "new", "1003"));
        assertEquals(View.GONE, list.findViewById(R.id.private_msg_label).getVisibility());
        // The icon still shows new mail, because the public messages have not been read yet.
        assertEquals(R.drawable.ic_new_msg, icon(main));

        // the public page marks the public messages read; nothing unread is left
        list.findViewById(android.R.id.text2).performClick();
        AppHost.settle(3000);
        // shown again, the public page comes from the server, which now has the message read
        list = AppHost.start(new Intent(Intent.ACTION_VIEW, MySpaceActivity.sPublicMessageUri));
        // The icon updates asynchronously, so the test polls up to ten seconds for ic_user_info,
        // the state with nothing unread.
        AppHost.settleUntil(() -> icon(main) == R.drawable.ic_user_info, 10000);
        assertEquals(R.drawable.ic_user_info, icon(main));
    }

    @Test
    public void replyToMyTopicShowsInMyNotificationsAndOpeningMarksThePersonalOnesRead() throws IOException {
        // Carol replies to topic 5004, and the notice that follows is expected on Alice's
        // notification page.
        postAs("Carol", Path.KEY_REPLY_TOPIC, "tid", "5004", "message", "Try clearing its data");
        AppHost.signIn("Alice", "secret");
        Activity notices = AppHost.start(new Intent(Intent.ACTION_VIEW, MySpaceActivity.sPrivateNotificationUri));
        List<String> texts = AppHost.texts(notices);
        assertTrue(texts.toString(), texts.contains("Carol replied to Clock widget stops after restart"));
        assertTrue(texts.toString(), texts.contains("Welcome to the forum"));

        // Opening the page marks the personal notices read, so only a row of type system should
        // stay new.
        AppHost.settleUntil(() -> unread() == 1, 10000);
        try (Cursor c = AppHost.app().getContentResolver().query(BbsProvider.sNotifyUri, null,
                "new=?", new String[] {"1"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("system", c.getString(c.getColumnIndex("type")));
        }
    }

    @Test
    public void aReadMarkTheServerRefusesLeavesTheRowUnread() {
        ContentValues row = new ContentValues();
        row.put("id", "7001");
        row.put("type", "post");
        row.put("new", "1");
        row.put("note", "Bob replied to First week with Phone One");
        row.put("dateline", "1700050000");
        // An unread post notice is put straight into the table, with no server involved.
        AppHost.app().getContentResolver().insert(BbsProvider.sNotifyUri, row);
        // nobody is signed in: the server answers "sign in first"
        AppHost.app().startService(new Intent(AppHost.app(), com.miui.miuibbs.SyncService.class)
                .setAction("update_notification").putExtra("notify_type", "notice"));
        AppHost.settle(3000);
        // The update service runs while signed out, the server refuses, and the row must keep new
        // 1.
        assertEquals("1", column(BbsProvider.sNotifyUri, "new", "7001"));
    }

    @Test
    public void pushedMessageFetchesAndAClickedOneOpensItsScreen() throws IOException {
        AppHost.signIn("Bob", "secret");
        postAs("Carol", Path.KEY_SEND_PRIVATE_MESSAGE, "touid", "1002", "message", "Ping from Carol");
        // Sending alone must not change Bob's local conversation row for Carol.
        org.junit.Assert.assertNotEquals("Ping from Carol", column(BbsProvider.sPCUri, "message", "1003"));

        // An arrived push with pm content makes the app fetch, after which row 1003 holds Carol's
        // message.
        deliver(push(2, "{\"type\":\"pm\"}"), PushMessageReceiver.EVENT_ARRIVED);
        assertEquals("Ping from Carol", column(BbsProvider.sPCUri, "message", "1003"));

        deliver(push(2, "{\"type\":\"pm\"}"), PushMessageReceiver.EVENT_CLICKED);
        // Clicking the same push must open a screen that shows the message.
        Activity screen = AppHost.next(null);
        assertNotNull(screen);
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("Ping from Carol"));
    }

    @Test
    public void pushedLinksToATopicAPostAndAForumOpenOverTheMainScreen() {
        // The main screen is closed first, so each clicked link has to start it again beneath the
        // link's screen.
        AppHost.mainScreen().finish();
        String[][] links = {
                {"http://www.forum.example/forum.php?mod=viewthread&tid=5001", "Battery lasts a day and a half. The camera is quick."},
                {"http://www.forum.example/forum.php?mod=redirect&goto=findpost&tid=5001&pid=9002", "1st reply"},
                {"http://www.forum.example/forum.php?mod=forumdisplay&fid=11", "Today: 4"}};
        // Each pair is a pushed link and a text its screen must show: a topic, a single post found
        // by pid, and a forum.
        for (String[] link : links) {
            deliver(push(1, "{\"url\":\"" + link[0] + "\"}"), PushMessageReceiver.EVENT_CLICKED);
            // the screen starts last, over the main screen
            Activity screen = AppHost.next(null);
            // Two screens start for each click, and the second next() returns the main screen.
            assertEquals(BbsActivity.class, AppHost.next(null).getClass());
            AppHost.settleUntil(() -> AppHost.texts(screen).contains(link[1]), 5000);
            assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains(link[1]));
        }
    }

    @Test
    public void sendAMessageOnAMembersHomePageOpensTheirConversationAndReachesThem() throws IOException {
        AppHost.signIn("Alice", "secret");
        Activity space = AppHost.start(new Intent(AppHost.app(), MySpaceActivity.class));
        // Opens the home page of uid 1002, which the thread title then shows to be Bob.
        ActionUtil.viewHomePage(space, "1002");
        Activity home = AppHost.next(space);
        AppHost.find(home, "Send a message").performClick();
        Activity thread = AppHost.next(home);
        assertEquals("Bob", thread.getTitle().toString());
        // The thread loads an earlier message from Bob, so the test waits for it.
        AppHost.settleUntil(() -> AppHost.texts(thread).contains("Hi Alice, nice post!"), 5000);
        assertTrue(AppHost.texts(thread).toString(), AppHost.texts(thread).contains("Hi Alice, nice post!"));

        EditText edit = (EditText) thread.findViewById(R.id.message_edit);
        edit.setText("See you at the meetup");
        thread.findViewById(R.id.send).performClick();
        // the box empties once the server has taken the message
        AppHost.settleUntil(() -> edit.getText().length() == 0, 5000);
        // Reading Bob's list with Alice's uid 1001 as touid checks, from his side, that the
        // message reached the server.
        String bobsThread = AppHost.postAs("Bob", Path.KEY_PRIVATE_MESSAGE_LIST, "touid", "1001");
        assertTrue(bobsThread, bobsThread.contains("See you at the meetup"));
    }

    @Test
    public void scheduledTaskRemindsToCheckInWhenNotCheckedInToday() throws Exception {
        AppHost.signIn("Dave", "secret");
        // Schedules the alarm; the test then fires its PendingIntent itself instead of waiting for
        // the time to come.
        PushManager.getInstance(AppHost.app()).scheduleTask();
        AlarmManager alarms = (AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        AppHost.settle(3000);
        NotificationManager notifications = (NotificationManager) AppHost.app()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Dave has not checked in, so exactly one notification is expected, titled Daily check-in.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Daily check-in", shadowOf(shadowOf(notifications).getAllNotifications().get(0))
                .getContentTitle().toString());
    }
}
