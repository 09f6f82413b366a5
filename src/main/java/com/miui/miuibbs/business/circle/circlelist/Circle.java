package com.miui.miuibbs.business.circle.circlelist;

/**
 * A circle as a topic or a circle page names it. follows and threads are counts sent as decimal
 * strings.
 */
public class Circle extends CommonHeaderInfo {
    public String fid;
    public String typeid;
    public String follows;
    public String threads;

    public String getId() {
        return id;
    }
}
