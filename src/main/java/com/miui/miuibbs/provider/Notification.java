/*
 * Holds one notification row and moves it between the local database and the app. The constructor
 * reads seven named columns through BaseMessage's getCursorString, and toContentValues writes the
 * same seven keys back, so a round trip keeps every field. Rows of this kind live under
 * BbsProvider.sNotifyUri. The unread state stays as the raw string and is turned into a boolean
 * only when read.
 */
package com.miui.miuibbs.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.miui.miuibbs.util.FormatUtil;

public class Notification extends BaseMessage {
    private String id;

    private String type; // post: 帖子消息; user: 用户消息; pcomment：大乱斗消息

    /**
     * The JSON key "new" is a Java keyword, so it is mapped to this field; the cursor column and
     * the ContentValues key use the same literal "new".
     */
    @SerializedName("new")
    private String unread;

    private String authorid;

    private String author;

    private String note;

    private String dateline;

    public static final String CATEGORY_PERSONAL = "category_personal";
    public static final String CATEGORY_SYSTEM  = "category_system";

    public static final String ID = "id";
    public static final String TYPE = "type";
    public static final String AUTHOR = "author";
    public static final String AUTHORID = "authorid";
    public static final String NOTE = "note";
    public static final String DATELINE = "dateline";

    public static final String TYPE_POST = "post";
    public static final String TYPE_USER = "user";
    public static final String TYPE_PCOMMENT = "pcomment";

    public static final String TYPE_AT = "at"; //at 用户
    public static final String TYPE_TASK = "task"; //任务消息
    public static final String TYPE_SYSTEM = "system"; //系统消息

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean getUnread() {
        // True only when the stored string is exactly "1"; null, "0" or any other text reads as
        // already seen.
        return String.valueOf(1).equals(unread);
    }

    public String getAuthorid() {
        return authorid;
    }

    public String getAuthor() {
        return author;
    }

    public String getNote() {
        return note;
    }

    public String getFormatedDateline(Context context) {
        // dateline holds Unix seconds as a string and is scaled to milliseconds, e.g. "1500000000"
        // becomes 1500000000000; Long.valueOf throws NumberFormatException if dateline is null or
        // not numeric.
        return FormatUtil.formateRelativeTime(context, Long.valueOf(dateline) * 1000);
    }

    public Notification(Cursor cursor) {
        id = getCursorString(cursor, ID);
        type = getCursorString(cursor, TYPE);
        // This literal has no constant and must match the key written in toContentValues, or the
        // unread flag is lost on a round trip.
        unread = getCursorString(cursor, "new");
        authorid = getCursorString(cursor, AUTHORID);
        author = getCursorString(cursor, AUTHOR);
        note = getCursorString(cursor, NOTE);
        dateline = getCursorString(cursor, DATELINE);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put(ID, id);
        values.put(TYPE, type);
        values.put("new", unread);
        values.put(AUTHORID, authorid);
        values.put(AUTHOR, author);
        values.put(NOTE, note);
        values.put(DATELINE, dateline);

        return values;
    }

    @Override
    public Uri getDbUri() {
        return BbsProvider.sNotifyUri;
    }

}
