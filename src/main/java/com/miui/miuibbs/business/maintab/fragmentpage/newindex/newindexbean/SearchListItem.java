/*
 * Plain data holder that pairs a keywords string with a text string.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.newindex.newindexbean;

public class SearchListItem {
    public String keywords;
    public String text;
}
