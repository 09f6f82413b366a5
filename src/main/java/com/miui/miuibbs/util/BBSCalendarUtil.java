package com.miui.miuibbs.util;

import java.util.Calendar;

/**
 * Calendar helpers.
 */
public class BBSCalendarUtil {

    /**
     * The last millisecond of today in the default time zone.
     */
    public static long getEndTimeToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }
}
