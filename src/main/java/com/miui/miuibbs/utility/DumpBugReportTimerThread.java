/*
 * Repeats the "dump_bugreport_timeout" broadcast from its own looper thread. Once the looper is
 * ready, onLooperPrepared builds and starts a CountDownTimer there, so its ticks run on this
 * thread. Each tick raises the count, and from the sixth tick on the shared intent is broadcast
 * with "times" set to that count. When the timer ends, the count resets and a last broadcast
 * carries SEND_BROADCAST_COUNTS.
 */
package com.miui.miuibbs.utility;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.HandlerThread;
import android.widget.Toast;

import java.lang.ref.SoftReference;

public class DumpBugReportTimerThread extends HandlerThread {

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
    private SoftReference<Context> mRef;
    private CountDownTimer mCountDownTimer;
    private int mCount = 0;

    public DumpBugReportTimerThread(Context context, String name) {
        super(name);
        mRef = new SoftReference<>(context);
    }

    @Override
    protected void onLooperPrepared() {
        final Intent tIntent = new Intent("dump_bugreport_timeout");
        // Runs for TIME_OUT plus 300 ms, which is 180300 ms, and ticks every 4000 ms.
        mCountDownTimer = new CountDownTimer(TIME_OUT + 300, SEND_BROADCAST_INTERVAL) {

            @Override
            public void onTick(long millisUntilFinished) {
                mCount++;
                if (mCount > SEND_BROADCAST_START) {
                    tIntent.putExtra("times", mCount);
                    // Once the context has been reclaimed, broadcasts are skipped but the count
                    // keeps rising.
                    if (mRef != null && mRef.get() != null) {
                        Toast.makeText(mRef.get(), "发送广播：" + mCount, Toast.LENGTH_SHORT);
                        mRef.get().sendBroadcast(tIntent);
                    }
                }
            }

            @Override
            public void onFinish() {
                mCount = 0;
                tIntent.putExtra("times", SEND_BROADCAST_COUNTS);
                if (mRef != null && mRef.get() != null) {
                    Toast.makeText(mRef.get(), "发送广播：" + mCount, Toast.LENGTH_SHORT);
                    mRef.get().sendBroadcast(tIntent);
                }
            }
        };
        mCountDownTimer.start();
    }
}
