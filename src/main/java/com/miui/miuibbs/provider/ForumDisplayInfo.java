/*
 * Pairs a device name with a forum ID. The constructor takes the device name first, the reverse of
 * the field order, and nothing changes either value afterwards.
 */
package com.miui.miuibbs.provider;

public class ForumDisplayInfo {
    private String forumId;
    private String deviceName;
    
    public ForumDisplayInfo(String deviceName, String forumId) {
        this.deviceName = deviceName;
        this.forumId = forumId;
    }

    public String getForumId() {
        return forumId;
    }
    
    public String getDeviceName() {
        return deviceName;
    }
}
