/*
 * Data holder for a circle banner with two image addresses and a link url, built on the shared BBS
 * result type.
 */
package com.miui.miuibbs.business.circle.circlelist;

import com.miui.miuibbs.base.BBSBaseResult;

public class CircleBannerInfo extends BBSBaseResult {
    public final static String URL = "url";

    // 图片地址
    public String image;
    public String bigImage;

    public String url;
}
