/*
 * Result holder for one circle page: the circle, its sticky posts, recommendations, thread types
 * and sort data.
 */
package com.miui.miuibbs.business.circle.circlelist;

import com.miui.miuibbs.base.BBSBaseResult;
import com.miui.miuibbs.provider.ForumStickyInfo;

import java.util.List;

public class SpecificCircleInfo extends BBSBaseResult {

    public Circle circle;
    public List<ForumStickyInfo> sticky;
    public List<CircleRecommendInfo> list;
    public List<ThreadType> threadtypes;
    public List<String> sortList;
    public int fineThread;
    public int sort;
}
