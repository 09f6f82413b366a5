/*
 * A started service that sends the same timed "dump_bugreport_timeout" broadcasts while running in
 * the foreground. onCreate starts the timer and then promotes the service with a notification.
 * Ticks broadcast the running count, and the finish broadcasts the total and calls stopSelf.
 * onDestroy then cancels the timer and removes the notification. onBind returns null, so the
 * service cannot be bound.
 */
package com.miui.miuibbs.utility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.miui.miuibbs.R;

public class DumpBugreportTimerService extends Service {

    public static final long TIME_OUT = 3 * 60 * 1000;
    /**
     * 时间间隔
     */
    public static final int SEND_BROADCAST_INTERVAL = 4 * 1000;
    /**
     * 第一次发广播的时间
     */
    public static final int SEND_BROADCAST_START = 5;
    /**
     * 一共发多少次
     */
    public static final int SEND_BROADCAST_COUNTS = (int) (TIME_OUT / SEND_BROADCAST_INTERVAL);
    private static final String CHANNEL_ID = "miuibbs_001";
    private CountDownTimer mCountDownTimer;
    private int mCount = 0;
    /**
     * Number of intervals the timer spans, set in the constructor to SEND_BROADCAST_COUNTS, which
     * is 45.
     */
    private int mSendCounts;

    public DumpBugreportTimerService() {
        mSendCounts = SEND_BROADCAST_COUNTS;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        final Intent tIntent = new Intent("dump_bugreport_timeout");
        // The total is 4000 * 45 + 300 = 180300 ms, with the multiplication done in long
        // arithmetic.
        mCountDownTimer = new CountDownTimer((long) SEND_BROADCAST_INTERVAL * mSendCounts + 300, SEND_BROADCAST_INTERVAL) {

            @Override
            public void onTick(long millisUntilFinished) {
                mCount++;
                // Only ticks 6 through 44 broadcast, and the total of 45 comes from onFinish
                // alone, so no tick also sends 45.
                if (mCount > SEND_BROADCAST_START && mCount < SEND_BROADCAST_COUNTS) {
                    tIntent.putExtra("times", mCount);
                    sendBroadcast(tIntent);
                }
            }

            @Override
            public void onFinish() {
                mCount = 0;
                tIntent.putExtra("times", SEND_BROADCAST_COUNTS);
                sendBroadcast(tIntent);
                // stopSelf leads to onDestroy, which cancels the timer and drops the foreground
                // notification.
                stopSelf();
            }
        };
        mCountDownTimer.start();
        // Newer platforms refuse a foreground notification without an icon or, from O, a channel.
        Notification.Builder builder = new Notification.Builder(this).setSmallIcon(R.mipmap.ic_app);
        if (DeviceManager.isHighVersion()) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(CHANNEL_ID);
        }
        // startForeground rejects an id of 0, so this notification id has to stay non-zero.
        startForeground(10, builder.build());
    }

    @Override
    public ComponentName startService(Intent service) {
        if (DeviceManager.isHighVersion())
            return startForegroundService(service);
        else return super.startService(service);
    }

    @Override
    public void onDestroy() {
        mCountDownTimer.cancel();
        stopForeground(true);
        super.onDestroy();
    }
}
