/*
 * Two host-name string constants shared across the API package.
 */
package com.miui.miuibbs.api;

public class Authority {

    public static final String API = "api.forum.example";

    public static final String MIUI = "www.vendor.example";
}
