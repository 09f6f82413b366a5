/*
 * Robolectric tests of app/needLogin links, which route a signed-out member through
 * ActionMiddleActivity. That gate asks the member to sign in before it opens the linked screen.
 * The gate helper opens such a link by URL from the later main screen. The next helper steps past
 * other started activities until it finds one of the wanted class. Tests cover a banner link that
 * reaches the composer with its forum and type ids, a member who must set a nickname before
 * reaching My missions, and a cancelled sign-in that closes the gate.
 */
package com.miui.miuibbs.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.AccountSettingActivity;
import com.miui.miuibbs.base.activity.ActionMiddleActivity;
import com.miui.miuibbs.business.composetopic.ComposeTopicActivity;
import com.miui.miuibbs.business.maintab.fragmentpage.circlenewest.CircleNewestFragment;
import com.miui.miuibbs.myspace.CheckInActivity;
import com.miui.miuibbs.myspace.MyMissionActivity;
import com.miui.miuibbs.util.ActionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NeedLoginLinkTest {

    @Test
    public void needLoginBannerSignsInFirstThenOpensCompose() {
        // Passing null starts the later main screen signed out, as the next assert confirms.
        Activity main = AppHost.laterMainScreen(null);
        assertFalse(BbsAccountManager.getInstance().isLogin());
        // the Newest tab's banner (CIRCLE_LATEST_BANNER) links to app/needLogin/post/common?fid=31&typeid=301
        View newest = AppHost.tab(main, 3, CircleNewestFragment.class);
        newest.findViewById(R.id.ivBanner).performClick();
        AppHost.settle(1000);
        Activity middle = AppHost.next(main);
        assertEquals(ActionMiddleActivity.class, middle.getClass());

        LaterMain.answerSignIn("Dave", "secret");
        assertTrue(BbsAccountManager.getInstance().isLogin());
        // The gate may start other screens first, so next skips ahead to the composer.
        Activity opened = next(middle, ComposeTopicActivity.class);
        assertTrue(middle.isFinishing());
        assertEquals(ComposeTopicActivity.class, opened.getClass());
        // The ids from the banner link's query must arrive as the composer's intent extras.
        assertEquals("31", opened.getIntent().getStringExtra("fid"));
        assertEquals("301", opened.getIntent().getStringExtra("typeid"));
        assertTrue(opened.findViewById(R.id.subject) instanceof EditText);
    }

    /** The next activity the screen started that is of the given class, past the others; null when none is. */
    private static Activity next(Activity from, Class<? extends Activity> screen) {
        Activity opened;
        do {
            // Each AppHost.next call moves past one started activity, so the skipped ones are used
            // up. The loop stops at the first match or at null.
            opened = AppHost.next(from);
        } while (opened != null && !screen.isInstance(opened));
        return opened;
    }

    /** The gate of a needLogin link, opened from the later main screen of a member who is signed out. */
    private static Activity gate(String path) {
        Activity main = AppHost.laterMainScreen(null);
        // The path is what follows needLogin/, such as myMission or checkIn.
        ActionUtil.viewUrl(main, "http://www.forum.example/app/needLogin/" + path);
        Activity middle = AppHost.next(main);
        assertEquals(ActionMiddleActivity.class, middle.getClass());
        return middle;
    }

    @Test
    public void newMemberChoosesANicknameAndLandsOnMyMissionsSignedIn() {
        Activity middle = gate("myMission");
        LaterMain.answerSignIn("zoe", "secret");
        // For this name the gate opens AccountSettingActivity before the linked screen.
        Activity setting = next(middle, AccountSettingActivity.class);
        ((EditText) setting.findViewById(R.id.forum_account_name)).setText("Zoe");
        setting.findViewById(R.id.confirm).performClick();
        AppHost.settleUntil(setting::isFinishing, 5000);
        // Robolectric does not hand a finished activity's result back by itself, so the setting's
        // result code is delivered to the gate here. Without it the gate has nothing to continue
        // from.
        shadowOf(middle).receiveResult(setting.getIntent(), shadowOf(setting).getResultCode(), null);

        assertTrue(BbsAccountManager.getInstance().isLogin());
        Activity missions = next(middle, MyMissionActivity.class);
        assertTrue(middle.isFinishing());
        // The mission list loads after the screen opens, so the test waits up to 5 s for its row.
        AppHost.settleUntil(() -> AppHost.texts(missions).contains("Check in today"), 5000);
        assertTrue(AppHost.texts(missions).toString(), AppHost.texts(missions).contains("Check in today"));
    }

    @Test
    public void cancellingTheSignInDialogClosesTheGate() {
        Activity middle = gate("checkIn");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle(1000);
        assertTrue(middle.isFinishing());
        assertFalse(BbsAccountManager.getInstance().isLogin());
        // null means the gate started no CheckInActivity at all.
        assertNull(next(middle, CheckInActivity.class));
    }
}
