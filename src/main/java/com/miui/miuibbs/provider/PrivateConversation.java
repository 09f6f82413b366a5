/*
 * A summary of one private conversation, cached as a row under BbsProvider.sPCUri. The constructor
 * reads nine named columns through BaseMessage's getCursorString, and toContentValues writes the
 * same nine keys, so a round trip keeps all fields. Every value stays a string, including dateline
 * and the message count pmnum, and none is parsed here. The unread state comes from the "new"
 * column and reads true only for "1".
 */
package com.miui.miuibbs.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;

public class PrivateConversation extends BaseMessage {
    private String id;

    private String touid;

    private String tousername;

    private String lastauthorid;

    private String lastauthor;

    private String message;

    /**
     * The JSON key "new" is a Java keyword, so it is mapped to this field.
     */
    @SerializedName("new")
    private String unread;

    private String dateline;

    private String pmnum;

    public static final String TOUID = "touid";
    public static final String MESSAGE = "message";
    public static final String TOUSERNAME = "tousername";
    public static final String LASTAUTHORID = "lastauthorid";
    public static final String DATELINE = "dateline";
    public static final String PMNUM = "pmnum";
    public static final String LASTAUTHOR = "lastauthor";

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getTouid() {
        return touid;
    }

    public String getTousername() {
        return tousername;
    }

    public String getLastauthorid() {
        return lastauthorid;
    }

    public String getLastauthor() {
        return lastauthor;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean getUnread() {
        // Exactly "1" means unread; null or any other value means read.
        return String.valueOf(1).equals(unread);
    }

    public String getDateline() {
        return dateline;
    }

    public String getPmnum() {
        return pmnum;
    }

    public PrivateConversation(Cursor cursor) {
        // "id" and "new" have no constants and must match the literal keys written in
        // toContentValues.
        id = getCursorString(cursor, "id");
        touid = getCursorString(cursor, TOUID);
        tousername = getCursorString(cursor, TOUSERNAME);
        lastauthorid = getCursorString(cursor, LASTAUTHORID);
        lastauthor = getCursorString(cursor, LASTAUTHOR);
        message = getCursorString(cursor, MESSAGE);
        unread = getCursorString(cursor, "new");
        dateline = getCursorString(cursor, DATELINE);
        pmnum = getCursorString(cursor, PMNUM);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put(TOUID, touid);
        values.put(TOUSERNAME, tousername);
        values.put(LASTAUTHORID, lastauthorid);
        values.put(LASTAUTHOR, lastauthor);
        values.put(MESSAGE, message);
        values.put("new", unread);
        values.put(DATELINE, dateline);
        values.put(PMNUM, pmnum);
        return values;
    }

    @Override
    public Uri getDbUri() {
        return BbsProvider.sPCUri;
    }
}
