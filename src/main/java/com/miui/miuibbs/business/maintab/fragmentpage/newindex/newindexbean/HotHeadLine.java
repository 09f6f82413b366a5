/*
 * Plain data holder for one headline entry: its text, url and hot flag.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.newindex.newindexbean;

public class HotHeadLine {
    public boolean hot;
    public String text;
    public String url;
}
