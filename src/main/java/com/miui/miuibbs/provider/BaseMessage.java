package com.miui.miuibbs.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * A message row (notification, private conversation or public message) kept in forum.db.
 */
public abstract class BaseMessage {

    public abstract String getId();

    public abstract void setId(String id);

    public abstract boolean getUnread();

    public abstract ContentValues toContentValues();

    public abstract Uri getDbUri();

    /**
     * Returns null when the cursor has no such column.
     */
    public static String getCursorString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}
