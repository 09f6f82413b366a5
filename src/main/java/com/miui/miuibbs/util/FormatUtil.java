/*
 * Turns raw values into display text and back: elapsed times, lenient number and boolean parsing,
 * counts, percentages, dates, locations and digit images. Every method is static, the only shared
 * state is the fixed digit-to-drawable map that getNumRes reads, and methods that need strings or
 * resources take a Context.
 */
package com.miui.miuibbs.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;

import com.miui.miuibbs.R;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class FormatUtil {
    public static final int CALENDER_MONTH_SHIFT = 1; // 0..11, January is 0
    public static final int CALENDER_YEAR_SHIFT = 1900;
    private static final String LOCATION_DECOLLATOR = " ";
    private static final HashMap<String, Integer> numImageReslMap = new HashMap<String, Integer>() {{
        put("0", R.drawable.num_white_0);
        put("1", R.drawable.num_white_1);
        put("2", R.drawable.num_white_2);
        put("3", R.drawable.num_white_3);
        put("4", R.drawable.num_white_4);
        put("5", R.drawable.num_white_5);
        put("6", R.drawable.num_white_6);
        put("7", R.drawable.num_white_7);
        put("8", R.drawable.num_white_8);
        put("9", R.drawable.num_white_9);
    }};

    /**
     * Picks the largest unit under a week that the elapsed time reaches, floor-divides by it, and
     * passes the count as both plural quantity and format argument; e.g. 150 000 ms past gives 2
     * in the minute plural. From a week on, the platform's relative span string is used instead.
     */
    public static String formateRelativeTime(Context context, long time) {
        final long timePast = System.currentTimeMillis() - time;
        final Resources res = context.getResources();
        // A time in the future gives a negative gap and so also reads as just now.
        if (timePast < DateUtils.SECOND_IN_MILLIS) {//maybe be negative
            return context.getString(R.string.time_in_justnow);
        } else if (timePast < DateUtils.MINUTE_IN_MILLIS) {
            return res.getQuantityString(R.plurals.time_in_second, (int) (timePast / DateUtils.SECOND_IN_MILLIS), (int) (timePast / DateUtils.SECOND_IN_MILLIS));
        } else if (timePast < DateUtils.HOUR_IN_MILLIS) {
            return res.getQuantityString(R.plurals.time_in_minute, (int) (timePast / DateUtils.MINUTE_IN_MILLIS), (int) (timePast / DateUtils.MINUTE_IN_MILLIS));
        } else if (timePast < DateUtils.DAY_IN_MILLIS) {
            return res.getQuantityString(R.plurals.time_in_hour, (int) (timePast / DateUtils.HOUR_IN_MILLIS), (int) (timePast / DateUtils.HOUR_IN_MILLIS));
        } else if (timePast < DateUtils.WEEK_IN_MILLIS) {
            return res.getQuantityString(R.plurals.time_in_day, (int) (timePast / DateUtils.DAY_IN_MILLIS), (int) (timePast / DateUtils.DAY_IN_MILLIS));
        } else {
            return String.valueOf(DateUtils.getRelativeTimeSpanString(time));
        }
    }

    /**
     * A missing or malformed number reads as 0.
     */
    public static int parseInt(String str) {
        return parseInt(str, 10, 0);
    }

    public static int parseInt(String str, int radix) {
        return parseInt(str, radix, 0);
    }

    /**
     * Surrounding whitespace is trimmed first; null, empty or out-of-range text, or digits not
     * valid in radix, give defaultValue.
     */
    public static int parseInt(String str, int radix, int defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(str.trim(), radix);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLong(String str) {
        if (str == null) {
            return 0L;
        }
        try {
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * "true" (any case) and "1" read as true.
     */
    public static boolean parseBoolean(String str) {
        return "1".equals(str) || Boolean.parseBoolean(str);
    }

    public static String formateAttachment(String aid) {
        return "[attach]" + aid + "[/attach]";
    }

    public static String formateChoiceMode(Context context, int mode) {
        // 1 means single choice, 2 double choice, and any other value, 0 and negatives included,
        // multi choice.
        return (mode == 1) ? context.getString(R.string.single_choice) : (mode == 2) ? context.getString(R.string.double_choice) : context.getString(R.string.multi_choice);
    }


    /**
     * Shortens counts with the resource integer n as unit: at least n squared is divided by n
     * squared into numberal_2, from n upward by n into numberal_1, smaller prints unchanged.
     * Division truncates, so were n 10, 250 would give 2 in numberal_2.
     */
    public static String formatNumberal(Context context, long num) {
        long lNumberal = context.getResources().getInteger(R.integer.numberal);
        if (num >= Math.pow(lNumberal, 2)) {
            return context.getString(R.string.numberal_2, num / (lNumberal * lNumberal));
        } else if (num >= lNumberal) {
            return context.getString(R.string.numberal_1, num / lNumberal);
        } else {
            return String.valueOf(num);
        }

    }

    public static String formatPercent(double percent) {
        // The percent pattern multiplies by 100 and keeps at most two decimals, so 0.1234 gives
        // 12.34%.
        return MessageFormat.format("{0,number,#.##%}", percent);
    }

    /**
     * month is 0-based as in Calendar and printed plus one, zero-padded, so month 0 shows as 01; a
     * non-positive year or day or a negative month gives null.
     */
    public static String formatDateDisplay(int year, int month, int day) {
        if (year > 0 && month >= 0 && day > 0) {
            return String.format("%d.%02d.%02d", year, month + 1, day);
        } else {
            return null;
        }
    }

    /**
     * Only year, month (0-based) and day are set, so the time of day is that of the moment of the
     * call.
     */
    public static Date formateDate(int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);
        return calendar.getTime();
    }

    /**
     * Unlike formatDateDisplay, month is printed as given, with no offset or padding, before the
     * localized month suffix.
     */
    public static String formateMonth(Context context, int year, int month) {
        return String.valueOf(year) + "." + String.valueOf(month) + context.getString(R.string.month);
    }

    /**
     * Each later part gets a leading space only if something precedes it, so with empty province
     * and city the result is dist alone, and all three empty give null.
     */
    public static String formatLocation(String province, String city, String dist) {
        StringBuilder value = new StringBuilder(province);
        value.append(value.length() > 0 ? LOCATION_DECOLLATOR + city : city);
        value.append(value.length() > 0 ? LOCATION_DECOLLATOR + dist : dist);
        return value.length() > 0 ? value.toString() : null;
    }

    /**
     * Parses on the formatter's base day, so the Date carries only the hour and minute; if parsing
     * fails the current moment is returned instead.
     */
    public static Date parseDate(int hourOfDay, int minute) {
        String s = hourOfDay + ":" + minute;
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date date;
        try {
            date = format.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    /**
     * Formats the date's local hour and minute as HH:mm and splits at the colon, so a time of 9:05
     * gives {9, 5}.
     */
    public static int[] parseDate(Date date) {
        String s = new SimpleDateFormat("HH:mm").format(date);
        int hour, minute;
        int[] time;
        try {
            hour = Integer.parseInt(s.substring(0, s.indexOf(":")));
            minute = Integer.parseInt(s.substring(s.indexOf(":") + 1, s.length()));
            time = new int[]{hour, minute};
            return time;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return new int[]{0, 0};
        }
    }

    /**
     * One digit image per character. A character with no digit image leaves 0 in its slot.
     */
    public static int[] getNumRes(String str) {
        int result[] = new int[str.length()];
        for (int i = 0; i < str.length(); i++) {
            if (numImageReslMap.containsKey(String.valueOf(str.charAt(i)))) {
                result[i] = numImageReslMap.get(String.valueOf(str.charAt(i)));
            }
        }
        return result;
    }

    /**
     * month here is 1-based: it is shifted down, the day set to the first, then rolled back one
     * day, which wraps within the month to its last day without changing month or year, so month 2
     * of a leap year gives 29.
     */
    public static int getDaysByYearMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, 1);//设置为该月第一天
        calendar.roll(Calendar.DATE, -1);//日期回滚一天，也就是最后一天
        return calendar.get(Calendar.DATE);
    }
}
