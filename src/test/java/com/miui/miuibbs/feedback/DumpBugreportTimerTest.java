/*
 * Robolectric test of DumpBugreportTimerService. It checks that the service posts a notice with an
 * icon and a channel, then advances the clock and checks the timeout broadcasts it sends. A
 * receiver registered for dump_bugreport_timeout records each broadcast's times extra, or -1 when
 * the extra is absent.
 */
package com.miui.miuibbs.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.utility.DumpBugreportTimerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DumpBugreportTimerTest {

    @Test
    public void theServiceBroadcastsFromTheSixthTickUntilThreeMinutesPass() {
        final List<Integer> times = new ArrayList<>();
        AppHost.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                times.add(intent.getIntExtra("times", -1));
            }
        }, new IntentFilter("dump_bugreport_timeout"));

        AppHost.app().startService(new Intent(AppHost.app(), DumpBugreportTimerService.class));
        AppHost.settle(500);
        // in the foreground with a notice that newer platforms accept: an icon and a channel
        NotificationManager notices = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The service's notice is read by id 10.
        Notification notice = shadowOf(notices).getNotification(10);
        assertNotNull(notice.getSmallIcon());
        assertNotNull(notices.getNotificationChannel(notice.getChannelId()));
        // Advances the clock by one minute, firing every tick due in that time.
        AppHost.later(60 * 1000);
        // A tick every 4 s from the start: nothing for the first five, then tick 6 at 20 s up to
        // tick 16 at 60 s.
        assertEquals(11, times.size());
        assertEquals(6, (int) times.get(0));

        // Three more minutes let the service run out its count. After that the broadcasts must be
        // exactly 6 through SEND_BROADCAST_COUNTS, each once and in order.
        AppHost.later(3 * 60 * 1000);
        List<Integer> expected = new ArrayList<>();
        for (int i = 6; i <= DumpBugreportTimerService.SEND_BROADCAST_COUNTS; i++) {
            expected.add(i);
        }
        assertEquals(expected, times);
    }
}
