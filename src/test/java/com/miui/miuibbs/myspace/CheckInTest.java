/*
 * Drives the check-in screen under Robolectric against the server that AppHost starts. Each test
 * signs a user in, reaches the screen through the space screen's "Check in" row, and asserts the
 * texts it shows. One test checks in, then reopens the screen to see today's ranks, the total
 * ranks and the month record updated. The other taps the card of a user who has already checked
 * in, and expects a popup with the reward while the screen's texts stay the same. openCheckIn
 * starts the server and signs in before checkIn opens the screen, and ranks reads one ranking
 * page's list.
 */
package com.miui.miuibbs.myspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.R;
import com.miui.miuibbs.provider.CheckStatusInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    private static Activity openCheckIn(String user) {
        // The server starts and the user signs in before the screen opens, so the screen loads as
        // that user.
        AppHost.startServer();
        AppHost.signIn(user, "secret");
        return checkIn();
    }

    /** The check-in screen as the space screen's "Check in" row opens it. */
    private static Activity checkIn() {
        Activity space = AppHost.start(new Intent(AppHost.app(), MySpaceActivity.class));
        assertTrue(AppHost.clickRow(space, "Check in"));
        // AppHost.next gives the activity that the row click started, and the class check fails
        // the test at once if the row led somewhere else.
        Activity checkIn = AppHost.next(space);
        assertEquals(CheckInActivity.class, checkIn.getClass());
        return checkIn;
    }

    /** The texts of all rows of a page's list, laid out or not. */
    private static List<String> ranks(Activity activity, int pageId) {
        // Each ranking page holds its own list under the content_view id, so the lookup is scoped
        // by the page id first.
        return AppHost.rowTexts((ListView) activity.findViewById(pageId).findViewById(R.id.content_view));
    }

    @Test
    public void checkingInUpdatesTheStatusTheRanksAndTheMonthRecord() {
        Activity checkIn = openCheckIn("Carol");
        List<String> texts = AppHost.texts(checkIn);
        assertTrue(texts.toString(), texts.contains("Check in now to rank #4 today"));
        assertTrue(texts.toString(), texts.contains("Check in now to get 30 wealth"));
        // Alice passed Carol on the total days with today's check-in.
        String total = ranks(checkIn, R.id.page_two).toString();
        assertTrue(total, total.contains("Alice, Member, 4 days in total, Up 1, 3, Carol, Member, 4 days in total, Down 1"));

        // The info card is what checks the user in. The settle of 2000 lets the request return
        // before the texts are read again.
        checkIn.findViewById(R.id.info_view).performClick();
        AppHost.settle(2000);
        texts = AppHost.texts(checkIn);
        assertTrue(texts.toString(), texts.contains("+30 wealth"));
        assertTrue(texts.toString(), texts.contains("Today's rank: #4"));
        assertTrue(texts.toString(), texts.contains("Wealth 38"));

        // A fresh check-in screen loads again from the server, so the ranks read from it reflect
        // the new check-in rather than the state the first screen held.
        Activity again = checkIn();
        String today = ranks(again, R.id.page_one).toString();
        assertTrue(today, today.contains("4, Carol, Member, 4 days in a row, +30 wealth"));
        total = ranks(again, R.id.page_two).toString();
        assertTrue(total, total.contains("2, Carol, Member, 5 days in total, No change, 3, Alice, Member, 4 days in total, No change"));

        ((GridView) again.findViewById(R.id.week_grid)).performItemClick(null, 0, 0);
        Activity record = AppHost.next(again);
        assertEquals(CheckInRecordActivity.class, record.getClass());
        assertEquals("Checked in", ((TextView) record.findViewById(R.id.bottom_btn)).getText().toString());
        GridView days = (GridView) record.findViewById(R.id.grid_view);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // The record grid has one cell for each day up to today, so its count equals the day of
        // the month. Today's cell, at index day - 1, carries sign "1". For example, on the 15th
        // there are 15 cells and today is index 14.
        assertEquals(day, days.getAdapter().getCount());
        assertEquals("1", ((CheckStatusInfo.WeekSignInfo) days.getAdapter().getItem(day - 1)).getSign());
    }

    @Test
    public void tappingTheCardWhenCheckedInShowsTheRewardInsteadOfCheckingInAgain() {
        Activity checkIn = openCheckIn("Bob");
        List<String> before = AppHost.texts(checkIn);
        assertTrue(before.toString(), before.contains("Today's rank: #1"));
        assertTrue(before.toString(), before.contains("Checked in 12 days in a row"));

        checkIn.findViewById(R.id.info_view).performClick();
        AppHost.settle(2000);
        PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        assertTrue(AppHost.texts(popup.getContentView()).contains("Today's rank: #1"));
        // The screen's texts match those read before the tap, which shows the tap did not check in
        // a second time.
        assertEquals(before, AppHost.texts(checkIn));
    }
}
