/*
 * Holds the content of one forum section: its header, the sticky list, the recommended list and an
 * array of subforums. Each field has a plain getter and setter.
 */
package com.miui.miuibbs.provider;

import java.util.Arrays;
import java.util.List;

public class SectionInfo {

    private ForumHeaderInfo forum;
    private List<ForumStickyInfo> sticky;
    private List<ForumRecommendInfo> list;
    private ForumHeaderInfo[] subforums;

    public ForumHeaderInfo getForum() {
        return forum;
    }

    public void setForum(ForumHeaderInfo forum) {
        this.forum = forum;
    }

    public List<ForumRecommendInfo> getList() {
        return list;
    }

    public void setList(List<ForumRecommendInfo> list) {
        this.list = list;
    }

    public List<ForumStickyInfo> getSticky() {
        return sticky;
    }

    public void setSticky(List<ForumStickyInfo> sticky) {
        this.sticky = sticky;
    }

    public ForumHeaderInfo[] getSubforums() {
        return subforums;
    }

    public void setSubforums(ForumHeaderInfo[] subforums) {
        this.subforums = subforums;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the subforum elements, or "null" when the array is unset, where
        // the array's own toString would print only its identity.
        return "SectionInfo{" +
                "forum=" + forum +
                ", sticky=" + sticky +
                ", list=" + list +
                ", subforums=" + Arrays.toString(subforums) +
                '}';
    }
}
