/*
 * Holds one recommended answer's text, like count and image URLs, plus helpers that are used to
 * pick a row layout and a first image.
 */
package com.miui.miuibbs.business.qanda.qandalist;

import com.miui.miuibbs.util.StringUtils;

import java.util.ArrayList;

public class RecommendAnswer {

    //type：img为广告位，为空时只显示标题
    public String type;

    //被推荐的点赞数
    public String likes;

    // brief简介
    public String message;

    //一张图:imgUrls.size == 1
    public ArrayList<String> imgUrls;

    public boolean isAdType() {
        return "img".equals(type);
    }

    public String getFirstImageUrl() {
        // Returns "" instead of null when the list is missing or empty.
        return imgUrls != null && imgUrls.size() > 0 ? imgUrls.get(0) : "";
    }

    public boolean isOnlyTitle() {
        return StringUtils.isEmpty(type);
    }
}
