/*
 * Keeps one process-wide map from uid to User, and every method locks the same instance.
 * readDefaultFile merges the "users" cache file into the map. writeDefaultFile saves the whole map
 * back as a JSON array.
 */
package com.miui.miuibbs.provider.utility;

import android.content.Context;

import com.miui.miuibbs.provider.User;
import com.miui.miuibbs.utility.Util;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Users (uid and avatar) seen in lists, kept in memory and saved to a file in the cache directory.
 */
public class UserCache {
    private static final String DEFAULT_FILE = "users";

    private static final UserCache sInstance = new UserCache();

    private final Map<String, User> mUsers = new HashMap<String, User>();

    public static UserCache getInstance() {
        return sInstance;
    }

    public synchronized User get(String uid) {
        return mUsers.get(uid);
    }

    /**
     * A second put for the same uid replaces the first user.
     */
    public synchronized void put(String uid, User user) {
        mUsers.put(uid, user);
    }

    /**
     * Adds the users saved in the file; a missing file adds none.
     */
    public synchronized void readDefaultFile(Context context) throws IOException {
        File file = new File(context.getCacheDir(), DEFAULT_FILE);
        if (!file.exists()) {
            return;
        }
        try {
            // A malformed file is thrown as an IOException, and users read before the bad entry
            // stay in the map.
            JSONArray array = new JSONArray(Util.readFile(file));
            for (int i = 0, len = array.length(); i < len; i++) {
                User user = new User(array.getJSONObject(i));
                // A user from the file replaces an in-memory user with the same uid.
                mUsers.put(user.uid, user);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public synchronized void writeDefaultFile(Context context) throws IOException {
        JSONArray array = new JSONArray();
        try {
            for (User user : mUsers.values()) {
                array.put(user.toJson());
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // The file is overwritten with only the users now in memory. If it was never read, the
        // users it held are dropped.
        Util.writeFile(new File(context.getCacheDir(), DEFAULT_FILE), array.toString());
    }
}
