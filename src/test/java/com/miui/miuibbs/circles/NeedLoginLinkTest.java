package com.miui.miuibbs.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.R;
import com.miui.miuibbs.base.activity.ActionMiddleActivity;
import com.miui.miuibbs.business.composetopic.ComposeTopicActivity;
import com.miui.miuibbs.business.maintab.fragmentpage.circlenewest.CircleNewestFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NeedLoginLinkTest {

    @Test
    public void needLoginBannerSignsInFirstThenOpensCompose() {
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
        Activity opened;
        do {
            opened = AppHost.next(middle);
        } while (opened != null && !(opened instanceof ComposeTopicActivity));
        assertTrue(middle.isFinishing());
        assertEquals(ComposeTopicActivity.class, opened.getClass());
        assertEquals("31", opened.getIntent().getStringExtra("fid"));
        assertEquals("301", opened.getIntent().getStringExtra("typeid"));
        assertTrue(opened.findViewById(R.id.subject) instanceof EditText);
    }
}
