/*
 * Holds a post's image URLs and converts them to and from JSON array text. parseFirstPost builds
 * an instance from text through the JSONArray constructor, and packFirstPost turns one back into
 * text through toJson. Both pass null through, so a null value round-trips as null.
 */
package com.miui.miuibbs.provider;

import org.json.JSONArray;
import org.json.JSONException;

public class FirstPost {
    
    private String[] imgUrls;

    public String[] getImgUrls() {
        return imgUrls;
    }

    public void setImgUrls(String[] imgUrls) {
        this.imgUrls = imgUrls;
    }
    
    /**
     * Copies each element in order; for example, ["a","b"] gives an imgUrls of length 2, and
     * toJson rebuilds the same two-element array.
     */
    public FirstPost(JSONArray imgArray) throws JSONException {
        imgUrls = new String[imgArray.length()];
        for(int i = 0; i < imgArray.length(); i++) {
            imgUrls[i] = imgArray.getString(i);
        }
    }
    
    /**
     * Leaves imgUrls null, so toJson and packFirstPost throw NullPointerException unless
     * setImgUrls runs first.
     */
    public FirstPost() {}
    
    public static String packFirstPost(FirstPost firstPost) throws JSONException {
        return (null == firstPost ? null : firstPost.toJson().toString());
    }

    public JSONArray toJson() throws JSONException {
        JSONArray imgArray = new JSONArray();
        for(String url : imgUrls) {
            imgArray.put(url);
        }
        
        return imgArray;
    }
    
    public static FirstPost parseFirstPost(String json) throws JSONException {
        return null == json ? null : new FirstPost(new JSONArray(json));
    }
}
