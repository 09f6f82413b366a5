package com.miui.miuibbs.provider.option;

import com.google.gson.annotations.SerializedName;

/**
 * A topic type of a forum, shown by its name.
 */
public class TopicType {
    @SerializedName("typeid")
    public final String id;
    public final String name;

    public TopicType(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
