/*
 * Maps content URIs to forum.db tables through one UriMatcher. Its codes are indexes into sTables,
 * plus two codes for union views over the message tables. Every query registers its cursor for
 * change notification. Writes resolve their table through getTable, run on the writable database
 * and then notify the written URI. The view queries watch the base URI, and cursor observers also
 * hear changes to descendant URIs, so a write to any table refreshes cursors over the message
 * views.
 */
package com.miui.miuibbs.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Content provider over forum.db (BbsDBHelper). Each table has its own URI; sBaseMsgUri and
 * sCommonMsgUri are read-only views over the message tables.
 */
public class BbsProvider extends ContentProvider {

    public static final String AUTHORITY = "com.miui.miuibbs.provider";

    private static final Uri sBaseUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(AUTHORITY).build();

    private static final String PATH_BASE_MSG = "base_message";
    private static final String PATH_COMMON_MSG = "common_message";

    public static final Uri sPostUri = Uri.withAppendedPath(sBaseUri, BbsDBHelper.POST_TABLE);
    public static final Uri sPCUri = Uri.withAppendedPath(sBaseUri, BbsDBHelper.PRIVATE_CONVERSATION_TABLE);
    public static final Uri sPMUri = Uri.withAppendedPath(sBaseUri, BbsDBHelper.PUBLIC_MESSAGE_TABLE);
    public static final Uri sNotifyUri = Uri.withAppendedPath(sBaseUri, BbsDBHelper.NOTIFICATION_TABLE);
    public static final Uri sMyForumUri = Uri.withAppendedPath(sBaseUri, BbsDBHelper.MY_FORUM_TABLE);
    public static final Uri sMyLikeUri = Uri.withAppendedPath(sBaseUri, BbsDBHelper.MY_LIKE_TABLE);
    public static final Uri sMyFavoriteUri = Uri.withAppendedPath(sBaseUri, BbsDBHelper.MY_FAVORITE_TABLE);
    public static final Uri sMyPostUri = Uri.withAppendedPath(sBaseUri, BbsDBHelper.MY_POST_TABLE);
    public static final Uri sCheckTodayRankUri = Uri.withAppendedPath(sBaseUri, BbsDBHelper.CHECK_TODAY_RANK_TABLE);
    public static final Uri sCheckTotalRankUri = Uri.withAppendedPath(sBaseUri, BbsDBHelper.CHECK_TOTAL_RANK_TABLE);
    public static final Uri sIndexSlideUri = Uri.withAppendedPath(sBaseUri, BbsDBHelper.INDEX_SLIDE_TABLE);
    public static final Uri sTabListUri = Uri.withAppendedPath(sBaseUri, BbsDBHelper.TAB_LIST_TABLE);
    public static final Uri sIndexRecommendUri = Uri.withAppendedPath(sBaseUri, BbsDBHelper.INDEX_RECOMMEND_TABLE);
    public static final Uri sForumRecommendUri = Uri.withAppendedPath(sBaseUri, BbsDBHelper.FORUM_RECOMMEND_TABLE);
    public static final Uri sForumHeadUri = Uri.withAppendedPath(sBaseUri, BbsDBHelper.FORUM_HEAD_TABLE);
    /** Every message row: private conversations, public messages and notifications. */
    public static final Uri sBaseMsgUri = Uri.withAppendedPath(sBaseUri, PATH_BASE_MSG);
    /** Private conversations and public messages. */
    public static final Uri sCommonMsgUri = Uri.withAppendedPath(sBaseUri, PATH_COMMON_MSG);

    /**
     * A table's position here is its UriMatcher code, and adding a name here is enough to make its
     * path queryable and writable. The list must stay shorter than 100 entries, or an index would
     * collide with BASE_MSG.
     */
    private static final String[] sTables = new String[] {
            BbsDBHelper.POST_TABLE,
            BbsDBHelper.PRIVATE_CONVERSATION_TABLE,
            BbsDBHelper.PUBLIC_MESSAGE_TABLE,
            BbsDBHelper.NOTIFICATION_TABLE,
            BbsDBHelper.MY_FORUM_TABLE,
            BbsDBHelper.MY_LIKE_TABLE,
            BbsDBHelper.MY_FAVORITE_TABLE,
            BbsDBHelper.MY_POST_TABLE,
            BbsDBHelper.CHECK_TODAY_RANK_TABLE,
            BbsDBHelper.CHECK_TOTAL_RANK_TABLE,
            BbsDBHelper.INDEX_SLIDE_TABLE,
            BbsDBHelper.TAB_LIST_TABLE,
            BbsDBHelper.INDEX_RECOMMEND_TABLE,
            BbsDBHelper.FORUM_RECOMMEND_TABLE,
            BbsDBHelper.FORUM_HEAD_TABLE,
            BbsDBHelper.FORUM_STICKY_TABLE,
    };

