/*
 * Robolectric tests of feedback: the feedback tab's category grids and app picker, the
 * ComposeActivity composer with its options and screenshot, and SyncService posting a feedback
 * that waits for a bug report. Most tests reach the tab through feedbackTab, fill the composer
 * with pick and send, and confirm the result through listed, which opens a forum's topic list.
 * Bug-report tests start SyncService directly and complete the report through broadcast, which
 * runs the manifest receivers that match. PreferencesUtil's draft flag shows whether a feedback is
 * still waiting.
 */
package com.miui.miuibbs.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.ForumViewActivity;
import com.miui.miuibbs.R;
import com.miui.miuibbs.SyncService;
import com.miui.miuibbs.activity.ComposeActivity;
import com.miui.miuibbs.activity.FeedbackEntryDetailActivity;
import com.miui.miuibbs.provider.FeedbackDraft;
import com.miui.miuibbs.provider.ForumRecommendInfo;
import com.miui.miuibbs.util.PreferencesUtil;
import com.miui.miuibbs.writing.ComposeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * The action the manifest receivers are matched on; its data URI names the report file.
     */
    private static final String BUGREPORT_COMPLETE = "miui.intent.action.BUGREPORT_COMPLETE";
    /**
     * A fixed options JSON, passed through unchanged into requestBugReport's draft.
     */
    private static final String OPTIONS = "{\"69\":\"2\",\"70\":\"2\",\"103\":\"1\",\"81\":\"10\",\"79\":\"It restarts at night\",\"80\":\"None\"}";

    @Test
    public void feedbackTabListsCategoriesAndItsAppPickerOpensFeedbackForThePickedApp() {
        // The picker must show Browser and Gallery but neither Game, the one non-system package,
        // nor Tool.
        install("com.android.browser", "Browser", true);
        install("com.miui.gallery", "Gallery", true);
        install("com.example.game", "Game", false);
        install("com.example.tool", "Tool", true);
        Activity main = feedbackTab();

        List<String> grid = AppHost.texts(main.findViewById(R.id.hardware_type));
        grid.addAll(AppHost.texts(main.findViewById(R.id.software_type)));
        // Hardware entries followed by software entries, in order; a reordered or extra entry
        // fails.
        assertEquals(Arrays.asList("Reboot", "Battery", "Camera", "Browser", "Messaging", "Contacts", "Themes",
                "Security", "Music", "Settings", "Video", "Phone", "App store", "Updater", "More"), grid);

        // More opens FeedbackEntryDetailActivity, the app picker.
        tapEntry((AbsListView) main.findViewById(R.id.software_type), "More");
        Activity picker = AppHost.next(main);
        assertEquals(FeedbackEntryDetailActivity.class, picker.getClass());
        List<String> apps = AppHost.texts(picker.findViewById(android.R.id.list));
        assertTrue(apps.toString(), apps.containsAll(Arrays.asList("Browser", "Gallery")));
        assertFalse(apps.toString(), apps.contains("Game") || apps.contains("Tool"));

        tapEntry((AbsListView) picker.findViewById(android.R.id.list), "Gallery");
        Activity compose = AppHost.next(picker);
        assertEquals(ComposeActivity.class, compose.getClass());
        // The picked app's label becomes the composer's forum.
        assertEquals("Gallery", spinnerText(compose, R.id.forum));
    }

    @Test
    public void feedbackWithAPictureIsRefusedEmptyThenSentAndListedInItsForum() throws IOException {
        Activity main = feedbackTab();
        tapEntry((AbsListView) main.findViewById(R.id.hardware_type), "Camera");
        Activity compose = AppHost.next(main);
        assertEquals("Camera", spinnerText(compose, R.id.forum));

        // Sending with no subject must toast and keep the composer open.
        compose.findViewById(android.R.id.button2).performClick();
        AppHost.settle(500);
        assertTrue(ShadowToast.showedToast("Subject can't be empty"));
        assertFalse(compose.isFinishing());

        ((EditText) compose.findViewById(R.id.subject)).setText("Photos come out dark");
        ((EditText) compose.findViewById(R.id.description)).setText("Every photo in the evening is black");
        pick(compose, R.id.stage, "user");
        pick(compose, R.id.phone_model, "Phone Two");
        pick(compose, R.id.version, "1.1");
        // Granted before the screenshot button, which starts an image picker for a result.
        shadowOf(AppHost.app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        compose.findViewById(R.id.attach_screenshot).performClick();
        AppHost.settle(500);
        Intent picker = shadowOf(compose).getNextStartedActivityForResult().intent;
        ArrayList<String> images = new ArrayList<>();
        images.add(file("dark.png").getPath());
        // The picker's answer is delivered here: one real PNG path under image_list.
        shadowOf(compose).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("image_list", images));
        AppHost.settle(500);
        compose.findViewById(android.R.id.button2).performClick();
        AppHost.settle(3000);

        assertTrue(compose.isFinishing());
        assertEquals("Posted", ShadowToast.getTextOfLatestToast());
        // The Camera feedback must be listed in forum 101, with one image URL for its one picture.
        ForumRecommendInfo listed = listed("101", "Photos come out dark");
        assertNotNull(listed);
        assertEquals(1, listed.getFirstPost().getImgUrls().length);
    }

    @Test
    public void aFeedbackForumChosenFromThePostButtonOpensTheFeedbackComposerAndTheFeedbackLandsThere() {
        AppHost.startServer();
        // Going through the main screen's post button and the Feedback group must still open the
        // feedback composer, not the topic composer.
        Activity compose = ComposeTest.composeTopicFrom(AppHost.mainScreen(), "Feedback", "Battery");
        assertEquals(ComposeActivity.class, compose.getClass());
        assertEquals("Battery", spinnerText(compose, R.id.forum));

        send(compose, "Drains overnight");
        // Battery feedback is listed in forum 512.
        assertNotNull(listed("512", "Drains overnight"));
    }

    @Test
    public void aFeedbackTopicShowsTheOptionsChosenWhenItWasSent() {
        Activity main = feedbackTab();
        tapEntry((AbsListView) main.findViewById(R.id.hardware_type), "Reboot");
        send(AppHost.next(main), "Restarts when charging");

        // Reboot feedback lands in forum 513, and its id opens the topic view.
        String tid = listed("513", "Restarts when charging").getId();
        Activity topic = AppHost.start(new Intent(AppHost.app(), ForumViewActivity.class).setAction("show_topic").putExtra("tid", tid));
        AppHost.settleUntil(() -> AppHost.texts(topic).contains("Sometimes"), 5000);
        // Each value send picked must show on the topic.
        assertTrue(AppHost.texts(topic).toString(), AppHost.texts(topic).containsAll(Arrays.asList("userdebug", "Sometimes", "Phone Two", "2.0")));
    }

    @Test
    public void completedBugReportSendsThePendingFeedback() throws IOException {
        AppHost.startServer();
        AppHost.signIn("Alice", "secret");
        // requestBugReport asks SyncService to wait for a report, so the feedback must be kept as
        // a draft rather than posted.
        requestBugReport("Restarts overnight");

        Intent secretCode = shadowOf(AppHost.app()).getBroadcastIntents().get(0);
        assertEquals("android.provider.Telephony.SECRET_CODE", secretCode.getAction());
        // The first broadcast the app sent must be the secret code intent with exactly this data.
        assertEquals("android_secret_code://284", secretCode.getData().toString());
        assertTrue(PreferencesUtil.hasFeedbackDraft(AppHost.app()));
        assertNull(listed("513", "Restarts overnight"));

        // file writes a real file under the cache dir, so this report can be read; the waiting
        // draft is then posted and cleared.
        broadcast(new Intent(BUGREPORT_COMPLETE, Uri.fromFile(file("bugreport.zip"))));

        assertEquals("Posted", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferencesUtil.hasFeedbackDraft(AppHost.app()));
        ForumRecommendInfo listed = listed("513", "Restarts overnight");
        assertNotNull(listed);
        // The log goes with the options, not among the pictures.
        assertEquals(0, listed.getFirstPost().getImgUrls().length);
    }

    @Test
    public void aCompletedReportPostsNothingWithoutAPendingFeedbackAndAnUnreadableReportDropsIt() {
        AppHost.startServer();
        AppHost.signIn("Alice", "secret");
        // With no draft waiting, a completed report posts nothing.
        broadcast(new Intent(BUGREPORT_COMPLETE, Uri.fromFile(new File("/nowhere/bugreport.zip"))));
        assertFalse(ShadowToast.showedToast("Posted"));

        requestBugReport("Restarts while charging");
        // With a draft waiting, a report path that does not exist drops the draft instead of
        // posting it.
        broadcast(new Intent(BUGREPORT_COMPLETE, Uri.fromFile(new File("/nowhere/bugreport.zip"))));
        assertFalse(ShadowToast.showedToast("Posted"));
        assertFalse(PreferencesUtil.hasFeedbackDraft(AppHost.app()));
        assertNull(listed("513", "Restarts while charging"));
    }

    @Test
    public void sendingWhileAFeedbackWaitsForItsReportAsksFirstAndDropsTheWaitingOne() {
        Activity main = feedbackTab();
        // This feedback is left waiting for its report before the new one is composed.
        requestBugReport("Restarts when cold");
        shadowOf(AppHost.app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        tapEntry((AbsListView) main.findViewById(R.id.hardware_type), "Reboot");
        Activity compose = AppHost.next(main);
        ((EditText) compose.findViewById(R.id.subject)).setText("Restarts in the car");
        ((EditText) compose.findViewById(R.id.description)).setText("It restarts on the car charger");
        pick(compose, R.id.stage, "user");
        pick(compose, R.id.phone_model, "Phone One");
        pick(compose, R.id.version, "2.0");

        compose.findViewById(android.R.id.button2).performClick();
        AppHost.settle(500);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Sending while a feedback waits brings up the Feedback pending dialog first, with the
        // composer still open.
        assertTrue(AppHost.texts(dialog).contains("Feedback pending"));
        assertFalse(compose.isFinishing());

        // OK sends the new feedback and drops the waiting one: the flag clears and only the new
        // subject is listed in forum 513.
        AppHost.find(dialog, "OK").performClick();
        AppHost.settle(3000);
        assertTrue(compose.isFinishing());
        assertFalse(PreferencesUtil.hasFeedbackDraft(AppHost.app()));
        assertNotNull(listed("513", "Restarts in the car"));
        assertNull(listed("513", "Restarts when cold"));
    }

    /** Starts the app, accepts the consent prompt, signs in and swipes to the feedback tab. */
    private static Activity feedbackTab() {
        AppHost.startServer();
        Activity main = AppHost.mainScreen();
        AppHost.signIn("Alice", "secret");
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        AppHost.settle(1000);
        return main;
    }

    /** Asks SyncService to send a feedback with the system log, as the compose screen does. */
    private static void requestBugReport(String subject) {
        // Forum 513, no pictures and the fixed OPTIONS; toJson carries the draft in the intent.
        FeedbackDraft draft = new FeedbackDraft("513", subject, OPTIONS, new Uri[0]);
        AppHost.app().startService(new Intent(AppHost.app(), SyncService.class).setAction("post_feedback")
                .putExtra("feedback_draft", draft.toJson()).putExtra("need_bugreport", true));
        AppHost.settle(1000);
    }

    /** Delivers a broadcast to the receivers whose manifest filters match it, as Android does. */
    private static void broadcast(Intent intent) {
        // Each receiver resolved from the manifest is built by reflection and called directly. A
        // class that cannot be loaded or built raises IllegalStateException.
        for (ResolveInfo info : AppHost.app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(AppHost.app(), intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // One settle after all receivers gives the posting time to finish.
        AppHost.settle(3000);
    }

    /** The row of the forum's topic list that shows the subject, or null. */
    private static ForumRecommendInfo listed(String fid, String subject) {
        Activity forum = AppHost.start(new Intent(AppHost.app(), ForumViewActivity.class)
                .setAction("show_topic_list").putExtra("fid", fid));
        ForumRecommendInfo row = find(forum.getWindow().getDecorView(), subject);
        // Finished once it has been searched, so each call leaves no forum screen open.
        forum.finish();
        return row;
    }

    private static ForumRecommendInfo find(View root, String subject) {
        // Lists are searched in view order, and the first one with a matching row wins.
        for (AbsListView list : AppHost.views(root, AbsListView.class)) {
            ForumRecommendInfo found = AppHost.topicRow(list, subject);
            if (found != null) return found;
        }
        return null;
    }

    private static void tapEntry(AbsListView list, String text) {
        View row = AppHost.find(list, text);
        // The row's position and item id come from the list itself, so the list's item listener
        // gets the same values a real tap would give.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppHost.settle(1000);
    }

    /** Fills the feedback composer's fields and options as a user would and sends it. */
    private static void send(Activity compose, String subject) {
        ((EditText) compose.findViewById(R.id.subject)).setText(subject);
        ((EditText) compose.findViewById(R.id.description)).setText("It happens every day");
        pick(compose, R.id.stage, "userdebug");
        pick(compose, R.id.probability, "Sometimes");
        pick(compose, R.id.phone_model, "Phone Two");
        pick(compose, R.id.version, "2.0");
        compose.findViewById(android.R.id.button2).performClick();
        // Waits up to 5 s for the Posted toast instead of a fixed settle.
        AppHost.settleUntil(() -> "Posted".equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** Opens the choice list of a feedback option and taps the entry. */
    static void pick(Activity compose, int option, String text) {
        // Each option is a container whose spinner child opens a dialog holding
        // bbs_spinner_listview.
        compose.findViewById(option).findViewById(R.id.spinner).performClick();
        AppHost.settle(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        tapEntry((ListView) dialog.findViewById(R.id.bbs_spinner_listview), text);
    }

    private static String spinnerText(Activity compose, int option) {
        // The first text under the spinner is the choice it shows.
        return AppHost.texts(compose.findViewById(option).findViewById(R.id.spinner)).get(0);
    }

    /** A package as a device has it installed, a system app or not. */
    static void install(String pkg, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // FLAG_SYSTEM marks a system app, and 0 leaves every flag clear.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(AppHost.app().getPackageManager()).installPackage(info);
    }

    private static File file(String name) throws IOException {
        File file = new File(AppHost.app().getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 20 by 20 PNG, so the path exists and decodes as an image; it serves as both
            // the screenshot and the report file.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
