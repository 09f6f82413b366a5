/*
 * One piece of a post body. Its JSON form is an object whose first key names the type and whose
 * value is the content; an "img" piece also carries width, height and small and original image
 * URLs. parseSegment turns a JSON array string into a list and packSegment turns the list back
 * into a string, which is how Post stores its message column.
 */
package com.miui.miuibbs.provider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Segment {
    public String content;
    public String type;
    public String imgSmall;
    public String imgOrg;
    public int height;
    public int width;

    public static final String FACE = "face";
    public static final String IMG = "img";
    public static final String IMG_ORG = "img_org";
    public static final String IMG_SMALL = "img_small";
    public static final String TXT = "txt";
    public static final String HEIGHT = "height";
    public static final String WIDTH = "width";
    public static final String HIDE_TXT = "hide_txt";
    public static final String QUOTE = "quote";
    public static final String VIDEO = "video";

    public Segment(JSONObject object) throws JSONException {
        super();
        @SuppressWarnings("unchecked")
        Iterator<String> it = object.keys();
        // The type is whichever key the iterator returns first, so it relies on that key coming
        // first; an empty object makes it.next() throw NoSuchElementException.
        type = it.next();
        content = object.optString(type);
        if (type.equals(IMG)) {
            // For images, width and height are required and throw JSONException when missing,
            // while the URLs fall back to "".
            height = object.getInt(HEIGHT);
            width = object.getInt(WIDTH);
            imgSmall = object.optString(IMG_SMALL);
            imgOrg = object.optString(IMG_ORG);
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        // The type key is put first so that parsing this object again reads it back as the type.
        object.put(type, content);

        if (type.equals(IMG)) {
            object.put(WIDTH, width);
            object.put(HEIGHT, height);
            object.put(IMG_SMALL, imgSmall);
            object.put(IMG_ORG, imgOrg);
        }
        return object;
    }

    public static List<Segment> parseSegment(String content)
            throws JSONException {
        List<Segment> segments = new ArrayList<>();
        // A string that is not a valid JSON array throws JSONException.
        JSONArray array = new JSONArray(content);

        for (int i = 0, len = array.length(); i < len; i++) {
            // Entries that are not objects are skipped, e.g. [{"txt":"hi"},5] yields one segment.
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                segments.add(new Segment(object));
            }
        }
        return segments;
    }

    public static String packSegment(List<Segment> segments)
            throws JSONException {
        JSONArray array = new JSONArray();
        // segments must be non-null; an empty list packs to "[]".
        for (Segment segment : segments) {
            array.put(segment.toJson());
        }
        return array.toString();
    }

    @Override
    public String toString() {
        return "Segment{" +
                "content='" + content + '\'' +
                ", type='" + type + '\'' +
                ", imgSmall='" + imgSmall + '\'' +
                ", imgOrg='" + imgOrg + '\'' +
                ", height=" + height +
                ", width=" + width +
                '}';
    }
}
