package com.miui.miuibbs.model;

/**
 * One element of the ad reply array. getData() is null when the element has no "data" object.
 */
public class AdInfo {
    private String id;
    private AdData data;

    public String getId() {
        return id;
    }

    public AdData getData() {
        return data;
    }
}
