/*
 * ForumInfo is one row of one of three topic tables. The Cursor constructor reads each column by
 * its name constant, and toContentValues writes the same columns back, with forum stored as Gson
 * JSON text. The type constants choose the table through getDbUri and a path string through
 * getPath. packForumInfo and parseForumInfo turn a whole ForumInfo into JSON and back, so another
 * row can keep it in a single column. stamp has no column of its own, so it is kept only through
 * that whole-object JSON.
 */
package com.miui.miuibbs.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;

/**
 * A topic of the user's forum, like or favourite list, stored in the table its type names. forum
 * is kept as a packed JSON string column.
 */
public class ForumInfo {
    public static final String ID = "id";
    public static final String UID = "uid";
    public static final String TITLE = "title";
    public static final String VIEWS = "views";
    public static final String REPLIES = "replies";
    public static final String LASTPOST = "lastpost";
    public static final String DATELINE = "dateline";
    public static final String URL = "url";
    public static final String ATTACHMENT = "attachment";
    public static final String DISPLAY_ORDER = "displayOrder";
    public static final String FORUM = "forum";

    /** Types as MyForumActivity and HisForumActivity number their lists. */
    public static final int TYPE_MY_FORUM = 0;
    /**
     * The values skip 1. getDbUri and getPath give null for 1, as they do for any other unlisted
     * type.
     */
    public static final int TYPE_MY_LIKE = 2;
    public static final int TYPE_MY_FAVORITE = 3;

    private String id;
    private String uid;
    private String title;
    private String views;
    private String replies;
    private String lastpost;
    private String dateline;
    private String url;
    private String attachment;
    private String displayOrder;
    private Forum forum;
    private Stamp stamp;

    public ForumInfo(Cursor cursor) {
        id = BaseMessage.getCursorString(cursor, ID);
        uid = BaseMessage.getCursorString(cursor, UID);
        title = BaseMessage.getCursorString(cursor, TITLE);
        views = BaseMessage.getCursorString(cursor, VIEWS);
        replies = BaseMessage.getCursorString(cursor, REPLIES);
        lastpost = BaseMessage.getCursorString(cursor, LASTPOST);
        dateline = BaseMessage.getCursorString(cursor, DATELINE);
        url = BaseMessage.getCursorString(cursor, URL);
        attachment = BaseMessage.getCursorString(cursor, ATTACHMENT);
        displayOrder = BaseMessage.getCursorString(cursor, DISPLAY_ORDER);
        String forumJson = BaseMessage.getCursorString(cursor, FORUM);
        // A malformed forum column is logged and leaves forum null, while the fields already read
        // stay set, so the row is still usable.
        try {
            forum = forumJson == null ? null : new Gson().fromJson(forumJson, Forum.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }

    public String getUrl() {
        return url;
    }

    public Stamp getStamp() {
        return stamp;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ID, id);
        values.put(UID, uid);
        values.put(TITLE, title);
        values.put(VIEWS, views);
        values.put(REPLIES, replies);
        values.put(LASTPOST, lastpost);
        values.put(DATELINE, dateline);
        values.put(URL, url);
        values.put(ATTACHMENT, attachment);
        values.put(DISPLAY_ORDER, displayOrder);
        // A missing forum is stored as SQL null, which the constructor's null check reads back as
        // a null forum.
        values.put(FORUM, forum == null ? null : new Gson().toJson(forum));
        return values;
    }

    /**
     * Returns null for a type other than the three list types.
     */
    public static Uri getDbUri(int type) {
        switch (type) {
            case TYPE_MY_FORUM:
                return BbsProvider.sMyForumUri;
            case TYPE_MY_LIKE:
                return BbsProvider.sMyLikeUri;
            case TYPE_MY_FAVORITE:
                return BbsProvider.sMyFavoriteUri;
        }
        return null;
    }

    /**
     * Takes the same three types as getDbUri; any other value gives null.
     */
    public static String getPath(int type) {
        switch (type) {
            case TYPE_MY_FORUM:
                return "Path2/MY_FORUM";
            case TYPE_MY_LIKE:
                return "Path2/MY_LIKE";
            case TYPE_MY_FAVORITE:
                return "Path2/MY_FAVORITE";
        }
        return null;
    }

    /**
     * A null info gives null, and parseForumInfo maps null back to null.
     */
    public static String packForumInfo(ForumInfo info) throws JSONException {
        // Gson writes every non-transient field, including the nested forum and stamp, so the
        // string holds the whole object. A null info gives a null string rather than any JSON
        // text.
        return null == info ? null : new Gson().toJson(info);
    }

    public static ForumInfo parseForumInfo(String json) throws JSONException {
        // Malformed JSON comes out of Gson as its unchecked JsonParseException rather than the
        // declared JSONException.
        return null == json ? null : new Gson().fromJson(json, ForumInfo.class);
    }
}
