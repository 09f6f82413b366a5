/*
 * Checks two ways of sharing topic 5004. From the topic's action menu, a share dialog lists its
 * targets, and picking Weibo runs the Weibo share screen, which reports success and closes. A link
 * built from the tid, opened with a view intent while no main screen is open, passes through the
 * middleware screen to the topic itself.
 */
package com.miui.miuibbs.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.MiddlewareActivity;
import com.miui.miuibbs.activity.ShareWeiboActivity;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.widget.ShareView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void sharingATopicOffersItsTargetsAndPostsToWeibo() {
        AppHost.startServer();
        Activity main = AppHost.mainScreen();
        ActionUtil.viewTopic(main, "5004", null);
        Activity topic = AppHost.next(main);
        // Two seconds let the topic load, so the menu acts on a shown topic.
        AppHost.settle(2000);

        topic.findViewById(R.id.image_action_view).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not tapped on screen; the listener the menu registered is called directly
        // with its share item, as a tap would do.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.share));
        AppHost.settle(500);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> texts = AppHost.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Share", "Weibo", "More")));
        // The dialog's title comes first in its texts.
        assertEquals("Share", texts.get(0));
        assertEquals(View.GONE, dialog.findViewById(R.id.alert_button_layout).getVisibility());

        ShareView targets = AppHost.views(dialog.getWindow().getDecorView(), ShareView.class).get(0);
        // The found view is the target's label; its parent is the row the ShareView holds as a
        // child, which performItemClick needs along with the row's index as its position.
        View weiboRow = (View) AppHost.find(targets, "Weibo").getParent();
        targets.performItemClick(weiboRow, targets.indexOfChild(weiboRow), 0);
        Activity weibo = AppHost.next(topic);
        assertEquals(ShareWeiboActivity.class, weibo.getClass());
        assertEquals("Shared", ShadowToast.getTextOfLatestToast());
        // The Weibo screen finishes on its own after showing its toast.
        assertTrue(weibo.isFinishing());
    }

    @Test
    public void aSharedTopicLinkOpensTheTopicInTheApp() {
        AppHost.startServer();
        // Finishing the main screen leaves the link as the only way into the topic.
        AppHost.mainScreen().finish();
        Activity middle = AppHost.start(new Intent(Intent.ACTION_VIEW, UriUtil.formatUriFromTid("5004")));
        assertEquals(MiddlewareActivity.class, middle.getClass());
        Activity topic = AppHost.next(middle);
        // Polls for up to five seconds until the topic title shows, since the topic loads after
        // the middleware screen hands over.
        AppHost.settleUntil(() -> AppHost.texts(topic).contains("Clock widget stops after restart"), 5000);
        assertTrue(AppHost.texts(topic).toString(), AppHost.texts(topic).contains("Clock widget stops after restart"));
    }
}
