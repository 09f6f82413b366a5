/*
 * ForumRecommendInfo maps one row of the recommend table, named by getDbUri, to an object and
 * back. The Cursor constructor reads the plain columns by their name constants and parses lastpost
 * from text into a long. It then decodes user, forum, firstPost and stamp from JSON with one
 * shared Gson. toContentValues does the reverse: it writes lastpost as text and the four objects
 * as JSON, or as null when absent. The no-argument constructor and the setters serve objects that
 * are filled without a cursor.
 */
package com.miui.miuibbs.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * A topic of the forum tab's recommend list or of a forum section. user, forum, firstPost and stamp
 * are kept as packed JSON string columns.
 */
public class ForumRecommendInfo {
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String REPLY = "reply";
    public static final String VIEWS = "views";
    public static final String REPLIES = "replies";
    public static final String VOTERS = "voters";
    public static final String LAST_POST = "lastpost";
    public static final String URL = "url";
    public static final String DATELINE = "dateline";
    public static final String ATTACHMENT = "attachment";
    public static final String DISPLAY_ORDER = "displayOrder";
    public static final String FROM_CLIENT = "fromClient";
    public static final String USER = "user";
    public static final String FORUM = "forum";
    public static final String FIRST_POST = "firstPost";
    public static final String STAMP = "stamp";
    public static final String AD_TYPE = "adType";
    public static final String FID = "fid";

    private String id;
    private String title;
    private String reply;
    private String views;
    private String replies;
    private String voters;
    private long lastpost;
    private String url;
    private String dateline;
    private String attachment;
    private String displayOrder;
    private String fromClient;
    private UserInfo user;
    private Forum forum;
    private FirstPost firstPost;
    private Stamp stamp;
    private String adType;
    private String fid;

    public ForumRecommendInfo() {
    }

    public ForumRecommendInfo(Cursor cursor) {
        id = BaseMessage.getCursorString(cursor, ID);
        title = BaseMessage.getCursorString(cursor, TITLE);
        reply = BaseMessage.getCursorString(cursor, REPLY);
        views = BaseMessage.getCursorString(cursor, VIEWS);
        replies = BaseMessage.getCursorString(cursor, REPLIES);
        voters = BaseMessage.getCursorString(cursor, VOTERS);
        // lastpost stays 0 when the column is null or is not a number. For example, "abc" is
        // logged and leaves 0, while "1700" gives 1700.
        String last = BaseMessage.getCursorString(cursor, LAST_POST);
        try {
            lastpost = last == null ? 0 : Long.parseLong(last);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        url = BaseMessage.getCursorString(cursor, URL);
        dateline = BaseMessage.getCursorString(cursor, DATELINE);
        attachment = BaseMessage.getCursorString(cursor, ATTACHMENT);
        displayOrder = BaseMessage.getCursorString(cursor, DISPLAY_ORDER);
        fromClient = BaseMessage.getCursorString(cursor, FROM_CLIENT);
        adType = BaseMessage.getCursorString(cursor, AD_TYPE);
        fid = BaseMessage.getCursorString(cursor, FID);
        Gson gson = new Gson();
        // The four decodes share one try block, so a malformed value stops the ones after it. For
        // example, bad forum JSON leaves forum, firstPost and stamp null, while user, already
        // parsed, is kept.
        try {
            user = fromJson(gson, BaseMessage.getCursorString(cursor, USER), UserInfo.class);
            forum = fromJson(gson, BaseMessage.getCursorString(cursor, FORUM), Forum.class);
            firstPost = fromJson(gson, BaseMessage.getCursorString(cursor, FIRST_POST), FirstPost.class);
            stamp = fromJson(gson, BaseMessage.getCursorString(cursor, STAMP), Stamp.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null column gives a null object without calling Gson, so an absent column stays absent.
     */
    private static <T> T fromJson(Gson gson, String json, Class<T> clz) {
        return json == null ? null : gson.fromJson(json, clz);
    }

    /**
     * A null object is stored as SQL null rather than any JSON text. fromJson then reads it back
     * as null, so the round trip keeps absent objects absent.
     */
    private static String toJson(Gson gson, Object object) {
        return object == null ? null : gson.toJson(object);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getReply() {
        return reply;
    }

    public String getViews() {
        return views;
    }

    public String getReplies() {
        return replies;
    }

    public String getVoters() {
        return voters;
    }

    public long getLastpost() {
        return lastpost;
    }

    public String getUrl() {
        return url;
    }

    public UserInfo getUser() {
        return user;
    }

    public Forum getForum() {
        return forum;
    }

    public FirstPost getFirstPost() {
        return firstPost;
    }

    public Stamp getStamp() {
        return stamp;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public ContentValues toContentValues() {
        Gson gson = new Gson();
        ContentValues values = new ContentValues();
        values.put(ID, id);
        values.put(TITLE, title);
        values.put(REPLY, reply);
        values.put(VIEWS, views);
        values.put(REPLIES, replies);
        values.put(VOTERS, voters);
        // lastpost is always written, as text. An unset value becomes "0" and reads back as 0, so
        // after a round trip an absent value and zero look the same.
        values.put(LAST_POST, String.valueOf(lastpost));
        values.put(URL, url);
        values.put(DATELINE, dateline);
        values.put(ATTACHMENT, attachment);
        values.put(DISPLAY_ORDER, displayOrder);
        values.put(FROM_CLIENT, fromClient);
        values.put(USER, toJson(gson, user));
        values.put(FORUM, toJson(gson, forum));
        values.put(FIRST_POST, toJson(gson, firstPost));
        values.put(STAMP, toJson(gson, stamp));
        values.put(AD_TYPE, adType);
        values.put(FID, fid);
        return values;
    }

    /**
     * getDbUri is static, so every instance maps to this same table whatever its fid or adType.
     */
    public static Uri getDbUri() {
        return BbsProvider.sForumRecommendUri;
    }
}
