/*
 * Wraps the MiPush client and a daily alarm. ensureInit registers push, applies quiet hours and
 * fetches subscribed topics, but only in the main app process and when no CTA prompt is pending;
 * it then schedules the daily alarm. Quiet hours are kept as hour and minute ints in the
 * "accept_time" preference file. updateAcceptTime writes them, queryAcceptTime reads them back (or
 * fixed values when silent mode is off), and updateSilentMode hands them to MiPush. scheduleTask
 * arms a repeating broadcast to BbsReceiver at 17:00 GMT+8.
 */
package com.miui.miuibbs.utility;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.receiver.BbsReceiver;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.PreferencesUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PushManager {

    private final Context mContext;

    /**
     * Built lazily without locking; the first caller's application context is kept for the
     * process.
     */
    private static PushManager sInstance = null;

    private PushManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static PushManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushManager(context);
        }
        return sInstance;
    }

    public void ensureInit() {
        if (shouldInit()) {
            registerPush("YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            updateSilentMode();
            SubscribeManager.getInstance(mContext).fetchSubscribeTopics();
        }
        // The two channel constants are different literals, so this branch runs on every call. The
        // alarm is rescheduled even when push setup was skipped.
        if (!Constants.CHANNEL_ENGLISH.equals(Constants.CHANNEL_DEFAULT)) {
            scheduleTask();
        }
    }

    public void registerPush(String appID, String appKey) {
        MiPushClient.registerPush(mContext, appID, appKey);
    }

    public void registerUserAccount() {
        String account = BbsAccountManager.getInstance(mContext).queryAccountInfo().getXiaomiAccount();
        // Binds push delivery to the signed-in account; unregisterUserAccount below undoes this
        // for the same account.
        MiPushClient.setUserAccount(mContext, account, null);
    }

    public void unregisterUserAccount() {
        String account = BbsAccountManager.getInstance(mContext).queryAccountInfo().getXiaomiAccount();
        MiPushClient.unsetUserAccount(mContext, account, null);
    }

    private boolean shouldInit() {
        // While Util.needCtaPrompt reports true, nothing is initialized.
        if (Util.needCtaPrompt(mContext)) {
            return false;
        }
        ActivityManager am = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = mContext.getPackageName();
        int myPid = android.os.Process.myPid();
        // getRunningAppProcesses may return null, which is treated as not the main process.
        if (processInfos == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // The main process is named exactly after the package, so secondary processes with
            // other names never set up push.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public void updateSilentMode() {
        Date acceptTimeStart = queryAcceptTime(KEY_START_TIME);
        Date acceptTimeEnd = queryAcceptTime(KEY_END_TIME);
        int[] start = FormatUtil.parseDate(acceptTimeStart);
        int[] end = FormatUtil.parseDate(acceptTimeEnd);
        // FormatUtil.parseDate may return null; then no window is set. The quiet span is passed
        // end-first, so pushes are accepted between the end and the start. With the defaults of
        // 22:00 and 8:00, the call is setAcceptTime(8, 0, 22, 0), accepting pushes from 08:00 to
        // 22:00.
        if (start != null && end != null) {
            MiPushClient.setAcceptTime(mContext, end[0], end[1], start[0], start[1], null);
        }
    }

    public void updateUserAccount() {
        // Push defaults to enabled when the preference has never been set.
        boolean pushEnable = PreferencesUtil.getDefaultPreferences(mContext).getBoolean(KEY_ENABLE_MSG, true);
        if (pushEnable) {
            registerUserAccount();
        } else {
            unregisterUserAccount();
        }
    }

    public void updateAcceptTime(Date date, String key) {
        int[] time = FormatUtil.parseDate(date);
        // Nothing is written if the date cannot be parsed. A key other than start or end applies
        // an empty edit.
        if (time != null) {
            SharedPreferences preferences = mContext.getSharedPreferences(ACCEPT_TIME,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            if (KEY_START_TIME.equals(key)) {
                editor.putInt(START_HOUR, time[0]);
                editor.putInt(START_MINUTE, time[1]);
            } else if (KEY_END_TIME.equals(key)) {
                editor.putInt(END_HOUR, time[0]);
                editor.putInt(END_MINUTE, time[1]);
            }
            editor.apply();
        }
    }

    public Date queryAcceptTime(String key) {
        // Silent mode defaults to on, giving quiet hours 22:00 to 08:00 until the user changes
        // them.
        boolean silentEnable = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(KEY_SILENT_MODEL_ENABLE,true);
        // Zero-filled, so an unknown key yields 00:00.
        int[] time = new int [2];
        if (silentEnable) {
            SharedPreferences preferences = mContext.getSharedPreferences(ACCEPT_TIME,Context.MODE_PRIVATE);
            if (KEY_START_TIME.equals(key)) {
                time[0] = preferences.getInt(START_HOUR, 22);
                time[1] = preferences.getInt(START_MINUTE, 0);
            } else if (KEY_END_TIME.equals(key)) {
                time[0] = preferences.getInt(END_HOUR, 8);
                time[1] = preferences.getInt(END_MINUTE, 0);
            }
        } else {
            if(KEY_START_TIME.equals(key)) {
                // With silent mode off, start 23:59 and end 00:00 make updateSilentMode accept
                // pushes from 00:00 to 23:59, nearly the whole day.
                time[0] = 23;
                time[1] = 59;
            } else if (KEY_END_TIME.equals(key)) {
                time[0] = 0;
                time[1] = 0;
            }
        }
        return FormatUtil.parseDate(time[0], time[1]);
    }

    public void scheduleTask(){
        boolean taskEnable = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(KEY_ENABLE_DAILY_TASK, true);
        Intent i = new Intent(mContext, BbsReceiver.class).setAction(IntentExtra.ACTION_SCHEDULE_TASK);
        // Same intent, request code 0 and no flags give back the same PendingIntent each time.
        // That lets cancel() find the alarm set by an earlier call.
        PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, i, 0);

        if (taskEnable) {
            long systemTime = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            // The time zone is set after the instant, so the hour fields below are set in GMT+8
            // whatever the device zone is.
            calendar.setTimeInMillis(System.currentTimeMillis());
            // 使用北京时间
            calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // Targets 17:00:00.000 GMT+8 on the current GMT+8 day.
            calendar.set(Calendar.HOUR_OF_DAY, 17);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            long selectTime = calendar.getTimeInMillis();

            // If 17:00 has passed, tomorrow's 17:00 is used. At 18:30 GMT+8, for example, the
            // alarm is 22.5 hours away.
            if (systemTime > selectTime) {
                // 需要注意：设置的时间小于系统时间，只能设置第二天的。
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                selectTime = calendar.getTimeInMillis();
            }
            // ELAPSED_REALTIME_WAKEUP counts from boot, so the wall-clock delay is added to
            // elapsedRealtime(). Later repeats therefore drift if the wall clock is changed.
            long time = selectTime - systemTime + SystemClock.elapsedRealtime();

            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            // Clears any alarm for the same intent before arming it to repeat every 24 hours.
            am.cancel(sender);
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, AlarmManager.INTERVAL_DAY, sender);
        } else {
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            // When the daily task is disabled, only the cancel runs, removing any alarm set
            // earlier.
            am.cancel(sender);
        }
    }



    public static final String KEY_ENABLE_MSG = "enable_msg";
    public static final String KEY_SILENT_MODEL_ENABLE = "silent_mode_enable";
    public static final String KEY_START_TIME = "start_time";
    public static final String KEY_END_TIME = "end_time";
    /**
     * Name of the private preference file holding the quiet-hours start and end hour and minute.
     */
    public static final String ACCEPT_TIME = "accept_time";
    public static final String START_HOUR = "start_hour";
    public static final String START_MINUTE = "start_minute";
    public static final String END_HOUR = "end_hour";
    public static final String END_MINUTE = "end_minute";
    public static final String KEY_ENABLE_SUBSCRIBES = "enable_subscribes";
    /**
     * Preference key, default true, that turns the daily 17:00 alarm in scheduleTask on or off.
     */
    public static final String KEY_ENABLE_DAILY_TASK = "enable_check_notify";
    public static final String KEY_ENABLE_TIME = "enable_time";
}
