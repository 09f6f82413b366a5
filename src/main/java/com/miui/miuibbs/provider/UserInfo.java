package com.miui.miuibbs.provider;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;

/**
 * The author shown on a list item. It is kept packed as a JSON string in database columns.
 */
public class UserInfo {
    private String id;
    private String name;
    private String avatar;
    private int level;
    private Group group;

    public static class Group {
        private String name;

        public String getName() {
            return name;
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getLevel() {
        return level;
    }

    public Group getGroup() {
        return group;
    }

    /**
     * A null user gives null, and parseUserInfo maps null back to null.
     */
    public static String packUser(UserInfo user) throws JSONException {
        return null == user ? null : new Gson().toJson(user);
    }

    public static UserInfo parseUserInfo(String json) throws JSONException {
        try {
            return null == json ? null : new Gson().fromJson(json, UserInfo.class);
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
