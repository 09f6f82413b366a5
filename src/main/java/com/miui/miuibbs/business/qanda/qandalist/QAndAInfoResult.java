/*
 * Represents one question row, mapped to and from database rows through the column-name constants,
 * which also serve as ContentValues keys. The Cursor constructor and toContentValues mirror each
 * other. Plain fields are stored as strings and rewardprice as an int; the user goes through
 * UserInfo's packing and parsing, and the recommended answer is stored as Gson JSON. Equality and
 * hashing use only id, so two rows with the same id count as the same item in sets and list
 * lookups.
 */
package com.miui.miuibbs.business.qanda.qandalist;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.miui.miuibbs.provider.UserInfo;

import org.json.JSONException;

public class QAndAInfoResult {

    public static final String ID = "id";
    public static final String PID = "pid";
    public static final String TITLE = "title";
    public static final String REPLIES = "replies";
    public static final String VIEWS = "views";
    public static final String URL = "url";
    public static final String DATELINE = "dateline";
    public static final String USER = "user";
    public static final String RECOMMEND_ANSWER = "recommendAnswer";
    public static final String SPECIAL_TYPE = "specialType";
    public static final String REWARD_PRICE = "rewardprice";

    /**
     * Values of specialType that decide where a tapped row leads; the list opens the in-app detail
     * only for "1".
     */
    public static final String JAMP_TO_NORMAL_DETAIL = "0";
    public static final String JAMP_TO_Q_AND_A_DETAIL = "1";
    public static final String JAMP_TO_NETWORK = "2";

    public String id;
    public String pid;
    public String title;
    public String views;
    public String replies;
    public String url;
    public String dateline;

    public UserInfo user;
    public RecommendAnswer recommendAnswer;

    public String specialType;

    public int rewardprice;

    /**
     * Reads the cursor's current row and does not move the cursor.
     */
    public QAndAInfoResult(Cursor cursor) {

        id = cursor.getString(cursor.getColumnIndex(ID));
        pid = cursor.getString(cursor.getColumnIndex(PID));
        title = cursor.getString(cursor.getColumnIndex(TITLE));
        views = cursor.getString(cursor.getColumnIndex(VIEWS));
        replies = cursor.getString(cursor.getColumnIndex(REPLIES));
        url = cursor.getString(cursor.getColumnIndex(URL));
        dateline = cursor.getString(cursor.getColumnIndex(DATELINE));

        // A JSONException from parsing the user leaves both user and recommendAnswer null, because
        // the Gson line is skipped.
        try {
            user = UserInfo.parseUserInfo(cursor.getString(cursor.getColumnIndex(USER)));
            recommendAnswer = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(RECOMMEND_ANSWER)), RecommendAnswer.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        specialType = cursor.getString(cursor.getColumnIndex(SPECIAL_TYPE));

        rewardprice = cursor.getInt(cursor.getColumnIndex(REWARD_PRICE));
    }

    public ContentValues toContentValues() {
        ContentValues tContentValues = new ContentValues();
        tContentValues.put(ID, id);
        tContentValues.put(PID, pid);
        tContentValues.put(TITLE, title);
        tContentValues.put(REPLIES, replies);
        tContentValues.put(VIEWS, views);
        tContentValues.put(URL, url);
        tContentValues.put(DATELINE, dateline);

        // Likewise, a JSONException from packing the user also skips the recommended-answer
        // column.
        try {
            tContentValues.put(USER, UserInfo.packUser(user));
            tContentValues.put(RECOMMEND_ANSWER, new Gson().toJson(recommendAnswer));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        tContentValues.put(SPECIAL_TYPE, specialType);
        tContentValues.put(REWARD_PRICE, rewardprice);
        return tContentValues;
    }

    /**
     * These helpers return false or an empty string when no recommended answer is present.
     */
    public boolean isAdType() {
        return recommendAnswer != null && recommendAnswer.isAdType();
    }

    public boolean isOnlyTitle() {
        return recommendAnswer != null && recommendAnswer.isOnlyTitle();
    }

    public String getFirstImageUrl() {
        return recommendAnswer != null ? recommendAnswer.getFirstImageUrl() : "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QAndAInfoResult that = (QAndAInfoResult) o;

        return id.equals(that.id);

    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
