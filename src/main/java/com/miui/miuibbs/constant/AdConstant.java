/*
 * Groups the string keys and values used to request ads from an advertising REST path, plus two
 * request timeouts. Param holds the ad slot type values and selection field names, Key holds the
 * query field names they go with, and Path holds the endpoint.
 */
package com.miui.miuibbs.constant;

public class AdConstant {

    public class Param {
        public static final String AD_TYPE_SPLASH = "splash";
        public static final String AD_TYPE_TAB1 = "tab1";
        public static final String AD_TYPE_TAB1_1 = "tab1-1";
        public static final String AD_TYPE_TAB2 = "tab2";
        public static final String AD_TYPE_TAB1_BANNER = "tab1-banner";
        public static final String AD_TYPE_THREAD = "thread";
        public static final String AD_TYPE_THREAD_GOOD = "threadGood";
        public static final String AD_TYPE_FORUM = "forum";

        public static final String SELECTION_DRURATION = "duration";
        public static final String SELECTION_DATA = "data";
    }

    public class Key {
        public static final String TYPE = "type";
        public static final String AVAILABLE = "available";
        public static final String SELECT = "select";
        public static final String LIMIT = "limit";
        public static final String RANDOM = "random";
        public static final String CLIENT_INFO = "clientInfo";
        public static final String AD_FID = "availableForums.id";
        public static final String AD_TID = "availableThreads.id";
    }

    public class Path {
        public static final String ADVERTISING = "/restful/advertising";
    }

    /**
     * 2*1000 evaluates to 2000, so a splash request is allowed twice the 1000 given to a switch
     * request below.
     */
    public static final int SPLASH_AD_REQ_TIMEOUT = 2*1000;
    public static final int SWITCH_AD_REQ_TIMEOUT = 1*1000;
}
