/*
 * IndexSlideInfo holds one slide's image and link, plus ad data. toContentValues stores only image
 * and url. The ad flag, the click monitor urls, ex and exposurePosition are never written to the
 * table, so they exist only on objects held in memory.
 */
package com.miui.miuibbs.provider;

import android.content.ContentValues;
import android.net.Uri;

/**
 * A picture of the home slide show. An ad slide also carries the ad's monitor urls and ex data.
 */
public class IndexSlideInfo {
    public static final String IMAGE = "image";
    public static final String URL = "url";

    private String image;
    private String url;
    private boolean ad;

    public String[] clickMonitorUrls;
    public String ex;
    public String exposurePosition;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the same flag as isAd.
     */
    public boolean getAd() {
        return ad;
    }

    public boolean isAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(IMAGE, image);
        values.put(URL, url);
        return values;
    }

    public Uri getDbUri() {
        return BbsProvider.sIndexSlideUri;
    }
}
