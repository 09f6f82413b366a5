/*
 * Covers the mission, prize and credit-market screens. Each is reached by signing in, opening the
 * space screen and clicking one of its rows. The mission tests then open a mission's info screen
 * and press its one button. After each press they read the button's label and the latest toast,
 * following a mission from Start through Claim to Done, or to In progress while its goal is unmet.
 * The prize and market tests only read the texts the screen shows.
 */
package com.miui.miuibbs.myspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.miui.miuibbs.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MissionsTest {

    private static Activity openFromMySpace(String user, String row) {
        AppHost.startServer();
        AppHost.signIn(user, "secret");
        Activity space = AppHost.start(new Intent(AppHost.app(), MySpaceActivity.class));
        // clickRow returns whether a row with that text was found and clicked, so a missing row
        // fails here.
        assertTrue(AppHost.clickRow(space, row));
        return AppHost.next(space);
    }

    private static String button(Activity info) {
        return ((Button) info.findViewById(android.R.id.button1)).getText().toString();
    }

    @Test
    public void aMissionIsAcceptedThenItsRewardClaimed() {
        Activity missions = openFromMySpace("Erin", "My missions");
        // The mission list loads asynchronously, so the test waits up to 10000 ms for a known row
        // before reading it.
        AppHost.settleUntil(() -> AppHost.texts(missions).contains("Check in today"), 10000);
        List<String> texts = AppHost.texts(missions);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Daily missions", "Check in today", "5 wealth",
                "Advanced missions", "Reply to three topics")));

        // each row's button shows its label whole
        Button start = (Button) AppHost.find(missions, "Start");
        // The button's height, less its top and bottom compound padding, must be at least the text
        // size, so the label is not clipped.
        assertTrue(start.getHeight() - start.getCompoundPaddingTop() - start.getCompoundPaddingBottom() >= start.getTextSize());

        assertTrue(AppHost.clickRow(missions, "Check in today"));
        Activity info = AppHost.next(missions);
        assertEquals(MissionInfoActivity.class, info.getClass());
        assertTrue(AppHost.texts(info).containsAll(Arrays.asList("Check in today", "1 check-in", "Daily",
                "Check in once today, then claim the reward.")));
        assertEquals("Start", button(info));

        info.findViewById(android.R.id.button1).performClick();
        AppHost.settle(2000);
        assertEquals("Mission accepted", ShadowToast.getTextOfLatestToast());
        // Erin has checked in today, so the mission is done at once.
        assertEquals("Claim", button(info));

        // A second press, now on Claim, collects the reward, and the button then reads "Done".
        info.findViewById(android.R.id.button1).performClick();
        AppHost.settle(2000);
        assertEquals("Reward claimed", ShadowToast.getTextOfLatestToast());
        assertEquals("Done", button(info));
        assertTrue(AppHost.texts(info).contains("Completed"));
    }

    @Test
    public void anAcceptedMissionWhoseGoalIsNotMetStaysInProgress() {
        Activity missions = openFromMySpace("Erin", "My missions");
        assertTrue(AppHost.clickRow(missions, "Write a topic"));
        Activity info = AppHost.next(missions);
        info.findViewById(android.R.id.button1).performClick();
        AppHost.settle(2000);
        assertEquals("In progress", button(info));

        // Pressing again while the goal is still unmet leaves the label as it was.
        info.findViewById(android.R.id.button1).performClick();
        AppHost.settle(2000);
        assertEquals("In progress", button(info));
    }

    @Test
    public void prizesListTheUsersPrizes() {
        Activity prizes = openFromMySpace("Alice", "My prizes");
        List<String> texts = AppHost.texts(prizes);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("You have 1 prizes", "Sticker pack", "Won in the August draw")));
        // Only the prize this user won is listed; the other prize and the empty message are both
        // absent.
        assertTrue(texts.toString(), !texts.contains("Phone case") && !texts.contains("No prizes yet"));
    }

    @Test
    public void creditMarketListsItsEntriesAgainstTheUsersWealth() {
        Activity market = openFromMySpace("Alice", "Credits market");
        List<String> texts = AppHost.texts(market);
        // The market shows the user's 35 wealth, and for each entry either "Available" or the
        // shortfall. An entry priced 50 needs 15 more, and one priced 300 needs 265 more.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("35", "Weekly lucky draw", "Available",
                "Monthly grand draw", "Needs 15 more", "Phone case", "Needs 265 more")));
    }
}
