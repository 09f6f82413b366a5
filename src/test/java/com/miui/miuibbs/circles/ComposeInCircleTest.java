/*
 * Robolectric tests of composing a topic in a circle from the later main screen. Two helpers reach
 * ComposeTopicActivity by different routes. One goes through the circle manager's tree and a
 * circle page's floating button. The other uses the post button, which opens the manager as a
 * picker. The shared type helper fills the subject and message, and android.R.id.button2 sends.
 * Each test then checks the outcome through a toast, the Newest tab, the yellow bar, the forum
 * list, a restored draft or the subject field.
 */
package com.miui.miuibbs.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.R;
import com.miui.miuibbs.business.circle.circlemanager.CircleManagerActivity;
import com.miui.miuibbs.business.composetopic.ComposeTopicActivity;
import com.miui.miuibbs.business.maintab.fragmentpage.mycircle.MyCircleFragment;
import com.miui.miuibbs.business.maintab.fragmentpage.circlenewest.CircleNewestFragment;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.writing.ComposeTest;
import com.miui.miuibbs.writing.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComposeInCircleTest {

    /** The compose screen as the Photography circle page's post button opens it. */
    private static Activity composeFromCirclePage(Activity main) {
        // The position must be a real row, so the Photography circle has to be in the tree the
        // manager shows.
        Activity manager = CirclesTest.openManager(main);
        ListView tree = (ListView) manager.findViewById(R.id.circle_tree);
        int position = CirclesTest.rowNames(manager).indexOf("Photography");
        // performItemClick needs a view, a position and an id, so the adapter builds a row view
        // for the position, and the position doubles as the id.
        tree.performItemClick(tree.getAdapter().getView(position, null, tree), position, position);
        // Lets the circle page come up before next reads it; its floating button is what opens the
        // composer.
        AppHost.settle(1000);
        Activity circle = AppHost.next(manager);
        circle.findViewById(R.id.floatingActionButton).performClick();
        AppHost.settle(1000);
        Activity compose = AppHost.next(circle);
        // Any other class here means the button routed somewhere other than the topic composer.
        assertEquals(ComposeTopicActivity.class, compose.getClass());
        return compose;
    }

    /**
     * An empty string clears a field, which the first test uses to reach the empty-content check.
     */
    private static void type(Activity compose, String subject, String message) {
        ((EditText) compose.findViewById(R.id.subject)).setText(subject);
        ((EditText) compose.findViewById(R.id.message)).setText(message);
    }

    @Test
    public void topicPostedIntoACircleShowsFirstInTheNewestList() {
        // Dave is signed in, so the Newest row's author can be checked by name.
        Activity main = AppHost.laterMainScreen("Dave");
        Activity compose = composeFromCirclePage(main);
        // the circle's topic types (Photography: Landscape, Portrait) come from TOPIC_TYPE
        compose.findViewById(R.id.type).performClick();
        AppHost.settle(500);
        // pickInDialog fails with the dialog's texts when Landscape is absent, so a wrong topic
        // type list shows in the failure.
        LaterMain.pickInDialog("Landscape");

        type(compose, "Fog again this morning", "");
        // With an empty message the send must be refused with a toast while the composer stays
        // open.
        compose.findViewById(android.R.id.button2).performClick();
        AppHost.settle(500);
        assertEquals("Content can't be empty", ShadowToast.getTextOfLatestToast());
        assertFalse(compose.isFinishing());

        type(compose, "Fog again this morning", "Even thicker than last week, the far shore was gone.");
        compose.findViewById(android.R.id.button2).performClick();
        // 3000 ms gives the post time to reach the server and the composer time to finish.
        AppHost.settle(3000);
        assertTrue(compose.isFinishing());
        assertEquals("Posted", ShadowToast.getTextOfLatestToast());

        // A second later main screen loads the Newest tab, index 3, afresh so it can hold the new
        // topic.
        Activity again = AppHost.laterMainScreen();
        View newest = AppHost.tab(again, 3, CircleNewestFragment.class);
        java.util.List<String> texts = LaterMain.listTexts(newest);
        int mine = texts.indexOf("Fog again this morning");
        // If the older topic is missing its index is -1, so mine < -1 fails the check even when
        // the new topic is found. For example, mine 2 and the older topic at 10 passes.
        assertTrue(texts.toString(), mine >= 0 && mine < texts.indexOf("How do I move apps to the SD card?"));
        // the row: author, time, circle, subject
        assertEquals(java.util.Arrays.asList("Dave", "Photography"), java.util.Arrays.asList(texts.get(mine - 3), texts.get(mine - 1)));
    }

    /** The compose screen as the My circles tab's post button opens it, for the circle of the given row. */
    private static Activity composeFromPostButton(Activity main, String circle) {
        // Here the post button opens the circle manager itself, and a row tap goes straight to the
        // composer with no settle between the steps.
        main.findViewById(R.id.compose_action_button).performClick();
        Activity manager = AppHost.next(main);
        assertEquals(CircleManagerActivity.class, manager.getClass());
        ListView tree = (ListView) manager.findViewById(R.id.circle_tree);
        int position = CirclesTest.rowNames(manager).indexOf(circle);
        tree.performItemClick(tree.getAdapter().getView(position, null, tree), position, position);
        Activity compose = AppHost.next(manager);
        assertEquals(ComposeTopicActivity.class, compose.getClass());
        return compose;
    }

    @Test
    public void topicWithTwoPicturesReportsSendingThenSentAndTheNextComposeOpensEmpty() throws Exception {
        Gallery.install();
        Gallery.addPicture("fog-1.jpg", 400, 300, Color.GRAY);
        Gallery.addPicture("fog-2.jpg", 300, 400, Color.LTGRAY);
        // Three pictures' worth of gallery setup comes first, so the picker sees two pictures of
        // different sizes and colours.
        Activity main = AppHost.laterMainScreen("Dave");
        View circles = AppHost.tab(main, 1, MyCircleFragment.class);
        // what the page's yellow bar shows, in turn
        List<String> bar = new ArrayList<>();
        ((TextView) circles.findViewById(R.id.tvFloatingHintText)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                // Every change is kept in order, so the list records the whole sequence the bar
                // went through, not only its last state.
                bar.add(s.toString());
            }
        });

        Activity compose = composeFromPostButton(main, "Phone One");
        compose.findViewById(R.id.type).performClick();
        AppHost.settle(500);
        LaterMain.pickInDialog("Sharing");
        type(compose, "Two foggy mornings", "The lake on Monday and again on Tuesday, both before six.");
        // Attaches the gallery pictures at indexes 0 and 1.
        ComposeTest.attachPictures(compose, false, 0, 1);
        compose.findViewById(android.R.id.button2).performClick();
        // Waits up to 10 s for Sent instead of a fixed settle, since the upload goes through
        // steps.
        AppHost.settleUntil(() -> bar.contains("Sent"), 10000);
        // Exactly these three texts, in this order: an extra, missing or reordered step fails.
        assertEquals(Arrays.asList("Sending… 0%", "Sending… 66%", "Sent"), bar);
        assertTrue(AppHost.find(circles, "Sent").isShown());
        // the bar is seen over the page, under its title bar
        View shown = AppHost.find(circles, "Sent"), title = circles.findViewById(R.id.customActionBar);
        int[] at = new int[2], titleAt = new int[2];
        shown.getLocationInWindow(at);
        title.getLocationInWindow(titleAt);
        // The bar must have height and sit below the title bar's bottom: a title at y 0 with
        // height 56 needs the bar at y 56 or lower.
        assertTrue(shown.getHeight() > 0 && at[1] >= titleAt[1] + title.getHeight());

        // the bar opens the topic; the forum's list holds it with its two pictures
        AppHost.find(circles, "Sent").performClick();
        // The topic is started from the main activity, so next reads from main, not from the
        // fragment.
        Activity topic = AppHost.next(main);
        AppHost.settle(3000);
        assertTrue(AppHost.texts(topic).toString(), AppHost.texts(topic).contains("Two foggy mornings"));
        ActionUtil.viewForum(main, "11", null);
        Activity forum = AppHost.next(main);
        AppHost.settle(3000);
        // Two image URLs, one per attached picture.
        assertEquals(2, ComposeTest.row(forum, "Two foggy mornings").getFirstPost().getImgUrls().length);

        Activity next = composeFromPostButton(main, "Phone One");
        // A second composer for the same circle opens empty, so a sent topic leaves no draft
        // behind.
        assertEquals("", ((EditText) next.findViewById(R.id.subject)).getText().toString());
        assertEquals("", ((EditText) next.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void aSubjectUpToTheServersConfiguredLengthIsKeptWhole() {
        // the later main screen fetches the app config: subjects up to 80 characters, not the built-in 25
        Activity compose = composeFromCirclePage(AppHost.laterMainScreen("Dave"));
        String subject = "Fog rolled over the lake before sunrise.";
        // At 40 characters the subject is over the built-in 25 but under the configured 80, so the
        // field must keep it whole.
        assertEquals(40, subject.length());
        type(compose, subject, "");
        assertEquals(subject, ((EditText) compose.findViewById(R.id.subject)).getText().toString());
    }

    @Test
    public void leavingWithTextKeepsADraftThatTheNextComposeRestores() {
        Activity main = AppHost.laterMainScreen("Dave");
        Activity compose = composeFromCirclePage(main);
        type(compose, "Half written", "Will finish this later tonight, promise.");
        // Back with text in the fields asks first; choosing Save keeps a draft and finishes the
        // composer.
        compose.onBackPressed();
        AppHost.settle(500);
        View ask = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppHost.find(ask, "Save").performClick();
        AppHost.settle(500);
        assertTrue(compose.isFinishing());

        // A composer started directly with fid 31 and typeid 301 must find the saved draft and
        // restore it.
        Activity next = AppHost.start(new Intent(main, ComposeTopicActivity.class).putExtra("fid", "31").putExtra("typeid", "301"));
        assertEquals("Half written", ((EditText) next.findViewById(R.id.subject)).getText().toString());
        // Only the start of the message is compared.
        assertTrue(((EditText) next.findViewById(R.id.message)).getText().toString().startsWith("Will finish this later"));
    }
}
