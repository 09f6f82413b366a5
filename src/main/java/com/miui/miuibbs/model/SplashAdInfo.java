package com.miui.miuibbs.model;

import com.miui.miuibbs.business.advertisement.AdData;
import com.miui.miuibbs.business.advertisement.AdInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * One element of the splash ad reply: the ad and how long it stays on screen, in milliseconds.
 * A reply without "duration" gives 0, which the splash screen treats as its default.
 */
public class SplashAdInfo extends AdInfo {
    private long duration;

    public long getDuration() {
        return duration;
    }

    /**
     * Event attributes for the ad statistics: the ad id and its template.
     */
    public Map<String, String> getAnalyticsAttribute() {
        Map<String, String> attributes = new HashMap<String, String>();
        AdData data = getData();
        if (data != null) {
            attributes.put("id", data.getId());
            attributes.put("template", data.getTemplate());
        }
        return attributes;
    }
}
