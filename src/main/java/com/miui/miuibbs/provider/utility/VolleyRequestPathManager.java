/*
 * Lazily creates one shared instance through a nested holder class. It produces request paths made
 * unique by appending the current time in milliseconds.
 */
package com.miui.miuibbs.provider.utility;

public class VolleyRequestPathManager {

    public static class SingletonHolder {
        private static VolleyRequestPathManager INSTANCE = new VolleyRequestPathManager();
    }

    public static VolleyRequestPathManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * For example, "post" at 1000 ms gives "post1000"; two calls within the same millisecond
     * return equal strings.
     */
    public String generateRequestPath(String path) {
        return path + System.currentTimeMillis();
    }
}
