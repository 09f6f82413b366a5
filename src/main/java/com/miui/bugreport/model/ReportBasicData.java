package com.miui.bugreport.model;

import android.content.Context;

import com.miui.bugreport.util.Utils;

import org.json.JSONObject;

/**
 * The device and system data sent with a report: model, versions, build, language, region.
 */
public class ReportBasicData {

    /**
     * Builds the basic data for the app appId. withAccount adds the account name as "uuid".
     */
    public static JSONObject writeToJson(Context context, int appId, boolean withAccount) {
        JSONObject json = new JSONObject();
        Utils.fillWholeSendParam(context, json, appId, withAccount);
        return json;
    }
}
