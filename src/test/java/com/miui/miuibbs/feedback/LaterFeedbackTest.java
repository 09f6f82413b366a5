/*
 * Drives the feedback flow end to end under Robolectric, from the entry list through the More app
 * list to the compose screen, and then through the detail form. The detail form refuses an empty
 * subject; once it is filled in and agreed to, it posts and closes. The single test runs in order
 * against the server started by AppHost, and each step depends on the ones before it: sign-in, the
 * app registered for the More list, and the forum id handed to the detail screen. The test ends by
 * opening forum 101's topic list to find the new subject.
 */
package com.miui.miuibbs.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.ForumViewActivity;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.ComposeActivity;
import com.miui.miuibbs.business.feedback.detail.FeedbackDetailActivity;
import com.miui.miuibbs.business.feedback.list.FeedbackEntryListActivity;
import com.miui.miuibbs.business.feedback.more.FeedbackMoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaterFeedbackTest {

    @Test
    public void entryListLeadsToTheAppsAndTheDetailScreenSendsFeedback() {
        AppHost.startServer();
        AppHost.mainScreen();
        AppHost.signIn("Alice", "secret");
        // The Gallery row that the test later clicks on the More screen depends on this call.
        FeedbackTest.install("com.miui.gallery", "Gallery", true);

        Activity entries = AppHost.start(new Intent().setClassName(AppHost.app(), FeedbackEntryListActivity.class.getName()));
        assertTrue(AppHost.texts(entries.findViewById(R.id.hardware_type)).contains("Camera"));
        // The entry list must show Camera in its hardware list and a More row in its software
        // list; clicking that row is expected to start FeedbackMoreActivity, which
        // AppHost.next(entries) returns.
        AppHost.clickRow(entries.findViewById(R.id.software_type), "More");
        AppHost.settle(1000);
        Activity more = AppHost.next(entries);
        assertEquals(FeedbackMoreActivity.class, more.getClass());
        AbsListView apps = (AbsListView) more.findViewById(android.R.id.list);
        AppHost.clickRow(apps, "Gallery");
        AppHost.settle(1000);
        Activity compose = AppHost.next(more);
        assertEquals(ComposeActivity.class, compose.getClass());
        // Picking an app from More starts ComposeActivity with the new_feedback action, not the
        // detail screen.
        assertEquals("new_feedback", compose.getIntent().getAction());

        // The detail screen is opened directly for id 101, which the closing check also uses as
        // the forum id of the topic list, so the posted subject has to land in that forum.
        FeedbackDetailActivity.startActivity(more, "101", null);
        Activity detail = AppHost.next(more);
        assertEquals(FeedbackDetailActivity.class, detail.getClass());
        // an empty subject is refused
        detail.findViewById(R.id.llRightContainer).performClick();
        AppHost.settle(500);
        // A refused send leaves the screen open, so isFinishing stays false.
        assertFalse(detail.isFinishing());

        ((EditText) detail.findViewById(R.id.subject)).setText("Flash stays off");
        ((EditText) detail.findViewById(R.id.description)).setText("The flash never fires in night mode");
        // Every picker is set before the second send, which is the one expected to go through.
        FeedbackTest.pick(detail, R.id.stage, "user");
        FeedbackTest.pick(detail, R.id.probability, "Sometimes");
        FeedbackTest.pick(detail, R.id.phone_model, "Phone One");
        FeedbackTest.pick(detail, R.id.version, "1.1");
        detail.findViewById(R.id.llRightContainer).performClick();
        AppHost.settle(500);
        // The send first asks for consent in a dialog; the post goes out only after its Agree
        // button, and settle is given 3000 ms for it to finish and close the screen.
        AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Agree").performClick();
        AppHost.settle(3000);
        assertTrue(detail.isFinishing());
        assertEquals("Posted", ShadowToast.getTextOfLatestToast());

        Activity forum = AppHost.start(new Intent(AppHost.app(), ForumViewActivity.class)
                .setAction("show_topic_list").putExtra("fid", "101"));
        List<String> texts = AppHost.texts(forum);
        // The list's texts serve as the failure message, so a miss shows what the forum did list.
        assertTrue(texts.toString(), texts.contains("Flash stays off"));
    }
}
