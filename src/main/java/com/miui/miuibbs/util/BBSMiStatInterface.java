/*
 * Sends event, property and page statistics to the MiStatInterface SDK. Each event recorder first
 * asks isEnglishChannelAndNotMiuiSys and records nothing when it returns true. Otherwise it calls
 * either the anonymous or the regular SDK method. The page start and end calls bypass that check
 * and go straight to the SDK.
 */
package com.miui.miuibbs.util;

import android.content.Context;

import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.utility.Util;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.Map;

public class BBSMiStatInterface {

    /**
     * Unlike the other recorders, this overload picks the anonymous variant from
     * Util.isEnglishChannel().
     */
    public static void recordCountEvent(String category, String event) {
        if (!isEnglishChannelAndNotMiuiSys()) {
            if (Util.isEnglishChannel()) {
                MiStatInterface.recordCountEventAnonymous(category, event);
            } else {
                MiStatInterface.recordCountEvent(category, event);
            }
        }
    }

    public static void recordCountEvent(String category, String event, Map<String, String> eventInfos) {
        if (!isEnglishChannelAndNotMiuiSys()) {
            if ("english".equals("mi_market")) {
                MiStatInterface.recordCountEventAnonymous(category, event, eventInfos);
            } else {
                MiStatInterface.recordCountEvent(category, event, eventInfos);
            }
        }
    }

    public static void recordCalculateEvent(String category, String event, long values) {
        // Same filter-then-dispatch pattern as the count events; values is handed to the SDK as
        // the calculated amount.
        if (!isEnglishChannelAndNotMiuiSys()) {
            if ("english".equals("mi_market")) {
                MiStatInterface.recordCalculateEventAnonymous(category, event, values);
            } else {
                MiStatInterface.recordCalculateEvent(category, event, values);
            }
        }
    }

    public static void recordCalculateEvent(String category, String event, long values, Map<String, String> eventInfos) {
        if (!isEnglishChannelAndNotMiuiSys()) {
            if ("english".equals("mi_market")) {
                MiStatInterface.recordCalculateEventAnonymous(category, event, values, eventInfos);
            } else {
                MiStatInterface.recordCalculateEvent(category, event, values, eventInfos);
            }
        }
    }

    public static void recordStringPropertyEvent(String category, String event, String values) {
        if (!isEnglishChannelAndNotMiuiSys()) {
            if ("english".equals("mi_market")) {
                MiStatInterface.recordStringPropertyEventAnonymous(category, event, values);
            } else {
                MiStatInterface.recordStringPropertyEvent(category, event, values);
            }
        }
    }

    public static void recordNumericPropertyEvent(String category, String event, long values) {
        if (!isEnglishChannelAndNotMiuiSys()) {
            if ("english".equals("mi_market")) {
                MiStatInterface.recordNumericPropertyEventAnonymous(category, event, values);
            } else {
                MiStatInterface.recordNumericPropertyEvent(category, event, values);
            }
        }
    }

    /**
     * Not filtered: page timing is recorded on every build and system.
     */
    public static void recordPageStart(Context context, String pageName){
        MiStatInterface.recordPageStart(context, pageName);
    }

    public static void recordPageEnd(){
        MiStatInterface.recordPageEnd();
    }

    /**
     * mistatistic sdk 参数过滤中英文版特殊处理逻辑
     * @return false， 国内版本或者海外版 miui 系统不过滤；true，海外非 miui 系统，过滤。
     */
    public static boolean isEnglishChannelAndNotMiuiSys() {
        return "english".equals("mi_market") && !BbsApplication.isMiuiSystem();
    }
}
