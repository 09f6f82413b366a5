/*
 * Holds one recommended forum item read from JSON and can write it back out. The "type" string
 * decides whether the item carries a view count or a link URL.
 */
package com.miui.miuibbs.provider;

import org.json.JSONException;
import org.json.JSONObject;

public class Recommend {

    public final String tid;
    public final String subject;
    public final String author;
    public final long dateline;
    public final long views;
    public final String image;
    public final String summary;
    public final Type type;
    public final String url;

    public enum Type {
        TOPIC,
        LINK;

        /**
         * These are the wire names, "thread" and "link". format matches against them, so changing
         * one changes what is parsed.
         */
        public String toString() {
            switch (this) {
                case TOPIC:
                    return "thread";
                case LINK:
                    return "link";
            }
            return super.toString();
        }

        /**
         * Compares the input with each constant's toString. Any other value, including null, gives
         * null.
         */
        public static Type format(String type) {
            if (TOPIC.toString().equals(type)) {
                return TOPIC;
            } else if (LINK.toString().equals(type)) {
                return LINK;
            }
            return null;
        }
    }

    public Recommend(JSONObject json) throws JSONException {
        tid = json.getString("tid");
        subject = json.getString("subject");
        author = json.getString("author");
        // Dateline arrives as a decimal string of seconds and is scaled to milliseconds, e.g.
        // "120" becomes 120000.
        dateline = Long.valueOf(json.getString("dateline")) * 1000;
        image = json.getString("image");
        summary = json.getString("summary");
        type = Type.format(json.getString("type"));
        // An unknown type leaves the field null but is parsed as a topic, so it still needs a
        // "views" key.
        switch (type != null ? type : Type.TOPIC) {
            case LINK:
                // -1 marks a link, which has no view count.
                views = -1;
                url = json.getString("url");
                break;
            case TOPIC:
            default:
                views = Long.valueOf(json.getString("views"));
                url = null;
                break;
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("tid", tid);
        json.put("subject", subject);
        json.put("author", author);
        // Divides milliseconds back to whole seconds as a string, the form the constructor reads.
        json.put("dateline", String.valueOf(dateline / 1000));
        json.put("views", views);
        json.put("image", image);
        json.put("summary", summary);
        json.put("type", type.toString());
        json.put("url", url);
        return json;
    }


}
