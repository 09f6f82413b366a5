/*
 * Data model for one post in a circle list, with title, link, author, circle, first post,
 * most-liked reply and metadata such as times and display order. The view, reply and like counts
 * are kept as strings. CircleListAdapter chooses a row layout from voters and the first post's
 * image count.
 */
package com.miui.miuibbs.business.circle.circlelist;

import com.miui.miuibbs.base.BBSBaseResult;
import com.miui.miuibbs.provider.FirstPost;
import com.miui.miuibbs.provider.Forum;
import com.miui.miuibbs.provider.Stamp;
import com.miui.miuibbs.provider.UserInfo;

public class CircleRecommendInfo extends BBSBaseResult {
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String URL = "url";

    // 话题标题
    public String title;
    // 社区跳转链接
    public String url;
    // 话题浏览量
    public String views;
    // 话题回复量
    public String replies;
    // 话题点赞量
    public String likes;
    // 所属圈子分类
    public Forum forum;
    public String reply;
    // 首楼
    public FirstPost firstPost;
    // 用户信息
    public UserInfo user;
    // 所属圈子
    public Circle circle;
    public Stamp stamp;
    // 最赞的回复
    public MostLikePost mostLikePost;

    public String fid;
    public long dateline;
    public String fromClient;
    public String displayOrder;
    public String voters;
    public String attachment;
    public float status;

    public long lastpost;
}
