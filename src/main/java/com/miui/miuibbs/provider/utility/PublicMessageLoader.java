/*
 * Fetches group messages from "app/user/grouppm" through SoapLoader and maps each element of the
 * JSON array body onto PublicMessage with Gson.
 */
package com.miui.miuibbs.provider.utility;

import android.content.Context;

import com.google.gson.Gson;

import com.miui.miuibbs.provider.PublicMessage;
import com.miui.miuibbs.util.UriUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PublicMessageLoader extends SoapLoader {

    public PublicMessageLoader(Context c) {
        super(c, getUri());
    }

    private static String getUri() {
        return UriUtil.buildUri("app/user/grouppm").toString();
    }

    @Override
    protected Object parseContent(String content) {
        // A null body gives null rather than an empty list.
        if (content == null) {
            return null;
        }
        List<PublicMessage> messages = new ArrayList<PublicMessage>();
        try {
            JSONArray array = new JSONArray(content);
            Gson gson = new Gson();
            for (int i = 0, len = array.length(); i < len; i++) {
                // Elements go through toString so Gson can parse them. A JSONException keeps only
                // the messages read before it.
                messages.add(gson.fromJson(array.getJSONObject(i).toString(), PublicMessage.class));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messages;
    }
}
