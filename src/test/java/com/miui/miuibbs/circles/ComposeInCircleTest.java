package com.miui.miuibbs.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.R;
import com.miui.miuibbs.business.composetopic.ComposeTopicActivity;
import com.miui.miuibbs.business.maintab.fragmentpage.circlenewest.CircleNewestFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComposeInCircleTest {

    /** The compose screen as the Photography circle page's post button opens it. */
    private static Activity composeFromCirclePage(Activity main) {
        Activity manager = CirclesTest.openManager(main);
        ListView tree = (ListView) manager.findViewById(R.id.circle_tree);
        int position = CirclesTest.rowNames(manager).indexOf("Photography");
        tree.performItemClick(tree.getAdapter().getView(position, null, tree), position, position);
        AppHost.settle(1000);
        Activity circle = AppHost.next(manager);
        circle.findViewById(R.id.floatingActionButton).performClick();
        AppHost.settle(1000);
        Activity compose = AppHost.next(circle);
        assertEquals(ComposeTopicActivity.class, compose.getClass());
        return compose;
    }

    private static void type(Activity compose, String subject, String message) {
        ((EditText) compose.findViewById(R.id.subject)).setText(subject);
        ((EditText) compose.findViewById(R.id.message)).setText(message);
    }

    @Test
    public void topicPostedIntoACircleShowsFirstInTheNewestList() {
        Activity main = AppHost.laterMainScreen("Dave");
        Activity compose = composeFromCirclePage(main);
        // the circle's topic types (Photography: Landscape, Portrait) come from TOPIC_TYPE
        compose.findViewById(R.id.type).performClick();
        AppHost.settle(500);
        LaterMain.pickInDialog("Landscape");

        type(compose, "Fog again this morning", "");
        compose.findViewById(android.R.id.button2).performClick();
        AppHost.settle(500);
        assertEquals("Content can't be empty", ShadowToast.getTextOfLatestToast());
        assertFalse(compose.isFinishing());

        type(compose, "Fog again this morning", "Even thicker than last week, the far shore was gone.");
        compose.findViewById(android.R.id.button2).performClick();
        AppHost.settle(3000);
        assertTrue(compose.isFinishing());
        assertEquals("Posted", ShadowToast.getTextOfLatestToast());

        Activity again = AppHost.laterMainScreen();
        View newest = AppHost.tab(again, 3, CircleNewestFragment.class);
        java.util.List<String> texts = LaterMain.listTexts(newest);
        int mine = texts.indexOf("Fog again this morning");
        assertTrue(texts.toString(), mine >= 0 && mine < texts.indexOf("How do I move apps to the SD card?"));
        // the row: author, time, circle, subject
        assertEquals(java.util.Arrays.asList("Dave", "Photography"), java.util.Arrays.asList(texts.get(mine - 3), texts.get(mine - 1)));
    }

    @Test
    public void aSubjectUpToTheServersConfiguredLengthIsKeptWhole() {
        // the later main screen fetches the app config: subjects up to 80 characters, not the built-in 25
        Activity compose = composeFromCirclePage(AppHost.laterMainScreen("Dave"));
        String subject = "Fog rolled over the lake before sunrise.";
        assertEquals(40, subject.length());
        type(compose, subject, "");
        assertEquals(subject, ((EditText) compose.findViewById(R.id.subject)).getText().toString());
    }

    @Test
    public void leavingWithTextKeepsADraftThatTheNextComposeRestores() {
        Activity main = AppHost.laterMainScreen("Dave");
        Activity compose = composeFromCirclePage(main);
        type(compose, "Half written", "Will finish this later tonight, promise.");
        compose.onBackPressed();
        AppHost.settle(500);
        View ask = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppHost.find(ask, "Save").performClick();
        AppHost.settle(500);
        assertTrue(compose.isFinishing());

        Activity next = AppHost.start(new Intent(main, ComposeTopicActivity.class).putExtra("fid", "31").putExtra("typeid", "301"));
        assertEquals("Half written", ((EditText) next.findViewById(R.id.subject)).getText().toString());
        assertTrue(((EditText) next.findViewById(R.id.message)).getText().toString().startsWith("Will finish this later"));
    }
}
