package com.miui.miuibbs.myspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.R;
import com.miui.miuibbs.business.circle.medalwall.MyMedalActivity;
import com.miui.miuibbs.business.myspace.history.ViewHistoryActivity;
import com.miui.miuibbs.business.myspace.myqanda.MyQAndAActivity;
import com.miui.miuibbs.business.myspace.vip.VipLevelActivity;
import com.miui.miuibbs.util.ActionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaterMySpaceTest {
    private static final String TOPIC = "http://www.forum.example/forum.php?mod=viewthread&tid=";

    /** Past the first-run prompt, signed in as the user, a later screen started from its manifest entry. */
    private static Activity open(String user, Class<? extends Activity> screen) {
        AppHost.startServer();
        AppHost.mainScreen();
        AppHost.signIn(user, "secret");
        return AppHost.start(new Intent().setClassName(AppHost.app(), screen.getName()));
    }

    @Test
    public void vipLevelShowsTheUsersLevelAndCheckInProgress() {
        List<String> texts = AppHost.texts(open("Alice", VipLevelActivity.class));
        assertTrue(texts.toString(), texts.contains("Member"));
        assertTrue(texts.toString(), texts.contains("Next level: Senior member"));
        // Alice checked in on 4 of the 30 days
        assertTrue(texts.toString(), texts.contains("26days to go"));
    }

    @Test
    public void myQAndAListsNoQuestionsAndTheAnswersOfTheUser() {
        Activity mine = open("Bob", MyQAndAActivity.class);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.page_one).findViewById(R.id.llEmptyContainer).getVisibility());
        ((ViewPager) mine.findViewById(R.id.view_pager)).setCurrentItem(1);
        AppHost.settle(2000);
        List<String> answers = AppHost.texts(mine.findViewById(R.id.page_two));
        assertTrue(answers.toString(), answers.contains("How do I move apps to the SD card?"));
    }

    @Test
    public void medalWallShowsTheMedalsEarned() {
        List<String> texts = AppHost.texts(open("Bob", MyMedalActivity.class));
        // Bob checked in on 12 days and asked no question
        assertTrue(texts.toString(), texts.contains("Regular"));
        assertFalse(texts.toString(), texts.contains("Curious"));
        assertFalse(texts.toString(), texts.contains("Helper"));
    }

    @Test
    public void viewedTopicsFillTheHistoryAndClearingEmptiesIt() {
        Activity history = open("Dave", ViewHistoryActivity.class);
        assertEquals(View.VISIBLE, history.findViewById(R.id.list_empty).getVisibility());
        ActionUtil.viewUrl(history, TOPIC + "5002");
        AppHost.next(history);
        ActionUtil.viewUrl(history, TOPIC + "5003");
        AppHost.next(history);
        AppHost.settle(2000);

        history = AppHost.start(new Intent().setClassName(AppHost.app(), ViewHistoryActivity.class.getName()));
        List<String> texts = AppHost.texts(history);
        assertTrue(texts.toString(), texts.indexOf("Three gestures worth knowing") >= 0);
        assertTrue(texts.toString(), texts.indexOf("Three gestures worth knowing") < texts.indexOf("Morning fog over the lake"));

        history.findViewById(R.id.llRightContainer).performClick();
        AppHost.settle(2000);
        assertEquals(View.VISIBLE, history.findViewById(R.id.list_empty).getVisibility());
        history = AppHost.start(new Intent().setClassName(AppHost.app(), ViewHistoryActivity.class.getName()));
        assertFalse(AppHost.texts(history).contains("Morning fog over the lake"));
    }
}
