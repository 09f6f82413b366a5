/*
 * Holds one row of a check-in ranking. The constructor reads every field from the cursor's current
 * row by the column-name constants, and toContentValues writes them back under the same keys, so a
 * stored row can be rebuilt into an object with the same field values. getDbUri and getPath turn a
 * ranking type code into the provider URI or the path string for the today or total ranking, and
 * both return null for any other code. All fields are kept as text except offset, which is an int.
 */
package com.miui.miuibbs.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/*
 * 签到排行的对象信息
 */

public class CheckRankInfo {
    private String name;
    private String uid;
    private String avatar;
    private String grouptitle;
    private String lxtimes;
    private String lasttime;
    private String rich;
    private String isdouble;
    private String totaltimes;
    /**
     * Read with getInt and stored with the int overload of put, unlike every other field, which
     * travels as text.
     */
    private int offset;

    /**
     * Type codes passed to getDbUri and getPath: 0 selects the today ranking and 1 the total
     * ranking.
     */
    public static final int TYPE_TODAY_RANK = 0;
    public static final int TYPE_TOTAL_RANK = 1;

    // stand for the check in type
    public static final String TYPE_NORMAL = "1"; // normal
    public static final String TYPE_DOUBLE = "2"; // double
    public static final String TYPE_EXTRA = "3"; // extra
    public static final String TYPE_DOUBLE_AND_EXTRA = "4"; // TYPE_DOUBLE +
                                                            // TYPE_EXTRA

    public static final String NAME = "name";
    public static final String UID = "uid";
    public static final String AVATAR = "avatar";
    public static final String GROUPTITLE = "groupTitle";
    public static final String LXTIMES = "lxtimes";
    public static final String TOTALTIMES = "totaltimes";
    public static final String LASTTIME = "lasttiime";
    public static final String RICH = "rich";
    public static final String ISDOUBLE = "isdouble";
    public static final String OFFSET = "offset";

    /**
     * The cursor must already be positioned on a row that has every column named above.
     * getColumnIndex returns -1 for a missing column, and -1 is not a valid index for the reads
     * that follow.
     */
    public CheckRankInfo(Cursor cur) {
        name = cur.getString(cur.getColumnIndex(NAME));
        uid = cur.getString(cur.getColumnIndex(UID));
        avatar = cur.getString(cur.getColumnIndex(AVATAR));
        grouptitle = cur.getString(cur.getColumnIndex(GROUPTITLE));
        lxtimes = cur.getString(cur.getColumnIndex(LXTIMES));
        lasttime = cur.getString(cur.getColumnIndex(LASTTIME));
        rich = cur.getString(cur.getColumnIndex(RICH));
        isdouble = cur.getString(cur.getColumnIndex(ISDOUBLE));
        totaltimes = cur.getString(cur.getColumnIndex(TOTALTIMES));
        offset = cur.getInt(cur.getColumnIndex(OFFSET));
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGrouptitle() {
        return grouptitle;
    }

    public String getLxtimes() {
        return lxtimes;
    }

    public String getLasttime() {
        return lasttime;
    }

    public String getRich() {
        return rich;
    }

    public String getIsdouble() {
        return isdouble;
    }

    public String getTotaltimes() {
        return totaltimes;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Mirrors the constructor key for key, so a cursor over a row stored from these values gives
     * the same field values when passed back to the constructor.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(NAME, name);
        values.put(UID, uid);
        values.put(AVATAR, avatar);
        values.put(GROUPTITLE, grouptitle);
        values.put(LXTIMES, lxtimes);
        values.put(LASTTIME, lasttime);
        values.put(RICH, rich);
        values.put(ISDOUBLE, isdouble);
        values.put(TOTALTIMES, totaltimes);
        values.put(OFFSET, offset);
        return values;
    }

    /**
     * Uses no instance state. TYPE_TODAY_RANK maps to sCheckTodayRankUri and TYPE_TOTAL_RANK to
     * sCheckTotalRankUri; any other code, such as 2, matches no case and returns null.
     */
    public Uri getDbUri(int type) {
        Uri uri = null;
        switch (type) {
            case TYPE_TODAY_RANK:
                uri = BbsProvider.sCheckTodayRankUri;
                break;
            case TYPE_TOTAL_RANK:
                uri = BbsProvider.sCheckTotalRankUri;
                break;
        }
        return uri;
    }

    /**
     * Uses the same type switch as getDbUri but yields a fixed path string; for example,
     * getPath(1) returns "Path1/CHECK_IN_TOTAL_RANK". Unknown codes return null, so callers must
     * handle a null path.
     */
    public static String getPath(int type) {
        String path = null;
        switch (type) {
            case TYPE_TODAY_RANK:
                path = "Path1/CHECK_IN_TODAY_RANK";
                break;
            case TYPE_TOTAL_RANK:
                path = "Path1/CHECK_IN_TOTAL_RANK";
                break;
        }
        return path;
    }

}
