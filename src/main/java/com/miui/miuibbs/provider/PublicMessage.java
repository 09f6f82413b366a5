/*
 * A public message cached as a row under BbsProvider.sPMUri. The constructor reads six named
 * columns through BaseMessage's getCursorString and toContentValues writes the same keys, so a
 * round trip keeps every field. The dateline is a seconds string that is formatted as a relative
 * time only when shown.
 */
package com.miui.miuibbs.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.miui.miuibbs.util.FormatUtil;

public class PublicMessage extends BaseMessage {
    private String id;

    private String message;

    @SerializedName("new")
    private String unread;

    private String dateline;

    private String author;

    private String authorid;

    public static final String MESSAGE = "message";
    public static final String DATELINE = "dateline";
    public static final String AUTHOR = "author";
    /**
     * This key has an underscore, unlike the "authorid" key Notification uses, so the two tables
     * name the column differently.
     */
    public static final String AUTHOR_ID = "author_id";

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean getUnread() {
        // Exactly "1" means unread; null or any other value means read.
        return String.valueOf(1).equals(unread);
    }

    public String getFormatedDateline(Context context) {
        // Seconds to milliseconds before formatting; a null or non-numeric dateline throws
        // NumberFormatException.
        return FormatUtil.formateRelativeTime(context, Long.valueOf(dateline) * 1000);
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorid() {
        return authorid;
    }

    public PublicMessage(Cursor cursor) {
        // "id" and "new" have no constants and must stay equal to the keys in toContentValues.
        id = getCursorString(cursor, "id");
        message = getCursorString(cursor, MESSAGE);
        unread = getCursorString(cursor, "new");
        dateline = getCursorString(cursor, DATELINE);
        author = getCursorString(cursor, AUTHOR);
        authorid = getCursorString(cursor, AUTHOR_ID);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put(MESSAGE, message);
        values.put("new", unread);
        values.put(DATELINE, dateline);
        values.put(AUTHOR, author);
        values.put(AUTHOR_ID, authorid);
        return values;
    }

    @Override
    public Uri getDbUri() {
        return BbsProvider.sPMUri;
    }

}
