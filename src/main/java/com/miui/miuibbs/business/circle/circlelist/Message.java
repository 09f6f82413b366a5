/*
 * Holds one text segment of a post body and parses a JSON array of such segments. For each object,
 * the first key becomes type and the txt value becomes txt. toJson writes back only txt.
 */
package com.miui.miuibbs.business.circle.circlelist;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message {

    public static final String TXT = "txt";

    public String txt;
    public String type;

    public Message(String txt, String type) {
        this.txt = txt;
        this.type = type;
    }

    public Message(JSONObject json) throws JSONException {
        Iterator<String> iterator = json.keys();
        // type is the first key that keys() returns, so {"txt":"hi"} gives type "txt" and txt
        // "hi"; an empty object leaves next() nothing to return.
        type = iterator.next();
        txt = json.optString(TXT);
    }

    public String getTxt() {
        return txt;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(TXT, txt);
        return json;
    }

    public static List<Message> parseSegment(String string) throws JSONException {
        List<Message> messageSegments = new ArrayList<>();
        // Malformed text throws JSONException here; array elements that are not objects are
        // skipped by the null check below.
        JSONArray jsonArray = new JSONArray(string);
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null) {
                Message segment = new Message(jsonObject);
                messageSegments.add(segment);
            }
        }
        return messageSegments;
    }

    @Override
    public String toString() {
        return "Message{" +
                "txt='" + txt + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
