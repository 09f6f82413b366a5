/*
 * Shared string constants for requests: Key holds parameter names and Param holds fixed parameter
 * values, so each name and value is spelled in one place.
 */
package com.miui.miuibbs.api;

public class Query {
    /**
     * Several Java names here differ from the text they hold, and some hold the same text, so
     * trace a request by value rather than by constant name.
     */
    public static class Key {
        public static final String PAGE = "page";
        public static final String UID = "uid";
        public static final String TID = "tid";
        public static final String PID = "pid";
        public static final String RID = "rid";
        /**
         * LAST_POST and LASTPOST both hold lastpost, so either constant produces the same
         * parameter.
         */
        public static final String LAST_POST = "lastpost";
        public static final String MOD = "mod";
        /**
         * MISSION_ID holds the plain name id.
         */
        public static final String MISSION_ID = "id";
        public static final String PARENT = "parent";
        public static final String TYPE = "type";
        public static final String JSON_PARAMS = "jsonParams";
        public static final String ORDER_BY = "orderBy";
        public static final String REVERSE = "reverse";
        public static final String LIMIT = "limit";
        public static final String OFFSET = "offset";
        public static final String MESSAGE = "message";
        public static final String FID = "fid";
        public static final String AUTHORID = "authorid";
        public static final String LASTPOST = "lastpost";
        /**
         * TYPEID and TYPE_ID both hold typeid.
         */
        public static final String TYPEID = "typeid";
        /**
         * The Java name differs from its text attachnew, so a search for that text will not find
         * this constant by name.
         */
        public static final String ATTACHS = "attachnew";
        public static final String FROM_CLIENT = "fromClient";
        public static final String QUERY = "query";
        public static final String QUERY_KEY_PTID = "ptid";
        public static final String SUBJECT = "subject";
        public static final String TOUID = "touid";
        public static final String DEVICE = "device";
        public static final String TYPE_ID = "typeid";
        public static final String LENGTH = "length";
        public static final String SIGNATURE = "signature";
        public static final String FEEDBACK_OPTION = "options";
        public static final String LEVEL = "level";
        public static final String REPLYTO = "replyTo";
        public static final String STATUS = "status";
        public static final String BIRTHDAY = "birthDay";
        public static final String BIRTHMONTH = "birthMonth";
        public static final String BIRTHYEAR = "birthYear";
        public static final String RESIDE_PROVINCE = "resideProvince";
        public static final String RESIDE_CITY = "resideCity";
        public static final String RESIDE_DIST = "resideDist";
        /**
         * GENDER holds sex.
         */
        public static final String GENDER = "sex";
        public static final String NAME = "name";
        public static final String PHONE_NUMBER = "phoneNumber";
        public static final String NICKNAME = "nickname";
        public static final String QQ_NUMBER = "qqNumber";
        public static final String NATIONALITY = "nationality";
        public static final String SEARCH_TYPE = "searchType";
        public static final String YEAR = "year";
        public static final String MONTH = "month";
        public static final String RTYPE = "rtype";
        public static final String LAST_POSITION = "lastposition";
    }

    /**
     * Values only; the parameter names they go with live in Key.
     */
    public static class Param {
        public static final String FAVORITE = "favorite";
        public static final String ATTACHMENT = "attachment";
        public static final String DATELINE = "dateline";
        public static final String REPLIES = "replies";
        public static final String VIEWS = "views";
        /**
         * INT_TRUE is the string 1, for parameters that take a numeric flag as text.
         */
        public static final String INT_TRUE = "1";
        /**
         * Numeric values are kept as strings, ready to use as parameter text unchanged.
         */
        public static final String SEARCH_FORUM_OFFSET = "0";
        public static final String SEARCH_FORUM_LENGTH = "4";
        public static final String SEARCH_TYPE_FORUM = "3";
        public static final String SEARCH_TYPE_TOPIC = "0";
        /**
         * Param.DEVICE is the value 1 while Key.DEVICE is the name device; qualify by class to
         * tell them apart.
         */
        public static final String DEVICE = "1";
        /**
         * POST and RTYPE_POST hold the same text, post.
         */
        public static final String POST = "post";
        public static final String MY = "my";
        public static final String RTYPE_THREAD = "thread";
        public static final String RTYPE_POST = "post";
    }
}
