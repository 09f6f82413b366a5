/*
 * Holds a status reply made of an error code and a type, both raw strings with getters only. The
 * constants name the two keys and the values to compare against: "0" or "1" for the error and
 * "off" or "on" for the type.
 */
package com.miui.miuibbs.provider;

public class StatusInfo {
    private String error;
    private String type;

    public String getError() {
        return error;
    }

    public String getType() {
        return type;
    }

    public static final String ERROR = "error";
    public static final String ERROR_0 = "0";
    public static final String ERROR_1 = "1";

    public static final String TYPE = "type";
    public static final String TYPE_OFF = "off";
    public static final String TYPE_ON = "on";
}
