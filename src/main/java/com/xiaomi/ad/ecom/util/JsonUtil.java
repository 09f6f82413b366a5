/*
 * Builds a JSON object from any object by reflection over the fields its own class declares,
 * skipping null fields and recursing into nested objects and collections. toJsonString returns the
 * resulting text, or an empty string when building fails.
 */
package com.xiaomi.ad.ecom.util;

import java.lang.reflect.Field;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json tool
 *
 * path: /com/xiaomi/ad/ecom/util/JsonUtil.java
 */
public class JsonUtil {
    public static String toJsonString(Object obj) {
        JSONObject jo = toJson(obj);
        return jo != null ?jo.toString() : "";
    }

    private static JSONObject toJson(Object obj) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            // Only fields declared on the runtime class are read, not those of its superclasses,
            // and static fields are included because getDeclaredFields returns them. A null
            // argument throws NullPointerException here, which the catch below does not cover.
            Class c = obj.getClass();
            Field[] fields = c.getDeclaredFields();
            for (Field f : fields) {
                f.setAccessible(true);
                if (f.get(obj) != null) {
                    if (f.getType().isPrimitive() || f.getType() == String.class ) {
                        // Primitive fields are written as strings too, so an int 5 becomes the
                        // JSON string 5, not a number.
                        object.put(f.getName(), f.get(obj).toString());
                    } else {
                        object.put(f.getName(), toJsonValue(f.get(obj)));
                    }
                }
            }
        } catch (IllegalAccessException | JSONException e) {
            object = null;
        }
        return object;
    }

    private static Object toJsonValue(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                // Null items become JSONObject.NULL, so the array keeps its length and item
                // positions.
                array.put(toJsonValue(item));
            }
            return array;
        }
        return toJson(value);
    }
}