    /**
     * Both codes lie above every sTables index (0 to 15), which is how getTable tells the views
     * apart by range.
     */
    private static final int BASE_MSG = 100;
    private static final int COMMON_MSG = 101;

    /**
     * UNION ALL needs the same columns in every branch, so each message table must have _id, id
     * and new. Queries on the views can only project, filter and sort on these three.
     */
    private static final String MSG_COLUMNS = "_id, id, new";

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Example: sTables[11] is TAB_LIST_TABLE, so that path matches code 11, which getTable
        // maps back to sTables[11].
        for (int i = 0; i < sTables.length; i++) {
            sUriMatcher.addURI(AUTHORITY, sTables[i], i);
        }
        sUriMatcher.addURI(AUTHORITY, PATH_BASE_MSG, BASE_MSG);
        sUriMatcher.addURI(AUTHORITY, PATH_COMMON_MSG, COMMON_MSG);
    }

    private BbsDBHelper mDBHelper;

    @Override
    public boolean onCreate() {
        mDBHelper = new BbsDBHelper(getContext());
        return true;
    }

    /**
     * Returns the table of a writable URI; the message views and unknown URIs are refused.
     */
    private static String getTable(Uri uri) {
        // UriMatcher.NO_MATCH is -1, so an unknown path fails the first test. Codes 100 and 101
        // fail the second test, which keeps inserts, updates and deletes off the views.
        int match = sUriMatcher.match(uri);
        if (match < 0 || match >= sTables.length) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        return sTables[match];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // A table URI watches itself.
        Uri notifyUri = uri;
        switch (sUriMatcher.match(uri)) {
            case BASE_MSG:
                builder.setTables("(SELECT " + MSG_COLUMNS + " FROM " + BbsDBHelper.PRIVATE_CONVERSATION_TABLE
                        + " UNION ALL SELECT " + MSG_COLUMNS + " FROM " + BbsDBHelper.PUBLIC_MESSAGE_TABLE
                        + " UNION ALL SELECT " + MSG_COLUMNS + " FROM " + BbsDBHelper.NOTIFICATION_TABLE + ")");
                // The union reads several tables, so its cursor watches the base URI and hears
                // writes to any table below it.
                notifyUri = sBaseUri;
                break;
            case COMMON_MSG:
                builder.setTables("(SELECT " + MSG_COLUMNS + " FROM " + BbsDBHelper.PRIVATE_CONVERSATION_TABLE
                        + " UNION ALL SELECT " + MSG_COLUMNS + " FROM " + BbsDBHelper.PUBLIC_MESSAGE_TABLE + ")");
                notifyUri = sBaseUri;
                break;
            default:
                // getTable throws IllegalArgumentException for an unknown URI before the database
                // is opened.
                builder.setTables(getTable(uri));
        }
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // No grouping is applied; selection and sort order act on the table or on the union as a
        // whole.
        Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), notifyUri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // CONFLICT_REPLACE deletes any row that clashes on a unique or primary key and inserts the
        // new one, so a record arriving again with the same key replaces the old one instead of
        // failing.
        long id = db.insertWithOnConflict(getTable(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // insertWithOnConflict returns -1 on failure; no change notification is sent in that case.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // Example: a new row with id 42 returns the table's URI with "42" appended.
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    /**
     * Inserts all rows in one transaction; a row equal to an existing one on a unique column
     * replaces it.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = getTable(uri);
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Counts only the rows that got a row id; a failed row is skipped while the others still
        // commit.
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (db.insertWithOnConflict(table, null, value, SQLiteDatabase.CONFLICT_REPLACE) >= 0) {
                    count++;
                }
            }
            // Without this call endTransaction rolls back the whole batch, as it does when an
            // exception leaves the loop.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // One notification for the whole batch, sent after the commit, even when count is 0 or the
        // array is empty.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // A null selection deletes every row of the table.
        int count = db.delete(getTable(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // The notification below is sent whatever the count, 0 included.
        int count = db.update(getTable(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
