/*
 * MyInfo adds a user's profile fields on top of what AccountInfo holds. It has no constructor
 * arguments and no setters, so its values come only from whatever fills the fields directly.
 * Because error and desc are set instead of the profile when the account has no forum user, a
 * caller checks getError before relying on the other getters.
 */
package com.miui.miuibbs.provider;

/**
 * A user's profile as the user reply gives it. error and desc are set instead when the account
 * has no forum user.
 */
public class MyInfo extends AccountInfo {
    private String name;
    private String avatar;
    private int gender;
    private String group;
    private String extcredits7;
    private String threads;
    private String favorites;
    private String lxtime;
    private String bio;
    private String city;
    private String residence;
    private String resideProvince;
    private String resideCity;
    private String resideDist;
    private String nationality;
    /**
     * Null for a normal profile. When it is set, the profile fields may be empty and desc comes
     * with it.
     */
    private String error;
    private String desc;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    public String getGroup() {
        return group;
    }

    public String getExtcredits7() {
        return extcredits7;
    }

    public String getThreads() {
        return threads;
    }

    public String getFavorites() {
        return favorites;
    }

    public String getLxtime() {
        return lxtime;
    }

    public String getBio() {
        return bio;
    }

    public String getCity() {
        return city;
    }

    public String getResidence() {
        return residence;
    }

    public String getResideProvince() {
        return resideProvince;
    }

    public String getResideCity() {
        return resideCity;
    }

    public String getResideDist() {
        return resideDist;
    }

    public String getNationality() {
        return nationality;
    }

    public String getError() {
        return error;
    }

    public String getDesc() {
        return desc;
    }
}
