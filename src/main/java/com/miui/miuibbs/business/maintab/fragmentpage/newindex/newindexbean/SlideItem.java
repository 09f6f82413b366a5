/*
 * Plain data holder for one banner slide: an image, a larger image and a url.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.newindex.newindexbean;

public class SlideItem {
    public String image;
    public String url;
    public String bigImage;
}
