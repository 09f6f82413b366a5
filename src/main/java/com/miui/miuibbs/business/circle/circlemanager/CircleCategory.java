/*
 * Holds a category's display name and its position, set once by the package-private constructor
 * and read back through getters only.
 */
package com.miui.miuibbs.business.circle.circlemanager;

public class CircleCategory {
    public static final String NAME = "name";

    private int catogoryPosition;
    private String name;

    CircleCategory(String name, int catogoryPosition) {
        this.name = name;
        this.catogoryPosition = catogoryPosition;
    }

    public String getName() {
        return name;
    }

    public int getCatogoryPosition() {
        return catogoryPosition;
    }


}
