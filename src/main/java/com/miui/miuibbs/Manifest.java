/*
 * Holds the app's custom permission name as a string constant.
 */
package com.miui.miuibbs;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.miui.miuibbs.permission.MIPUSH_RECEIVE";
    }
}
