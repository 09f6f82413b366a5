/*
 * Holds where circle recommendations start in a stream and how often they repeat, defaulting to 7
 * and 20; JSON keys of the same names can override them.
 */
package com.miui.miuibbs.business.configmanager;

public class CircleRecommendConfig {
    public static int DEFAULT_STREAM_OFFSET_BEGIN = 7;
    public static int DEFAULT_STREAM_OFFSET_INTERVAL = 20;

    private int streamOffsetBegin = DEFAULT_STREAM_OFFSET_BEGIN;
    private int streamOffsetInterval = DEFAULT_STREAM_OFFSET_INTERVAL;

    public int getStreamOffsetBegin() {
        return streamOffsetBegin;
    }

    public int getStreamOffsetInterval() {
        return streamOffsetInterval;
    }
}
