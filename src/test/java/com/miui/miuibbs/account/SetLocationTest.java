/*
 * Walks the three-level location picker. Each tapped row replaces the list with its children, and
 * the third tap ends the screen with RESULT_OK and the picked path. The checks trace Northland,
 * then Harbor City, then Dockside.
 */
package com.miui.miuibbs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.activity.SetLocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetLocationTest {

    @Test
    public void threeTapsPickRegionCityAndDistrict() {
        AppHost.startServer();
        Activity screen = AppHost.start(new Intent(AppHost.app(), SetLocationActivity.class));
        List<String> texts = AppHost.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Set location", "Northland", "Southmoor")));

        // Picking a region replaces the list: its cities show, the region name stays on screen,
        // and the sibling Southmoor is gone.
        assertTrue(AppHost.clickRow(screen, "Northland"));
        texts = AppHost.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Northland", "Harbor City", "Pine Falls")));
        assertTrue(!texts.contains("Southmoor"));

        assertTrue(AppHost.clickRow(screen, "Harbor City"));
        assertTrue(AppHost.texts(screen).containsAll(Arrays.asList("Harbor City", "Old Town", "Dockside")));

        // A district is the last level, so this tap finishes the screen instead of opening another
        // list.
        assertTrue(AppHost.clickRow(screen, "Dockside"));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result extra is an ArrayList of strings in tap order, region first: [Northland,
        // Harbor City, Dockside].
        List<String> picked = shadowOf(screen).getResultIntent()
                .getStringArrayListExtra(SetLocationActivity.LOCATION_RESULT);
        assertEquals(Arrays.asList("Northland", "Harbor City", "Dockside"), picked);
    }
}
