/*
 * Carries ad placement settings: how long a banner exposure waits and where ads go in a stream,
 * first position and spacing. Each field starts from its default and is read through getters.
 */
package com.miui.miuibbs.business.configmanager;

public class AdConfig {

    public static int DEFAULT_STREAM_OFFSET_BEGIN = 2;
    public static int DEFAULT_STREAM_OFFSET_INTERVAL = 6;
    private static long DEFAULT_BANNER_EXPOSURE_TIMEOUT = 1000;

    private long bannerExposureTimeout = DEFAULT_BANNER_EXPOSURE_TIMEOUT;
    private int streamOffsetBegin = DEFAULT_STREAM_OFFSET_BEGIN;
    private int streamOffsetInterval = DEFAULT_STREAM_OFFSET_INTERVAL;

    public long getBannerExposureTimeout() {
        return bannerExposureTimeout;
    }

    public int getStreamOffsetBegin() {
        return streamOffsetBegin;
    }

    public int getStreamOffsetInterval() {
        return streamOffsetInterval;
    }
}
