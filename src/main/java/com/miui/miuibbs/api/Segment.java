/*
 * Holds a single shared string constant, HD.
 */
package com.miui.miuibbs.api;

public class Segment {

    public static final String HD = "hd";
}
