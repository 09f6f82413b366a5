/*
 * Holds a server or push response as id, url, msg and type, all exposed through getters only. The
 * string constants give the type values for notifications and messages and the names of the intent
 * extras used for push. The int constants are three distinct ids, 1 to 3.
 */
package com.miui.miuibbs.provider;

public class Response {


    private String id;

    private String url;

    private String msg;

    private String type;

    /** My Notification in msg */
    public static final String MY_NOTIFICATION_TYPE_PRIVATE = "notice";
    public static final String MY_NOTIFICATION_TYPE_PUBLIC = "system";

    /** My Message in msg */
    public static final String MY_MESSAGE_TYPE_PRIVATE = "pm";
    public static final String MY_MESSAGE_TYPE_PUBLIC = "grouppm";

    /** Intent extra for push */
    public static final String PUSH_NOTIFICATION_TYPE = "notify_type";
    public static final String PUSH_MESSAGE_TYPE = "message_type";

    public static final int PUSH_URL_ID = 1;
    public static final int PUSH_MESSAGE_ID = 2;
    public static final int PUSH_NOTIFICATION_ID = 3;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getMsg() {
        return msg;
    }

    public String getType() {
        return type;
    }
}
