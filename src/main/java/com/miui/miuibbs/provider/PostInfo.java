/*
 * One of the user's own posts, stored as a row under BbsProvider.sMyPostUri. uid, message and
 * dateline are kept as plain strings. The thread is a ForumInfo that is saved to a string column
 * with ForumInfo.packForumInfo and rebuilt with parseForumInfo.
 */
package com.miui.miuibbs.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.JsonParseException;

import org.json.JSONException;

public class PostInfo {
    /**
     * These column keys are static but not final, so reassigning one changes the key used by every
     * instance.
     */
    public static String UID = "uid";
    public static String MESSAGE = "message";
    public static String THREAD = "thread";
    public static String DATELINE = "dateline";

    private String uid;
    private String message;
    private String dateline;
    private ForumInfo thread;

    public ForumInfo getThreadInfo() {
        return thread;
    }

    public String getMessage() {
        return message;
    }

    public String getDateline() {
        return dateline;
    }

    public PostInfo(Cursor cursor) {
        dateline = cursor.getString(cursor.getColumnIndex(DATELINE));
        message = cursor.getString(cursor.getColumnIndex(MESSAGE));
        uid = cursor.getString(cursor.getColumnIndex(UID));
        // Parse failures are only logged and leave thread null, so getThreadInfo can return null.
        try {
            thread = ForumInfo.parseForumInfo(cursor.getString(cursor
                    .getColumnIndex(THREAD)));
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(DATELINE, dateline);
        values.put(MESSAGE, message);
        values.put(UID, uid);
        try {
            // If packing fails the thread column is left out while the other three are still
            // returned.
            values.put(THREAD, ForumInfo.packForumInfo(thread));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return values;
    }


    public Uri getDbUri() {
        return BbsProvider.sMyPostUri;
    }
}
