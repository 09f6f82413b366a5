/*
 * Thread type entry with a name and a typeid string.
 */
package com.miui.miuibbs.business.circle.circlelist;

public class ThreadType {

    public String name;
    public String typeid;
}
