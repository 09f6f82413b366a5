/*
 * Opens the About screen directly by class name and checks its labels, then follows its feedback
 * row through the sign-in gate. The second test waits for the gate activity to finish after a
 * sign-in is answered. It then walks the activities the gate started until a compose screen turns
 * up, and checks that screen's feedback forum and title.
 */
package com.miui.miuibbs.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.activity.ComposeActivity;
import com.miui.miuibbs.base.activity.ActionMiddleActivity;
import com.miui.miuibbs.business.about.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutOpensWithItsVersionAndEntries() {
        AppHost.startServer();
        // The main screen is brought up first, so About is opened on top of it.
        AppHost.mainScreen();
        Activity about = AppHost.start(new Intent().setClassName(AppHost.app(), AboutActivity.class.getName()));
        List<String> texts = AppHost.texts(about);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("About", "3.0.10", "Check for updates", "Privacy policy")));
    }

    @Test
    public void feedbackRowGoesThroughTheSignInGateToNewFeedback() {
        AppHost.startServer();
        AppHost.mainScreen();
        Activity about = AppHost.start(new Intent().setClassName(AppHost.app(), AboutActivity.class.getName()));
        ((View) AppHost.find(about, "Feedback").getParent()).performClick();
        AppHost.settle(1000);
        Activity middle = AppHost.next(about);
        assertEquals(ActionMiddleActivity.class, middle.getClass());

        AppHost.answerSignIn("Dave", "secret");
        // The gate activity finishes once sign-in is done; 5000 is the upper bound on that wait.
        AppHost.settleUntil(() -> middle.isFinishing(), 5000);
        Activity opened;
        // The gate may start more than one activity, so started activities are taken in turn until
        // a ComposeActivity appears. If the sequence runs out, opened is null and the check below
        // does not pass.
        do {
            opened = AppHost.next(middle);
        } while (opened != null && !(opened instanceof ComposeActivity));
        assertEquals(ComposeActivity.class, opened.getClass());
        // The compose intent carries a serializable map under compose_feedback_params, and its
        // feedback_forum entry must be "542".
        assertEquals("542", ((java.util.Map<?, ?>) opened.getIntent().getSerializableExtra("compose_feedback_params")).get("feedback_forum"));
        assertEquals("New feedback", opened.getTitle().toString());
    }
}
