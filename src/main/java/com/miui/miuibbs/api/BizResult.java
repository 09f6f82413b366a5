package com.miui.miuibbs.api;

public class BizResult {
    private int error;
    private String desc;
    /** The topic a new topic made, or the post a reply made. */
    private String tid;
    private String pid;

    /**
     * Only error code 0 counts as success; any other value fails.
     */
    public boolean isSuccess() {
        return error == 0;
    }

    public int getError() {
        return error;
    }

    public String getDesc() {
        return desc;
    }

    public String getTid() {
        return tid;
    }

    public String getPid() {
        return pid;
    }
}
