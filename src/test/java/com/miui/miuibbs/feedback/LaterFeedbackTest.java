package com.miui.miuibbs.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.ForumViewActivity;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.ComposeActivity;
import com.miui.miuibbs.business.feedback.detail.FeedbackDetailActivity;
import com.miui.miuibbs.business.feedback.list.FeedbackEntryListActivity;
import com.miui.miuibbs.business.feedback.more.FeedbackMoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaterFeedbackTest {

    private static void tapEntry(AbsListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppHost.find(row, text) != null) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
            }
        }
        AppHost.settle(1000);
    }

    /** Opens the choice list of a feedback option and taps the entry. */
    private static void pick(Activity compose, int option, String text) {
        compose.findViewById(option).findViewById(R.id.spinner).performClick();
        AppHost.settle(200);
        tapEntry((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.bbs_spinner_listview), text);
    }

    @Test
    public void entryListLeadsToTheAppsAndTheDetailScreenSendsFeedback() {
        AppHost.startServer();
        AppHost.mainScreen();
        AppHost.signIn("Alice", "secret");
        PackageInfo gallery = new PackageInfo();
        gallery.packageName = "com.miui.gallery";
        gallery.applicationInfo = new ApplicationInfo();
        gallery.applicationInfo.packageName = gallery.packageName;
        gallery.applicationInfo.nonLocalizedLabel = "Gallery";
        gallery.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(AppHost.app().getPackageManager()).installPackage(gallery);

        Activity entries = AppHost.start(new Intent().setClassName(AppHost.app(), FeedbackEntryListActivity.class.getName()));
        assertTrue(AppHost.texts(entries.findViewById(R.id.hardware_type)).contains("Camera"));
        tapEntry((AbsListView) entries.findViewById(R.id.software_type), "More");
        Activity more = AppHost.next(entries);
        assertEquals(FeedbackMoreActivity.class, more.getClass());
        AbsListView apps = (AbsListView) more.findViewById(android.R.id.list);
        tapEntry(apps, "Gallery");
        Activity compose = AppHost.next(more);
        assertEquals(ComposeActivity.class, compose.getClass());
        assertEquals("new_feedback", compose.getIntent().getAction());

        FeedbackDetailActivity.startActivity(more, "101", null);
        Activity detail = AppHost.next(more);
        assertEquals(FeedbackDetailActivity.class, detail.getClass());
        // an empty subject is refused
        detail.findViewById(R.id.llRightContainer).performClick();
        AppHost.settle(500);
        assertFalse(detail.isFinishing());

        ((EditText) detail.findViewById(R.id.subject)).setText("Flash stays off");
        ((EditText) detail.findViewById(R.id.description)).setText("The flash never fires in night mode");
        pick(detail, R.id.stage, "user");
        pick(detail, R.id.probability, "Sometimes");
        pick(detail, R.id.phone_model, "Phone One");
        pick(detail, R.id.version, "1.1");
        detail.findViewById(R.id.llRightContainer).performClick();
        AppHost.settle(500);
        AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Agree").performClick();
        AppHost.settle(3000);
        assertTrue(detail.isFinishing());
        assertEquals("Posted", ShadowToast.getTextOfLatestToast());

        Activity forum = AppHost.start(new Intent(AppHost.app(), ForumViewActivity.class)
                .setAction("show_topic_list").putExtra("fid", "101"));
        List<String> texts = AppHost.texts(forum);
        assertTrue(texts.toString(), texts.contains("Flash stays off"));
    }
}
