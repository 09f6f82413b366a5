/*
 * Holds one viewed-topic record that Gson fills from the history list JSON by matching keys to
 * field names; the adapter reads its title, author, images and dateline, which it treats as
 * seconds.
 */
package com.miui.miuibbs.business.myspace.history;

import java.util.List;

public class HistoryTopicInfo {

    private String author; // 作者
    public String tid; // 帖子id
    public String viewTime; // 浏览时间
    private List<String> imgs; // 帖子图片
    private long dateline; // 发帖时间
    private String subject; //帖子标题

    public List<String> getImages() {
        return imgs;
    }

    /**
     * 获取标题
     */
    public String getTitle() {
        return subject;
    }

    public long getDateline() {
        return dateline;
    }

    /**
     * 获取用户名字
     */
    public String getUserName() {
        return this.author;
    }
}
