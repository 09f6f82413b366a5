/*
 * Base class for parsed results, whose public fields are filled by Gson. The static strings match
 * the names of the id, adType and recommendType fields.
 */
package com.miui.miuibbs.base;

import com.miui.miuibbs.base.asynctask.NoProguard;

public class BBSBaseResult implements NoProguard {

    public static String RECOMMEND_TYPE = "recommendType";
    public static String AD_TYPE = "adType";
    public static String ID = "id";

    public boolean isFromCache = false;
    public String id;
    public String adType;
    public String recommendType;
    public String rid;

    public boolean hideBottomLine = false;
}
