/*
 * IndexRecommendInfo maps one row of the home recommend table to an object and back. The Cursor
 * constructor reads columns by their name constants, and toContentValues writes the same set. The
 * nested thread goes through ForumInfo.parseForumInfo and packForumInfo, so the whole ForumInfo is
 * kept in one JSON column. id and adType are assigned here but are not declared in this class, so
 * they come from BBSBaseResult and are stored like the other columns. likes and level have no
 * column, so an object read from the table has likes null and level 0.
 */
package com.miui.miuibbs.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.miui.miuibbs.base.BBSBaseResult;

import org.json.JSONException;

/**
 * A topic of the home recommend list. thread is kept as a packed ForumInfo string column. image
 * holds one URL, or several separated by CRLF.
 */
public class IndexRecommendInfo extends BBSBaseResult {
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String THREAD = "thread";
    public static final String AUTHORNAME = "authorName";
    public static final String URL = "url";
    public static final String SUMMARY = "summary";
    public static final String IMAGE = "image";
    public static final String TYPE = "type";
    public static final String DISPLAYORDER = "displayOrder";
    public static final String REPLIES = "replies";
    public static final String VIEWS = "views";
    public static final String AD_TYPE = "adType";

    private String name;
    private ForumInfo thread;
    private String authorName;
    private String url;
    private String summary;
    private String image;
    private String type;
    private String displayOrder;
    private String replies;
    private String views;
    private String likes;
    private int level;

    public IndexRecommendInfo() {
    }

    public IndexRecommendInfo(Cursor cursor) {
        id = BaseMessage.getCursorString(cursor, ID);
        name = BaseMessage.getCursorString(cursor, NAME);
        authorName = BaseMessage.getCursorString(cursor, AUTHORNAME);
        url = BaseMessage.getCursorString(cursor, URL);
        summary = BaseMessage.getCursorString(cursor, SUMMARY);
        image = BaseMessage.getCursorString(cursor, IMAGE);
        type = BaseMessage.getCursorString(cursor, TYPE);
        displayOrder = BaseMessage.getCursorString(cursor, DISPLAYORDER);
        replies = BaseMessage.getCursorString(cursor, REPLIES);
        views = BaseMessage.getCursorString(cursor, VIEWS);
        adType = BaseMessage.getCursorString(cursor, AD_TYPE);
        try {
            // A null thread column gives a null thread, because parseForumInfo returns null for
            // null input.
            thread = ForumInfo.parseForumInfo(BaseMessage.getCursorString(cursor, THREAD));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public ForumInfo getThread() {
        return thread;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getUrl() {
        return url;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Returns the column as stored, so a caller that needs single URLs has to split the string
     * itself.
     */
    public String getImage() {
        return image;
    }

    public String getReplies() {
        return replies;
    }

    public String getViews() {
        return views;
    }

    public String getLikes() {
        return likes;
    }

    public int getLevel() {
        return level;
    }

    public String getAdType() {
        return adType;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ID, id);
        values.put(NAME, name);
        values.put(AUTHORNAME, authorName);
        values.put(URL, url);
        values.put(SUMMARY, summary);
        values.put(IMAGE, image);
        values.put(TYPE, type);
        values.put(DISPLAYORDER, displayOrder);
        values.put(REPLIES, replies);
        values.put(VIEWS, views);
        values.put(AD_TYPE, adType);
        try {
            // A null thread is stored as SQL null, which the constructor reads back as a null
            // thread. If packing threw, THREAD would be left out of the values while the other
            // columns are still returned.
            values.put(THREAD, ForumInfo.packForumInfo(thread));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Unlike ForumInfo.getDbUri, this is an instance method, but it gives the same table for every
     * instance.
     */
    public Uri getDbUri() {
        return BbsProvider.sIndexRecommendUri;
    }
}
