/*
 * String values for the advertiser name and action type fields of a LogEvent, written into the
 * event exactly as they are.
 */
package com.xiaomi.ad.ecom.model;

/**
 * Values written into a LogEvent.
 */
public class Const {
    public static final String ADVERTISER_NAME_TAOBAO = "taobao";
    public static final String ADVERTISER_NAME_JINGDONG = "jingdong";

    public static final String ACTION_TYPE_CLICK = "click";
    public static final String ACTION_TYPE_PAY = "pay";
}
