/*
 * Loads the phone menu of forum groups from "app/forum/phonemenu" through FileCacheLoader. It is
 * given a "phonegroups" file in the app cache directory, and the JSON array body is parsed into
 * PhoneGroup objects.
 */
package com.miui.miuibbs.provider.utility;

import android.content.Context;

import com.miui.miuibbs.provider.PhoneGroup;
import com.miui.miuibbs.util.UriUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PhoneGroupLoader extends FileCacheLoader {


    public PhoneGroupLoader(Context c) {
        super(c, getUri(), getCache(c));
    }

    private static String getUri() {
        return UriUtil.buildUri("app/forum/phonemenu").toString();
    }

    private static File getCache(Context c) {
        return new File(c.getCacheDir(), "phonegroups");
    }

    @Override
    protected Object parseContent(String content) {
        // Null content gives null; an empty array gives an empty list.
        if (content == null) {
            return null;
        }
        List<PhoneGroup> groups = new ArrayList<PhoneGroup>();
        try {
            JSONArray array = new JSONArray(content);
            for (int i = 0, len = array.length(); i < len; i++) {
                // A JSONException here, from the array or from a PhoneGroup, stops the loop, and
                // the groups parsed before it are returned.
                groups.add(new PhoneGroup(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return groups;
    }
}
