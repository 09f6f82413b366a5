/*
 * Covers two rules of the circle manager. A follow tapped while another follow request is still
 * pending is refused with a toast, so only the first follow reaches the server. The Sort action
 * shows only in the Following group, and the test leaves that group after an unfollow. Each test
 * reopens the manager with is_my_circle set to read the server's state back.
 */
package com.miui.miuibbs.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.R;
import com.miui.miuibbs.business.circle.circlemanager.CircleManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CircleRulesTest {

    /**
     * Builds a new row view for the named circle straight from the adapter, at the index rowNames
     * gives, and returns its follow control.
     */
    private static View followButton(Activity manager, String circle) {
        ListView list = (ListView) manager.findViewById(R.id.circle_tree);
        View row = list.getAdapter().getView(CirclesTest.rowNames(manager).indexOf(circle), null, list);
        return row.findViewById(R.id.circle_tree_following);
    }

    @Test
    public void aSecondFollowTapWhileOneIsPendingIsRefused() {
        Activity manager = CirclesTest.openManager(AppHost.laterMainScreen("Dave"));
        // Both taps come before any settle, so the second is made while the first is still
        // pending.
        followButton(manager, "Tips and tricks").performClick();
        followButton(manager, "Photography").performClick();
        // The main looper is idled rather than settled, so the toast can be read before the
        // pending request is let finish.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(AppHost.app().getString(R.string.toast_do_not_repeat_request), ShadowToast.getTextOfLatestToast());
        AppHost.settle(1500);

        Activity again = AppHost.start(new Intent(manager, CircleManagerActivity.class).putExtra("is_my_circle", true));
        // Dave already follows Phone One and Phone Two. Only Tips and tricks is added; the refused
        // Photography is not.
        assertEquals(Arrays.asList("Phone One", "Phone Two", "Tips and tricks"), CirclesTest.rowNames(again));
    }

    @Test
    public void unfollowingLeavesTheFollowingGroupAndSortIsOfferedThereOnly() {
        Activity manager = CirclesTest.openManager(AppHost.laterMainScreen("Dave"));
        View bar = manager.getWindow().getDecorView();
        // Sort is absent until category 0, the Following group, is selected.
        assertNull(AppHost.find(bar, "Sort"));
        CirclesTest.showFollowing(manager);
        assertNotNull(AppHost.find(bar, "Sort"));
        // Unfollows Phone Two, whose row in the Following group carries the Following label.
        CirclesTest.tapRowText(manager, "Phone Two", "Following");

        ListView categories = (ListView) manager.findViewById(R.id.circle_category);
        // Selecting category 2 leaves the Following group, and Sort goes away.
        categories.performItemClick(categories.getAdapter().getView(2, null, categories), 2, 2);
        AppHost.settle(500);
        assertNull(AppHost.find(bar, "Sort"));

        Activity again = AppHost.start(new Intent(manager, CircleManagerActivity.class).putExtra("is_my_circle", true));
        // The server kept only Phone One as followed.
        assertEquals(Arrays.asList("Phone One"), CirclesTest.rowNames(again));
    }
}
