package com.miui.miuibbs.provider;

/**
 * One entry of a custom dialog list: the text shown and an optional id for the caller.
 */
public class DialogInfo {
    private String id;
    private String info;

    public DialogInfo() {
    }

    public DialogInfo(String info) {
        this.info = info;
    }

    public DialogInfo(String id, String info) {
        this.id = id;
        this.info = info;
    }

    public String getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }
}
