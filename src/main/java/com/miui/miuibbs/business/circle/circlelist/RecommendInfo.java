/*
 * Exposes the description, following flag and id inherited from CommonHeaderInfo, and lets the
 * following flag change.
 */
package com.miui.miuibbs.business.circle.circlelist;

public class RecommendInfo extends CommonHeaderInfo {

    public String getDescription() {
        return description;
    }

    public boolean getFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public String getId() {
        return id;
    }
}
