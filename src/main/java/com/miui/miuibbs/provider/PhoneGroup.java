/*
 * Builds a named group of forum ids from one JSON object. Each integer in the "fids" array is
 * stored as its decimal string, and a missing key or a non-integer entry throws JSONException.
 */
package com.miui.miuibbs.provider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneGroup {
    public final String name;
    public final List<String> fids = new ArrayList<String>();

    public PhoneGroup(JSONObject json) throws JSONException {
        name = json.getString("name");
        JSONArray array = json.getJSONArray("fids");
        for (int i = 0, len = array.length(); i < len; i++) {
            fids.add(String.valueOf(array.getInt(i)));
        }
    }
}
