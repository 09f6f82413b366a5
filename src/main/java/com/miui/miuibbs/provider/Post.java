/*
 * One reply in a thread, built either from a server JSON object or from a local cursor row, and
 * written back with toContentValues. JSON gives dateline in seconds, which is scaled to
 * milliseconds, while the cursor value is read unscaled because toContentValues stores the already
 * scaled number. The message body is a JSON array of Segment objects, parsed on read and packed
 * again on write. Only the core columns are persisted; comment, like, level, best answer and
 * permission fields come only from JSON and keep their defaults on a cursor-built post.
 */
package com.miui.miuibbs.provider;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Post {
    /**
     * Local row _id; posts not read from the database keep INVALID_POSITON (-1).
     */
    public long id;
    public String pid;
    public String tid;
    public String author;
    public String authorid;
    public String subject;
    public long dateline;
    public List<Segment> msgSegments;
    public long position;
    public boolean sticky;
    public String groupid;
    public String grouptitle;
    public String fromClient;
    public int comment;
    public boolean hasBottomLine;
    public String isliked;
    public int itemType;
    public int level;
    public long likes;
    public String bestanswer;
    public boolean candelete;
    public boolean canreward;
    public boolean deletebyauthor;

    public static final int DEFAULT_LIMIT = 10;
    public static final long INVALID_POSITON = -1;
    public static final long FIRST_POSITION = 1;

    public static final String PID = "pid";
    public static final String TID = "tid";
    public static final String AUTHOR = "author";
    public static final String AUTHOR_ID = "authorid";
    public static final String SUBJECT = "subject";
    public static final String DATELINE = "dateline";
    public static final String MESSAGE = "message";
    public static final String POSITION = "position";
    public static final String STICKY = "sticky";
    public static final String ID = "_id";
    public static final String GROUP_ID = "groupid";
    public static final String GROUP_TITLE = "grouptitle";
    public static final String FROM_CLIENT = "fromClient";

    public static final int MESSAGE_MIN_LENGTH = 3;

    /**
     * An empty post, used for the header and placeholder rows of a list.
     */
    public Post() {
        id = INVALID_POSITON;
    }

    public Post(JSONObject object) throws JSONException {
        super();
        id = INVALID_POSITON;
        // getString throws JSONException when any required key is missing, so the whole post fails
        // rather than being half filled.
        pid = object.getString(PID);
        tid = object.getString(TID);
        author = object.getString(AUTHOR);
        authorid = object.getString(AUTHOR_ID);
        subject = object.getString(SUBJECT);
        // Seconds to milliseconds, e.g. "1400000000" becomes 1400000000000; a non-numeric value
        // throws NumberFormatException, which this constructor does not catch.
        dateline = Long.valueOf(object.getString(DATELINE)) * 1000;
        msgSegments = Segment.parseSegment(object.getString(MESSAGE));
        position = Long.valueOf(object.getString(POSITION));
        try {
            // optString gives "" when sticky is absent, and Long.valueOf("") throws, so the catch
            // maps a missing or malformed value to false; "2" gives true and "0" gives false.
            sticky = Long.valueOf(object.optString(STICKY)) > 0;
        } catch (NumberFormatException e) {
            sticky = false;
        }
        groupid = object.getString(GROUP_ID);
        grouptitle = object.getString(GROUP_TITLE);
        fromClient = object.getString(FROM_CLIENT);
        comment = object.optInt("comment");
        // A null fallback keeps the field null when absent, so isLiked returns false.
        isliked = object.optString("isliked", null);
        level = object.optInt("level");
        likes = object.optLong("likes");
        bestanswer = object.optString("bestanswer", null);
        // optBoolean yields false for a missing key, so these permissions default to denied.
        candelete = object.optBoolean("candelete");
        canreward = object.optBoolean("canreward");
        deletebyauthor = object.optBoolean("deletebyauthor");
    }

    public Post(Cursor cursor) {
        super();
        // Only a JSONException from parsing the message is caught; fields assigned before it keep
        // their values and the rest keep their defaults.
        try {
            id = cursor.getLong(cursor.getColumnIndex(Post.ID));
            pid = cursor.getString(cursor.getColumnIndex(Post.PID));
            tid = cursor.getString(cursor.getColumnIndex(Post.TID));
            author = cursor.getString(cursor.getColumnIndex(Post.AUTHOR));
            authorid = cursor.getString(cursor.getColumnIndex(Post.AUTHOR_ID));
            subject = cursor.getString(cursor.getColumnIndex(Post.SUBJECT));
            // Already milliseconds, because toContentValues stores the scaled value.
            dateline = cursor.getLong(cursor.getColumnIndex(Post.DATELINE));
            msgSegments = Segment.parseSegment(cursor.getString(cursor
                    .getColumnIndex(Post.MESSAGE)));
            position = cursor.getLong(cursor.getColumnIndex(Post.POSITION));
            // Stored as 1 or 0 by toContentValues; any other number reads as not sticky.
            sticky = cursor.getInt(cursor.getColumnIndex(Post.STICKY)) == 1;
            groupid = cursor.getString(cursor.getColumnIndex(Post.GROUP_ID));
            grouptitle = cursor.getString(cursor
                    .getColumnIndex(Post.GROUP_TITLE));
            fromClient = cursor.getString(cursor
                    .getColumnIndex(Post.FROM_CLIENT));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves out _id and the JSON-only fields. Returns null if the segments cannot be packed, so
     * callers must check; msgSegments must be non-null, since packSegment iterates it.
     */
    public ContentValues toContentValues() {
        ContentValues values = null;
        try {
            values = new ContentValues();
            values.put(Post.PID, pid);
            values.put(Post.TID, tid);
            values.put(Post.AUTHOR, author);
            values.put(Post.AUTHOR_ID, authorid);
            values.put(Post.SUBJECT, subject);
            values.put(Post.DATELINE, dateline);
            values.put(Post.MESSAGE, Segment.packSegment(msgSegments));
            values.put(Post.POSITION, position);
            values.put(Post.STICKY, sticky ? 1 : 0);
            values.put(Post.GROUP_ID, groupid);
            values.put(Post.GROUP_TITLE, grouptitle);
            values.put(Post.FROM_CLIENT, fromClient);
        } catch (JSONException e) {
            e.printStackTrace();
            values = null;
        }
        return values;
    }

    public String getPid() {
        return pid;
    }

    public boolean isLiked() {
        // Only the exact string "1" counts as liked; null or any other value is false.
        return "1".equals(isliked);
    }

    public boolean isBestAnswer() {
        return "1".equals(bestanswer);
    }

    public void setBestAnswer(String bestAnswer) {
        bestanswer = bestAnswer;
    }

    public boolean canBeDeleted() {
        return candelete;
    }

    public boolean isCanReward() {
        return canreward;
    }

    public boolean isDeleteByAuthor() {
        return deletebyauthor;
    }

    @Override
    public boolean equals(Object o) {
        // Post extends only Object, so this is identity: two Post objects with the same pid are
        // not equal.
        return super.equals(o);
    }
}
