/*
 * ForumStickyInfo holds a sticky topic's fields for reading its title and url. The column name
 * constants match the field names, but the class has no Cursor or ContentValues mapping of its
 * own.
 */
package com.miui.miuibbs.provider;

/**
 * A sticky topic shown above a forum's topic list.
 */
public class ForumStickyInfo {
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String URL = "url";
    public static final String DATELINE = "dateline";
    public static final String USER = "user";

    private String id;
    private String title;
    private String url;
    private String dateline;
    private UserInfo user;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
