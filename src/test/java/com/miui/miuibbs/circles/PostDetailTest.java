/*
 * Robolectric tests of PostDetailActivity for one post of a topic, viewed by a signed-in member.
 * openPost starts it directly with a topic id, a post id and answer mode. The tests read its
 * header texts and list rows, tap the header's like button, and long-press rows to check that
 * Delete is offered only on the member's own post. Likes and deletes are checked again on a
 * freshly opened detail.
 */
package com.miui.miuibbs.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.R;
import com.miui.miuibbs.business.postdetail.PostDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

    /** The post detail as a tap on a post of a topic opens it (QAndADetailFragment's intent). */
    private static Activity openPost(String tid, String pid) {
        // Started from the application context, so no current screen is needed.
        return AppHost.start(new Intent(AppHost.app(), PostDetailActivity.class)
                .putExtra("tid", tid).putExtra("pid", pid).putExtra("mode", "answer"));
    }

    @Test
    public void postDetailShowsThePostAndTheTopicsOtherPostsAndTakesALike() {
        AppHost.laterMainScreen("Dave");
        Activity detail = openPost("5001", "9002");
        List<String> texts = AppHost.texts(detail);
        // header: the topic's subject and Bob's post with its one like; then the other posts
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("First week with Phone One", "Bob",
                "Thanks for the write-up.", "1", "All replies")));
        // The topic's other posts sit in the list, which listTexts reads row by row, including
        // rows not laid out.
        List<String> rows = LaterMain.listTexts(detail.getWindow().getDecorView());
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Battery lasts a day and a half. The camera is quick.",
                "How is the screen outdoors?")));

        View header = AppHost.find(detail, "Thanks for the write-up.");
        // Walks up from the post text to its header, so the like button clicked belongs to the
        // header post and not to a row.
        while (!(header instanceof com.miui.miuibbs.business.postdetail.PostDetailHeaderView)) {
            header = (View) header.getParent();
        }
        header.findViewById(R.id.btn_like).performClick();
        AppHost.settle(1500);
        // The count goes from 1 to 2.
        assertTrue(AppHost.texts(detail).toString(), AppHost.texts(detail).contains("2"));
        Activity again = openPost("5001", "9002");
        // A newly opened detail must show 2 as well, so the like has to have been stored, not only
        // drawn.
        assertTrue(AppHost.texts(again).contains("2"));
    }

    @Test
    public void deletesOnesOwnPost() {
        AppHost.laterMainScreen("Alice");
        Activity detail = openPost("5002", "9011");
        // longPressRow is true only when the list's long-click listener took the press.
        assertTrue(LaterMain.longPressRow(detail.getWindow().getDecorView(), "Lovely colours."));
        LaterMain.pickInDialog("Delete");
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        // The row must be gone both from the open detail and from a new one.
        assertFalse(LaterMain.listTexts(detail.getWindow().getDecorView()).contains("Lovely colours."));
        assertFalse(LaterMain.listTexts(openPost("5002", "9011").getWindow().getDecorView()).contains("Lovely colours."));
    }

    @Test
    public void onlyOnesOwnPostOffersDelete() {
        AppHost.laterMainScreen("Dave");
        Activity detail = openPost("5001", "9002");
        assertTrue(LaterMain.longPressRow(detail.getWindow().getDecorView(), "How is the screen outdoors?"));
        List<String> menu = AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(menu.toString(), menu.containsAll(Arrays.asList("Copy", "Report")));
        // Dave's press on another member's post gets Copy and Report but no Delete.
        assertFalse(menu.toString(), menu.contains("Delete"));
    }
}
