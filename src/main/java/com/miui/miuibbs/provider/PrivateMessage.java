/*
 * One immutable message inside a private conversation. The JSON constructor requires all six keys
 * and converts dateline from seconds to milliseconds. The second constructor builds a message
 * known only by sender id, text and a time already in milliseconds, leaving the message ids and
 * the sender name null.
 */
package com.miui.miuibbs.provider;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateMessage {
    public final String pmid;
    public final String plid;
    public final String msgfromid;
    public final String msgfrom;
    public final String message;
    public final long dateline;

    public static final String PMID = "pmid";
    public static final String PLID = "plid";
    public static final String MSGFROMID = "msgfromid";
    public static final String MSGFROM = "msgfrom";
    public static final String MESSAGE = "message";
    public static final String DATELINE = "dateline";

    public PrivateMessage(JSONObject object) throws JSONException {
        pmid = object.getString(PMID);
        plid = object.getString(PLID);
        msgfromid = object.getString(MSGFROMID);
        msgfrom = object.getString(MSGFROM);
        message = object.getString(MESSAGE);
        // Seconds to milliseconds, e.g. "1400000000" becomes 1400000000000; a missing key throws
        // JSONException and a non-numeric one throws NumberFormatException.
        dateline = Long.valueOf(object.getString(DATELINE)) * 1000;
    }

    /**
     * dateline is stored as given with no scaling, so callers pass milliseconds.
     */
    public PrivateMessage(String msgfromid, String message, long dateline) {
        pmid = null;
        plid = null;
        this.msgfromid = msgfromid;
        msgfrom = null;
        this.message = message;
        this.dateline = dateline;
    }

}
