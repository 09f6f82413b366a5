package com.miui.miuibbs.util;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.miui.miuibbs.utility.UriTypeAdapter;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GsonUtil {
    private static final String TAG = "gson_util";
    /**
     * Shared by the methods below; Gson and UriTypeAdapter keep no per-call state.
     */
    private static final Gson GSON = newGson();

    /**
     * Uri values go through UriTypeAdapter instead of Gson's default reflection.
     */
    public static Gson newGson() {
        return new GsonBuilder().registerTypeAdapter(Uri.class, new UriTypeAdapter()).create();
    }

    /**
     * Returns null for null input, malformed JSON, or a top-level value that is not an array,
     * since getAsJsonArray throws IllegalStateException for those.
     */
    public static JsonArray getJsonArray(String json) {
        JsonArray jsonArray = null;
        if (json != null) {
            try {
                JsonParser parser = new JsonParser();
                JsonElement elements = parser.parse(json);
                jsonArray = elements.getAsJsonArray();
            } catch (JsonParseException | IllegalStateException e) {
                LogUtils.errorReport(TAG, null, null, null, json);
            }
        }
        return jsonArray;
    }

    public static <T> T gsonResolve(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Each element of the JSON array is read as cls (listType alone loses the element type when
     * it was built from a type variable). Null for null input or a value that is not an array.
     */
    public static <T> java.util.ArrayList<T> fromJsonToArrayList(String json, Type listType, Class<T> cls) {
        JsonArray jsonArray = getJsonArray(json);
        if (jsonArray == null) {
            return null;
        }
        java.util.ArrayList<T> list = new java.util.ArrayList<T>();
        for (JsonElement element : jsonArray) {
            list.add(GSON.fromJson(element, cls));
        }
        return list;
    }

    /**
     * Returns an empty map on a syntax error. Numbers come back as Double because the value type
     * is Object.
     */
    public static Map json2Map(String jsonstr) {
        Map<String, Object> map = new HashMap<String, Object>();
        //json转成map的时候指定泛型
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        try {
            map = new Gson().fromJson(jsonstr, type);
        } catch (JsonSyntaxException e) {
            LogUtils.errorReport(TAG, null, null, null, jsonstr);
        }
        return map;
    }

}
