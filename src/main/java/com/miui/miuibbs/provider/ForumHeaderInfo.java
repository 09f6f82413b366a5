/*
 * Holds a forum header: ID, name, icon, today's post count, sub-forum text and a bug-forum flag,
 * with a getter and a setter for each. toContentValues writes the header as ContentValues keyed by
 * the column constants. getDbUri gives the same provider URI for every instance, and toString
 * lists all six fields.
 */
package com.miui.miuibbs.provider;

import android.content.ContentValues;
import android.net.Uri;

public class ForumHeaderInfo {
    /**
     * Column keys used by toContentValues; each key's text equals the name of the field it stores.
     */
    public static String FID = "fid";
    public static String NAME = "name";
    public static String ICON = "icon";
    public static String TODAY_POSTS = "todayposts";
    public static String BUG_FORUM = "bugForum";
    public static String SUB_FORUM = "subForum";
    
    private String fid;
    private String name;
    private String icon;
    private String todayposts;
    private String subForum;
    /**
     * The only non-text field; toContentValues writes it with the Boolean overload of put.
     */
    private boolean bugForum;
    
    public String getFid() {
        return fid;
    }
    public void setFid(String fid) {
        this.fid = fid;
    }
    
    public boolean getBugForum() {
        return bugForum;
    }
    
    public void setBugForum(boolean bugForum) {
        this.bugForum = bugForum;
    }
    public String getIcon() {
        return icon;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public String getTodayposts() {
        return todayposts;
    }
    public void setTodayposts(String todayposts) {
        this.todayposts = todayposts;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getSubForum() {
        return subForum;
    }
    public void setSubForum(String subForum) {
        this.subForum = subForum;
    }
    
    /**
     * Writes all six fields, including nulls for fields never set. Values from a freshly created
     * object therefore hold null under every text key and false under bugForum.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(FID, fid);
        values.put(NAME, name);
        values.put(ICON, icon);
        values.put(TODAY_POSTS, todayposts);
        values.put(BUG_FORUM, bugForum);
        values.put(SUB_FORUM, subForum);
        
        return values; 
    }

    /**
     * Uses no instance state and always returns BbsProvider.sForumHeadUri.
     */
    public Uri getDbUri() {
        return BbsProvider.sForumHeadUri;
    }
    
    @Override
    public String toString() {
        return "ForumHeaderInfo{" +
                "bugForum=" + bugForum +
                ", fid='" + fid + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", todayposts='" + todayposts + '\'' +
                ", subForum='" + subForum + '\'' +
                '}';
    }
}
