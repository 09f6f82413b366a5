/*
 * Defines the SQLite schema of the forum cache database and carries older databases forward to it.
 * SQLiteOpenHelper calls onCreate for a new file, which runs initDb to build each table at its
 * latest shape. It calls onUpgrade when the stored version is below sDataBaseVersion, which
 * applies the numbered steps in turn. Table names and schema text sit in public string constants,
 * while initDb also spells several CREATE statements out inline. If rebuilding two tables for
 * version 5 fails, upgradeTableToV5 drops every table, reruns initDb and sets mSchemaRebuilt so
 * onUpgrade stops early.
 */
package com.miui.miuibbs.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import android.database.SQLException;

/**
 * One instance opens forum.db. Every schema change needs three matching edits: raise
 * sDataBaseVersion, add an "oldVersion < N" block at the end of onUpgrade, and change initDb so
 * that new installs get the same shape.
 */
public class BbsDBHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this number with the version stored in the file. A stored 9, for
     * example, leads to onUpgrade(db, 9, 12), which runs the blocks for versions below 10, 11 and
     * 12.
     */
    public static final int sDataBaseVersion = 12;
    
    public static final String sDataBaseName = "forum.db";	

    public static final String POST_TABLE = "posts";

    /**
     * The pid column is declared UNIQUE ON CONFLICT REPLACE. Inserting a post whose pid is already
     * stored first deletes the old row and then writes the new one, so a post that is fetched
     * again overwrites its cached copy instead of adding a second row.
     */
    public static final String CREATE_POST_TABLE = "CREATE TABLE " + POST_TABLE
            + " (" + "_id" + " INTEGER PRIMARY KEY,"
            + "pid"
            + " TEXT UNIQUE ON CONFLICT REPLACE,"
            + "tid" + " TEXT," + "author" + " TEXT,"
            + "authorid" + " TEXT," + "subject" + " TEXT,"
            + "dateline" + " INTEGER," + "message" + " TEXT,"
            + "position" + " INTEGER," + "sticky" + " INTEGER," + "groupid" + " TEXT,"
            + "grouptitle" + " TEXT," + "fromClient" + " TEXT" + ");";

    /**
     * IF EXISTS lets cleanAllTable run on a database where some tables were never created, without
     * an error.
     */
    public static final String DROP_POST_TABLE = "DROP TABLE IF EXISTS "
            + POST_TABLE + ";";

    public static final String PRIVATE_CONVERSATION_TABLE = "private_conversion";

    /**
     * local_unread defaults to 1, so a conversation inserted without that column starts out as
     * unread locally. The id column replaces on conflict in the same way as pid in posts.
     */
    public static final String CREATE_PRIVATE_CONVERSATION_TABLE = "CREATE TABLE "
            + PRIVATE_CONVERSATION_TABLE
            + " ("
            + "_id"
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "id"
            + " TEXT UNIQUE ON CONFLICT REPLACE,"
            + "touid"
            + " TEXT,"
            + "tousername"
            + " TEXT,"
            + "lastauthorid"
            + " TEXT,"
            + "lastauthor"
            + " TEXT,"
            + "message"
            + " TEXT,"
            + "new"
            + " TEXT,"
            + "dateline"
            + " TEXT,"
            + "pmnum"
            + " TEXT,"
            + "local_unread"
            + " INTEGER DEFAULT 1" + ");";

    public static final String DROP_PRIVATE_CONVERSATION_TABLE = "DROP TABLE IF EXISTS "
            + PRIVATE_CONVERSATION_TABLE + ";";

    /**
     * This is the table name only. The current shape, with author and author_id, is
     * CREATE_PUBLIC_MESSAGE_TABLE, while older databases pass through
     * CREATE_PUBLIC_MESSAGE_TABLE_V5 first.
     */
    public static final String PUBLIC_MESSAGE_TABLE = "public_message";

    public static final String CREATE_PUBLIC_MESSAGE_TABLE = "CREATE TABLE "
            + PUBLIC_MESSAGE_TABLE
            + " ("
            + "_id"
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "id"
            + " TEXT UNIQUE ON CONFLICT REPLACE,"
            + "message"
            + " TEXT,"
            + "new"
            + " TEXT," + "dateline" + " TEXT,"
            + "author" + " TEXT,"
            + "author_id" + " TEXT,"
            + "local_unread"
            + " INTEGER DEFAULT 1" + ");";

    /**
     * Only onUpgrade uses this, for databases below version 7. New databases get sticky straight
     * from the posts CREATE statement.
     */
    private static final String ADD_STICKY_TO_POST_TABLE = "ALTER TABLE "
            + POST_TABLE + " ADD COLUMN sticky INTEGER;";
    
    /**
     * This and the next two ALTERs add the group and client columns to a posts table created
     * before version 4.
     */
    public static final String ADD_GROUP_ID_POST_TO_TABLE = "ALTER TABLE " + POST_TABLE
            + " ADD COLUMN groupid TEXT";
    
    public static final String ADD_GROUP_TITLE_TO_POST_TABLE = "ALTER TABLE " + POST_TABLE
            + " ADD COLUMN grouptitle TEXT";
    
    public static final String ADD_FROM_CLIENT_TO_POST_TABLE = "ALTER TABLE " + POST_TABLE
            + " ADD COLUMN fromClient TEXT";
    
    public static final String ADD_AUTHOR_TO_PUBLIC_MESSAGE_TABLE = "ALTER TABLE " + PUBLIC_MESSAGE_TABLE
            + " ADD COLUMN author TEXT;";
    
    public static final String ADD_AUTHOR_ID_TO_PUBLIC_MESSAGE_TABLE = "ALTER TABLE " + PUBLIC_MESSAGE_TABLE
            + " ADD COLUMN author_id TEXT;";
    
    /**
     * The public_message shape without author columns. onUpgrade creates it for databases below
     * version 3 so that the ALTERs in the "< 6" block can then add author and author_id.
     */
    public static final String CREATE_PUBLIC_MESSAGE_TABLE_V5 = "CREATE TABLE "
            + PUBLIC_MESSAGE_TABLE
            + " ("
            + "_id"
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "id"
            + " TEXT UNIQUE ON CONFLICT REPLACE,"
            + "message"
            + " TEXT,"
            + "new"
            + " TEXT,"
            + "dateline"
            + " TEXT," + "local_unread"
            + " INTEGER DEFAULT 1" + ");";

    // Set when upgradeTableToV5 falls back to building the full latest schema.
    private boolean mSchemaRebuilt;

    /**
     * A null CursorFactory gives default cursors. The helper only creates or upgrades the file
     * when a database is first requested from it.
     */
    public BbsDBHelper(Context context) {
        super(context, sDataBaseName, null, sDataBaseVersion);
    }

    /**
     * Runs only for a database file that does not exist yet, so no upgrade step is needed here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        initDb(db);
    }

    /**
     * Builds the full latest schema. Besides onCreate, upgradeTableToV5 calls it after
     * cleanAllTable has dropped every table, so a plain CREATE TABLE cannot fail on a table that
     * already exists.
     */
    private void initDb(SQLiteDatabase db) {
        // These inline statements are the same text that the matching CREATE_*_TABLE constants
        // produce. A column change has to be made in both places, or new installs and upgraded
        // installs will end up with different schemas.
        db.execSQL("CREATE TABLE posts (_id INTEGER PRIMARY KEY,pid TEXT UNIQUE ON CONFLICT REPLACE,tid TEXT,author TEXT,authorid TEXT,subject TEXT,dateline INTEGER,message TEXT,position INTEGER,sticky INTEGER,groupid TEXT,grouptitle TEXT,fromClient TEXT);");
        db.execSQL("CREATE TABLE private_conversion (_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT UNIQUE ON CONFLICT REPLACE,touid TEXT,tousername TEXT,lastauthorid TEXT,lastauthor TEXT,message TEXT,new TEXT,dateline TEXT,pmnum TEXT,local_unread INTEGER DEFAULT 1);");
        db.execSQL("CREATE TABLE public_message (_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT UNIQUE ON CONFLICT REPLACE,message TEXT,new TEXT,dateline TEXT,author TEXT,author_id TEXT,local_unread INTEGER DEFAULT 1);");
        db.execSQL("CREATE TABLE notification (_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT UNIQUE ON CONFLICT REPLACE,type TEXT,new TEXT,authorid TEXT,author TEXT,note TEXT,dateline TEXT);");
        db.execSQL("CREATE TABLE my_forum (_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT UNIQUE ON CONFLICT REPLACE,uid TEXT,title TEXT,views TEXT,replies TEXT,lastpost TEXT,dateline TEXT,url TEXT,attachment TEXT,displayOrder TEXT,forum TEXT);");
        db.execSQL("CREATE TABLE my_like (_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT UNIQUE ON CONFLICT REPLACE,uid TEXT,title TEXT,views TEXT,replies TEXT,lastpost TEXT,dateline TEXT,url TEXT,attachment TEXT,displayOrder TEXT,forum TEXT);");
        db.execSQL("CREATE TABLE my_favorite (_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT UNIQUE ON CONFLICT REPLACE,uid TEXT,title TEXT,views TEXT,replies TEXT,lastpost TEXT,dateline TEXT,url TEXT,attachment TEXT,displayOrder TEXT,forum TEXT);");
        db.execSQL(CREATE_MY_POST_TABLE);
        db.execSQL("CREATE TABLE check_today_rank (_id INTEGER PRIMARY KEY AUTOINCREMENT,uid TEXT UNIQUE ON CONFLICT REPLACE,name TEXT,avatar TEXT,groupTitle TEXT,lxtimes TEXT,lasttiime TEXT,rich TEXT,totaltimes TEXT,offset INTEGER,isdouble TEXT);");
        db.execSQL("CREATE TABLE check_total_rank (_id INTEGER PRIMARY KEY AUTOINCREMENT,uid TEXT UNIQUE ON CONFLICT REPLACE,name TEXT,avatar TEXT,groupTitle TEXT,lxtimes TEXT,lasttiime TEXT,rich TEXT,totaltimes TEXT,offset INTEGER,isdouble TEXT);");
        db.execSQL(CREATE_INDEX_SLIDE_TABLE);
        db.execSQL(CREATE_TAB_LIST_TABLE);
        db.execSQL(CREATE_INDEX_RECOMMEND_TABLE);
        db.execSQL(CREATE_FORUM_RECOMMEND_TABLE);
        // The unique index must come after forum_recommend is created, because it indexes that
        // table's id column.
        db.execSQL(CREATE_UNIQUE_INDEX);
        db.execSQL(CREATE_FORUM_HEAD_TABLE);
        db.execSQL(CREATE_FORUM_STICKY_TABLE);
    }

    /**
     * The blocks add up and run in ascending order, so a database at version 3 goes through every
     * block from < 4 to < 12. Later blocks rely on earlier ones: the ALTERs at < 6 expect
     * public_message in its V5 shape.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases at version 1 get the notification table, which first appeared in version 2.
        if (oldVersion < 2) {
            db.execSQL(CREATE_NOTIFICATION_TABLE);
        }

        // Only an exact version 2 drops these tables. The "< 3" block right after recreates them,
        // so their cached rows are thrown away rather than converted.
        if (oldVersion == 2) {
            db.execSQL(DROP_PRIVATE_CONVERSATION_TABLE);
            db.execSQL(DROP_PUBLIC_MESSAGE_TABLE);
        }

        // For version 2 this rebuilds the tables dropped above. Public_message is made in its V5
        // shape so that the later blocks apply cleanly.
        if (oldVersion < 3) {
            db.execSQL(CREATE_PRIVATE_CONVERSATION_TABLE);
            db.execSQL(CREATE_PUBLIC_MESSAGE_TABLE_V5);
        }

        if (oldVersion < 4) {
            db.execSQL(ADD_GROUP_ID_POST_TO_TABLE);
            db.execSQL(ADD_GROUP_TITLE_TO_POST_TABLE);
            db.execSQL(ADD_FROM_CLIENT_TO_POST_TABLE);
        }
        
        // If the rebuild fails, initDb has already produced the version 12 schema. Running the
        // later ALTER and CREATE steps on it would then fail on columns and tables that already
        // exist, which is why onUpgrade returns at this point.
        if (oldVersion < 5) {
            upgradeTableToV5(db);
            if (mSchemaRebuilt) {
                return;
            }
        }
        
        // These add author and author_id to a public_message table that is in its V5 shape. A
        // rebuilt schema never reaches this block, because of the return above.
        if (oldVersion < 6) {
            db.execSQL(ADD_AUTHOR_TO_PUBLIC_MESSAGE_TABLE);
            db.execSQL(ADD_AUTHOR_ID_TO_PUBLIC_MESSAGE_TABLE);
        }
        
        // Posts created before version 7 lack the sticky column that CREATE_POST_TABLE now
        // declares.
        if (oldVersion < 7) {
            db.execSQL(ADD_STICKY_TO_POST_TABLE);
        }
        
        // The user lists and check-in rank tables did not exist before version 8. They are created
        // empty and filled later by whatever writes to them.
        if (oldVersion < 8) {
            db.execSQL(CREATE_MY_FORUM_TABLE);
            db.execSQL(CREATE_MY_LIKE_TABLE);
            db.execSQL(CREATE_MY_FAVORITE_TABLE);
            db.execSQL(CREATE_MY_POST_TABLE);
            db.execSQL(CREATE_CHECK_TODAY_RANK_TABLE);
            db.execSQL(CREATE_CHECK_TOTAL_RANK_TABLE);
        }
        
        // These are the home page slide, tab list and recommendation tables introduced in version
        // 9.
        if (oldVersion < 9) {
            db.execSQL(CREATE_INDEX_SLIDE_TABLE);
            db.execSQL(CREATE_TAB_LIST_TABLE);
            db.execSQL(CREATE_INDEX_RECOMMEND_TABLE);
        }
        
        if (oldVersion < 10) {
            db.execSQL(CREATE_FORUM_RECOMMEND_TABLE);
        }
        
        if (oldVersion < 11) {
            db.execSQL(CREATE_FORUM_HEAD_TABLE);
            db.execSQL(CREATE_FORUM_STICKY_TABLE);
        }

        // Duplicate ids would make CREATE UNIQUE INDEX fail. For example, rows with _id 3 and 7
        // both having id "a" keep only _id 7, since MAX(_id) picks the row inserted last.
        if (oldVersion < 12) {
            // Keep only the newest row per id so the unique index can be built.
            db.execSQL("DELETE FROM " + FORUM_RECOMMEND_TABLE + " WHERE " + BaseColumns._ID
                    + " NOT IN (SELECT MAX(" + BaseColumns._ID + ") FROM " + FORUM_RECOMMEND_TABLE
                    + " GROUP BY " + ForumRecommendInfo.ID + ");");
            // IF NOT EXISTS in the statement lets it run harmlessly if the index is already
            // present.
            db.execSQL(CREATE_UNIQUE_INDEX);
        }

    }
    
    /**
     * Rebuilds the private conversation and public message tables; if that fails,
     * all tables are dropped and created again.
     */
    private void upgradeTableToV5(SQLiteDatabase db) {
        // Both tables go through changeColumn, which copies rows across by position. Any
        // SQLException from the rename, create, copy or drop falls through to the full rebuild
        // below.
        try {
            changeColumn(db, PRIVATE_CONVERSATION_TABLE, CREATE_PRIVATE_CONVERSATION_TABLE);

            // This statement produces the same text as CREATE_PUBLIC_MESSAGE_TABLE_V5: the public
            // message shape without author columns, which the "< 6" block extends later.
            String createNewPublicMessageTable = "CREATE TABLE " + PUBLIC_MESSAGE_TABLE
                    + " (" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "id" + " TEXT UNIQUE ON CONFLICT REPLACE,"
                    + "message" + " TEXT,"
                    + "new" + " TEXT," + "dateline" + " TEXT,"
                    + "local_unread" + " INTEGER DEFAULT 1" + ");";

            changeColumn(db, PUBLIC_MESSAGE_TABLE, createNewPublicMessageTable);
        } catch (SQLException e) {
            e.printStackTrace();
            // Every table is dropped before initDb recreates it, so all cached data is lost along
            // this path.
            cleanAllTable(db);
            initDb(db);
            // onUpgrade reads this flag right after the call to decide whether to skip the
            // remaining steps.
            mSchemaRebuilt = true;
        }
    }
    
    /**
     * Uses IF EXISTS drops for each table that initDb creates. Dropping forum_recommend also
     * removes its unique index.
     */
    private void cleanAllTable(SQLiteDatabase db) {
        db.execSQL(DROP_POST_TABLE);
        db.execSQL(DROP_PUBLIC_MESSAGE_TABLE);
        db.execSQL(DROP_PRIVATE_CONVERSATION_TABLE);
        db.execSQL(DROP_NOTIFICATION_TABLE);
        db.execSQL(DROP_MY_FORUM_TABLE);
        db.execSQL(DROP_MY_LIKE_TABLE);
        db.execSQL(DROP_MY_FAVORITE_TABLE);
        db.execSQL(DROP_MY_POST_TABLE);
        db.execSQL(DROP_CHECK_TODAY_RANK_TABLE);
        db.execSQL(DROP_CHECK_TOTAL_RANK_TABLE);
        db.execSQL(DROP_INDEX_SLIDE_TABLE);
        db.execSQL(DROP_TAB_LIST_TABLE);
        db.execSQL(DROP_INDEX_RECOMMEND_TABLE);
        db.execSQL(DROP_FORUM_RECOMMEND_TABLE);
        db.execSQL(DROP_FORUM_HEAD_TABLE);
        db.execSQL(DROP_FORUM_STICKY_TABLE);
    }

    // Recreates a table with a new schema, copying its rows over through a temporary table.
    private void changeColumn(SQLiteDatabase db, String tableName, String createTableCmd) throws SQLException {
        // Old rows are kept under the table name plus this suffix until they have been copied. For
        // example, private_conversion becomes private_conversion_old.
        final String TEMP_PREFIX = "_old";
        
        // The rename has to happen first so that createTableCmd can reuse the original name. If a
        // table with the suffixed name already exists, this throws and the caller's fallback takes
        // over.
        db.execSQL("ALTER TABLE " + tableName + " RENAME TO "
                + tableName + TEMP_PREFIX + ";");
        db.execSQL(createTableCmd);
        // INSERT ... SELECT * matches columns by position, not by name. The new table therefore
        // needs the same number of columns, in the same order, as the old one, or SQLite raises an
        // error.
        db.execSQL("INSERT INTO " + tableName + " SELECT * FROM "
                + tableName + TEMP_PREFIX + ";");
        // Runs only after the copy succeeds, so a failure above leaves the suffixed table in
        // place.
        db.execSQL("DROP TABLE " + tableName + TEMP_PREFIX);
    }

    public static final String NOTIFICATION_TABLE = "notification";

    /**
     * Each notification is keyed by its server id, which replaces on conflict. onUpgrade adds this
     * table only for databases below version 2.
     */
    public static final String CREATE_NOTIFICATION_TABLE = "CREATE TABLE " + NOTIFICATION_TABLE
            + " ("
            + "_id"
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "id"
            + " TEXT UNIQUE ON CONFLICT REPLACE,"
            + "type"
            + " TEXT,"
            + "new"
            + " TEXT,"
            + "authorid"
            + " TEXT,"
            + "author"
            + " TEXT,"
            + "note"
            + " TEXT,"
            + "dateline"
            + " TEXT"
            + ");";

    public static final String DROP_NOTIFICATION_TABLE = "DROP TABLE IF EXISTS "
            + NOTIFICATION_TABLE + ";";
    
    /**
     * Names of the user list and check-in rank tables that the "< 8" block of onUpgrade creates.
     */
    public static final String MY_FORUM_TABLE = "my_forum";
    public static final String MY_LIKE_TABLE = "my_like";
    public static final String MY_FAVORITE_TABLE = "my_favorite";
    public static final String MY_POST_TABLE = "my_post";
    public static final String CHECK_TODAY_RANK_TABLE = "check_today_rank";
    public static final String CHECK_TOTAL_RANK_TABLE = "check_total_rank";
    
    /**
     * The my_forum, my_like and my_favorite tables share one column set. Each is keyed by id with
     * replace on conflict, so saving an item that is already stored overwrites it.
     */
    public static final String CREATE_MY_FORUM_TABLE = "CREATE TABLE " + MY_FORUM_TABLE + " ("
            + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "id"
            + " TEXT UNIQUE ON CONFLICT REPLACE,"
            + "uid"
            + " TEXT,"
            + "title"
            + " TEXT,"
            + "views"
            + " TEXT,"
            + "replies"
            + " TEXT,"
            + "lastpost"
            + " TEXT,"
            + "dateline"
            + " TEXT,"
            + "url"
            + " TEXT,"
            + "attachment"
            + " TEXT,"
            + "displayOrder"
            + " TEXT,"
            + "forum"
            + " TEXT"
            + ");";
    public static final String CREATE_MY_LIKE_TABLE = "CREATE TABLE " + MY_LIKE_TABLE + " ("
            + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "id"
            + " TEXT UNIQUE ON CONFLICT REPLACE,"
            + "uid"
            + " TEXT,"
            + "title"
            + " TEXT,"
            + "views"
            + " TEXT,"
            + "replies"
            + " TEXT,"
            + "lastpost"
            + " TEXT,"
            + "dateline"
            + " TEXT,"
            + "url"
            + " TEXT,"
            + "attachment"
            + " TEXT,"
            + "displayOrder"
            + " TEXT,"
            + "forum"
            + " TEXT"
            + ");";
    
    public static final String CREATE_MY_FAVORITE_TABLE = "CREATE TABLE " + MY_FAVORITE_TABLE + " ("
            + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "id"
            + " TEXT UNIQUE ON CONFLICT REPLACE,"
            + "uid"
            + " TEXT,"
            + "title"
            + " TEXT,"
            + "views"
            + " TEXT,"
            + "replies"
            + " TEXT,"
            + "lastpost"
            + " TEXT,"
            + "dateline"
            + " TEXT,"
            + "url"
            + " TEXT,"
            + "attachment"
            + " TEXT,"
            + "displayOrder"
            + " TEXT,"
            + "forum"
            + " TEXT"
            + ");";
    
    /**
     * Unlike the other list tables, my_post has no unique column, so repeated inserts add new
     * rows. Its column names come from PostInfo.
     */
    public static final String CREATE_MY_POST_TABLE = "CREATE TABLE " + MY_POST_TABLE + " ("
            + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + PostInfo.UID
            + " TEXT,"
            + PostInfo.DATELINE
            + " TEXT,"
            + PostInfo.MESSAGE
            + " TEXT,"
            + PostInfo.THREAD
            + " TEXT"
            + ");";
    
    /**
     * In both rank tables uid is the key that replaces on conflict, so each user has at most one
     * row. The column names, including lasttiime, must match what readers query.
     */
    public static final String CREATE_CHECK_TODAY_RANK_TABLE = "CREATE TABLE " + CHECK_TODAY_RANK_TABLE + " ("
            + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "uid"
            + " TEXT UNIQUE ON CONFLICT REPLACE,"
            + "name"
            + " TEXT,"
            + "avatar"
            + " TEXT,"
            + "groupTitle"
            + " TEXT,"
            + "lxtimes"
            + " TEXT,"
            + "lasttiime"
            + " TEXT,"
            + "rich"
            + " TEXT,"
            + "totaltimes"
            + " TEXT,"
            + "offset"
            + " INTEGER,"
            + "isdouble"
            + " TEXT"
            + ");";
    
    public static final String CREATE_CHECK_TOTAL_RANK_TABLE = "CREATE TABLE " + CHECK_TOTAL_RANK_TABLE + " ("
            + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "uid"
            + " TEXT UNIQUE ON CONFLICT REPLACE,"
            + "name"
            + " TEXT,"
            + "avatar"
            + " TEXT,"
            + "groupTitle"
            + " TEXT,"
            + "lxtimes"
            + " TEXT,"
            + "lasttiime"
            + " TEXT,"
            + "rich"
            + " TEXT,"
            + "totaltimes"
            + " TEXT,"
            + "offset"
            + " INTEGER,"
            + "isdouble"
            + " TEXT"
            + ");";
    
    public static final String DROP_MY_FORUM_TABLE = "DROP TABLE IF EXISTS "
        + MY_FORUM_TABLE + ";";
    public static final String DROP_MY_LIKE_TABLE = "DROP TABLE IF EXISTS "
        + MY_LIKE_TABLE + ";";
    public static final String DROP_MY_FAVORITE_TABLE = "DROP TABLE IF EXISTS "
        + MY_FAVORITE_TABLE + ";";
    public static final String DROP_MY_POST_TABLE = "DROP TABLE IF EXISTS "
        + MY_POST_TABLE + ";";
    public static final String DROP_CHECK_TODAY_RANK_TABLE = "DROP TABLE IF EXISTS "
        + CHECK_TODAY_RANK_TABLE + ";";
    public static final String DROP_CHECK_TOTAL_RANK_TABLE = "DROP TABLE IF EXISTS "
        + CHECK_TOTAL_RANK_TABLE + ";";
    
    
    /**
     * Used when exactly version 2 is upgraded and by cleanAllTable.
     */
    public static final String DROP_PUBLIC_MESSAGE_TABLE = "DROP TABLE IF EXISTS "
        + PUBLIC_MESSAGE_TABLE + ";";
    
    /** 图片列表 */
    public static final String INDEX_SLIDE_TABLE = "index_slide";
    /** 版块列表 */
    public static final String TAB_LIST_TABLE = "tab_list";
    /** 首页推荐 */
    public static final String INDEX_RECOMMEND_TABLE = "index_recommend";
    
    /**
     * Column names come from the info classes' constants, so renaming a constant changes the
     * schema text of new tables. Existing tables are not altered to match.
     */
    public static final String CREATE_INDEX_SLIDE_TABLE = "CREATE TABLE " + INDEX_SLIDE_TABLE + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + IndexSlideInfo.IMAGE
            + " TEXT,"
            + IndexSlideInfo.URL
            + " TEXT"
            + ");";
    
    public static final String CREATE_TAB_LIST_TABLE = "CREATE TABLE " + TAB_LIST_TABLE + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + TabInfo.NAME
            + " TEXT,"
            + TabInfo.URL
            + " TEXT,"
            + TabInfo.ICON
            + " TEXT,"
            + TabInfo.FLAG
            + " TEXT,"
            + TabInfo.TYPE
            + " TEXT"
            + ");";
    
    /**
     * index_recommend has no unique column, so repeated inserts add rows instead of replacing
     * them.
     */
    public static final String CREATE_INDEX_RECOMMEND_TABLE = "CREATE TABLE " + INDEX_RECOMMEND_TABLE + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + IndexRecommendInfo.ID
            + " TEXT,"
            + IndexRecommendInfo.NAME
            + " TEXT,"
            + IndexRecommendInfo.THREAD
            + " TEXT,"
            + IndexRecommendInfo.AUTHORNAME
            + " TEXT,"
            + IndexRecommendInfo.URL
            + " TEXT,"
            + IndexRecommendInfo.SUMMARY
            + " TEXT,"
            + IndexRecommendInfo.IMAGE
            + " TEXT,"
            + IndexRecommendInfo.TYPE
            + " TEXT,"
            + IndexRecommendInfo.DISPLAYORDER
            + " TEXT,"
            + IndexRecommendInfo.REPLIES
            + " TEXT,"
            + IndexRecommendInfo.VIEWS
            + " TEXT,"
            + IndexRecommendInfo.AD_TYPE
            + " TEXT"
            + ");";
    
    public static final String DROP_INDEX_SLIDE_TABLE = "DROP TABLE IF EXISTS "
        + INDEX_SLIDE_TABLE + ";";
    
    public static final String DROP_TAB_LIST_TABLE = "DROP TABLE IF EXISTS "
        + TAB_LIST_TABLE + ";";
    
    public static final String DROP_INDEX_RECOMMEND_TABLE = "DROP TABLE IF EXISTS "
        + INDEX_RECOMMEND_TABLE + ";";
    
    
    public static final String FORUM_RECOMMEND_TABLE = "forum_recommend";
    
    /**
     * Before version 12 this table had no unique constraint on id. The "< 12" block removes
     * duplicates and adds CREATE_UNIQUE_INDEX on top of this plain schema.
     */
    public static final String CREATE_FORUM_RECOMMEND_TABLE = "CREATE TABLE " + FORUM_RECOMMEND_TABLE + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + ForumRecommendInfo.ID
            + " TEXT,"
            + ForumRecommendInfo.TITLE
            + " TEXT,"
            + ForumRecommendInfo.REPLY
            + " TEXT,"
            + ForumRecommendInfo.VIEWS
            + " TEXT,"
            + ForumRecommendInfo.REPLIES
            + " TEXT,"
            + ForumRecommendInfo.VOTERS
            + " TEXT,"
            + ForumRecommendInfo.LAST_POST
            + " TEXT,"
            + ForumRecommendInfo.URL
            + " TEXT,"
            + ForumRecommendInfo.DATELINE
            + " TEXT,"
            + ForumRecommendInfo.ATTACHMENT
            + " TEXT,"
            + ForumRecommendInfo.DISPLAY_ORDER
            + " TEXT,"
            + ForumRecommendInfo.FROM_CLIENT
            + " TEXT,"
            + ForumRecommendInfo.USER
            + " TEXT,"
            + ForumRecommendInfo.FORUM
            + " TEXT,"
            + ForumRecommendInfo.FIRST_POST
            + " TEXT,"
            + ForumRecommendInfo.STAMP
            + " TEXT,"
            + ForumRecommendInfo.AD_TYPE
            + " TEXT,"
            + ForumRecommendInfo.FID
            + " TEXT"
            + ");";
    
    public static final String DROP_FORUM_RECOMMEND_TABLE = "DROP TABLE IF EXISTS "
        + FORUM_RECOMMEND_TABLE + ";";
    
    /**
     * Once this index exists, inserting a second row with an id that is already stored fails with
     * a constraint error unless the insert states a conflict strategy.
     */
    public static final String CREATE_UNIQUE_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS unique_index_ID ON " + FORUM_RECOMMEND_TABLE + "(" + ForumRecommendInfo.ID + ")";
    
    public static final String FORUM_HEAD_TABLE = "forum_head";
    
    /**
     * onUpgrade creates this table for databases below version 11, together with forum_sticky.
     */
    public static final String CREATE_FORUM_HEAD_TABLE = "CREATE TABLE " + FORUM_HEAD_TABLE + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + ForumHeaderInfo.FID
            + " TEXT,"
            + ForumHeaderInfo.NAME
            + " TEXT,"
            + ForumHeaderInfo.ICON
            + " TEXT,"
            + ForumHeaderInfo.TODAY_POSTS
            + " TEXT,"
            + ForumHeaderInfo.BUG_FORUM
            + " TEXT,"
            + ForumHeaderInfo.SUB_FORUM
            + " TEXT"
            + ");";
    
    public static final String DROP_FORUM_HEAD_TABLE = "DROP TABLE IF EXISTS "
        + FORUM_HEAD_TABLE + ";";
    
    public static final String FORUM_STICKY_TABLE = "forum_sticky";
    
    /**
     * forum_sticky has no unique column, so each insert adds a new row.
     */
    public static final String CREATE_FORUM_STICKY_TABLE = "CREATE TABLE " + FORUM_STICKY_TABLE + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + ForumStickyInfo.ID
            + " TEXT,"
            + ForumStickyInfo.TITLE
            + " TEXT,"
            + ForumStickyInfo.URL
            + " TEXT,"
            + ForumStickyInfo.DATELINE
            + " TEXT,"
            + ForumStickyInfo.USER
            + " TEXT"
            + ");";
    
    public static final String DROP_FORUM_STICKY_TABLE = "DROP TABLE IF EXISTS "
        + FORUM_STICKY_TABLE + ";";
}
