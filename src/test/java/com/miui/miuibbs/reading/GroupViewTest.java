/*
 * A Robolectric test of the group screen. It loads the flat forum list through the app's own
 * ForumLoader, then opens the group for forum id 1 with that list as an extra. It then walks from
 * a sub-group row to a forum screen. The forums helper waits on the loader, so the server must be
 * started first.
 */
package com.miui.miuibbs.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Loader;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.ForumViewActivity;
import com.miui.miuibbs.GroupViewActivity;
import com.miui.miuibbs.provider.Forum;
import com.miui.miuibbs.provider.utility.ForumLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupViewTest {

    /** The flat forum list, as the app's ForumLoader reads it from the server. */
    @SuppressWarnings("unchecked")
    private static List<Forum> forums() {
        // A list serves as a holder the anonymous listener can add to, since the local itself must
        // stay final.
        final List<List<Forum>> out = new ArrayList<>();
        ForumLoader loader = new ForumLoader(AppHost.app());
        loader.registerListener(0, new Loader.OnLoadCompleteListener<Object>() {
            @Override
            public void onLoadComplete(Loader<Object> l, Object data) {
                // Null deliveries are skipped, so the wait below only ends on real data.
                if (data != null) out.add((List<Forum>) data);
            }
        });
        loader.startLoading();
        // Waits up to 10 seconds. If nothing arrives, out.get(-1) on the next line throws.
        AppHost.settleUntil(() -> !out.isEmpty(), 10000);
        // The last delivery is taken, in case the loader reported more than once.
        return out.get(out.size() - 1);
    }

    @Test
    public void thePhoneGroupListsItsSubGroupsAndEachOpensItsForums() {
        AppHost.startServer();
        List<Forum> forums = forums();
        // The group screen gets both the chosen forum, found by id "1" in the list, and the whole
        // flat list to find its children in.
        Intent intent = new Intent(AppHost.app(), GroupViewActivity.class)
                .putExtra("forum", Forum.findById(forums, "1"))
                .putParcelableArrayListExtra("forums", new ArrayList<Forum>(forums));
        Activity phones = AppHost.start(intent);
        List<String> texts = AppHost.texts(phones);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Phones", "Phone One series", "All phones")));

        assertTrue(AppHost.clickRow(phones, "All phones"));
        Activity group = AppHost.next(phones);
        assertEquals(GroupViewActivity.class, group.getClass());
        texts = AppHost.texts(group);
        // Phone One's seeded topic holds 3 posts, Phone Two's 2.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("All phones", "Phone One", "Posts: 3", "Today: 4",
                "Phone Two", "Posts: 2", "Today: 2")));
        // Tips and tricks must be absent: the sub-group screen lists only the forums under "All
        // phones".
        assertTrue(!texts.contains("Tips and tricks"));

        assertTrue(AppHost.clickRow(group, "Phone Two"));
        // The forum screen's intent is taken from the application's shadow rather than the group
        // activity's.
        Intent forum = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(ForumViewActivity.class.getName(), forum.getComponent().getClassName());
        assertEquals("12", forum.getStringExtra("fid"));
    }
}
