/*
 * Holds one of the user's questions as Gson parses it from a list response, with nested classes
 * for the JSON objects inside it; the question list adapter reads the title, forum name and
 * timestamp through the getters.
 */
package com.miui.miuibbs.business.myspace.myqanda;

import android.support.annotation.Keep;

import com.miui.miuibbs.base.BBSBaseResult;

import java.util.List;

@Keep
public class MyQuestionItem extends BBSBaseResult {

    long views;
    long replies;
    String title;
    User user;
    Forum forum;
    FirstPost firstPost;
    String url;
    long dateline;
    RecommendAnswer recommendAnswer;
    Circle circle;
    int bestAnswer;
    Stamp stamp;
    int specialType;
    int lastpost;
    long likes;
    int displayOrder;
    int rewardprice;
    String reply;
    int voters;

    static class User {
        long id;
        String avatar;
        String name;
        Group group;
    }

    static class Group {
        String name;
    }

    static class Forum {
        String name;
        String url;

        public String getName() {
            return name;
        }
    }

    static class FirstPost {
        List<String> imgUrls;
    }

    static class RecommendAnswer {
        String type;
        String message;
        List<String> imgUrls;
        long likes;
    }

    static class Circle {
        String name;
        String url;
    }

    static class Stamp {
        String name;
    }

    public String getTitle() {
        return title;
    }

    public String getDateline() {
        //bbs给的时间戳是秒级的
        return String.valueOf(dateline);
    }

    public String getUrl(){
        return url;
    }

    public Forum getForum(){
        // Returns an empty Forum when none was parsed, so callers can call getName without a null
        // check and then get null.
        return forum == null ? new Forum() : forum;
    }
}
