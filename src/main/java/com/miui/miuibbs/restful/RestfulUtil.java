package com.miui.miuibbs.restful;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the restful ad endpoint.
 */
public class RestfulUtil {

    /**
     * The "select" parameter: the model's field names, comma separated, so the server returns only
     * those. Fields of nested model classes are named "outer.inner", down to depth levels below
     * the top. Example: getSelection(AdInfo.class, 1) gives "id,data.id,data.title,...".
     */
    public static String getSelection(Class<?> clazz, int depth) {
        List<String> names = new ArrayList<String>();
        collectFields(clazz, "", depth, names);
        StringBuilder builder = new StringBuilder();
        for (String name : names) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(name);
        }
        return builder.toString();
    }

    private static void collectFields(Class<?> clazz, String prefix, int depth, List<String> names) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                Class<?> type = field.getType();
                String name = prefix + field.getName();
                if (depth > 0 && isModel(type)) {
                    collectFields(type, name + ".", depth - 1, names);
                } else {
                    names.add(name);
                }
            }
        }
    }

    private static boolean isModel(Class<?> type) {
        return !type.isPrimitive() && !type.isArray() && !type.isEnum()
                && !type.getName().startsWith("java.");
    }
}
