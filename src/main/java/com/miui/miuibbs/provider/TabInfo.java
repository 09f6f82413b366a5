/*
 * Holds one tab-grid row read from a database cursor and writes it back as ContentValues under the
 * same five column names. A row read, changed through the setters and written out therefore keeps
 * every column. getDbUri names the tab list table those values go to.
 */
package com.miui.miuibbs.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * An entry of a tab grid. type names the list it belongs to, e.g. "forum_tab".
 */
public class TabInfo {
    public static final String NAME = "name";
    public static final String URL = "url";
    public static final String ICON = "icon";
    public static final String FLAG = "flag";
    public static final String TYPE = "type";

    private String name;
    private String url;
    private String icon;
    private String flag;
    private String type;

    /**
     * The cursor must already be on a row and hold all five columns; each column is found by name,
     * so the query's column order does not matter.
     */
    public TabInfo(Cursor cursor) {
        name = cursor.getString(cursor.getColumnIndex(NAME));
        url = cursor.getString(cursor.getColumnIndex(URL));
        icon = cursor.getString(cursor.getColumnIndex(ICON));
        flag = cursor.getString(cursor.getColumnIndex(FLAG));
        type = cursor.getString(cursor.getColumnIndex(TYPE));
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * All five fields are put, nulls included, so writing these values also sets to null any
     * column whose field is null.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(NAME, name);
        values.put(URL, url);
        values.put(ICON, icon);
        values.put(FLAG, flag);
        values.put(TYPE, type);
        return values;
    }

    public Uri getDbUri() {
        return BbsProvider.sTabListUri;
    }
}
