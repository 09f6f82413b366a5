package com.miui.miuibbs.provider;

/**
 * The stamp (topic category label) a topic carries.
 */
public class Stamp {
    private String name;

    public String getName() {
        return name;
    }
}
