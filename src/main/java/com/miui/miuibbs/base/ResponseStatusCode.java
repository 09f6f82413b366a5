/*
 * Maps integer response status codes to localized description strings and offers a success check.
 * Only 0 means success; the other named values are error codes grouped in ranges (1 to 4, 1001 to
 * 1005, 2001 to 2002, 3001, and the negatives -1 to -3). Callers compare a status against these
 * constants or pass it to the lookup, which reads strings from the application's resources.
 */
package com.miui.miuibbs.base;

import android.content.res.Resources;

import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;

public class ResponseStatusCode {
    public static final int REQUEST_SUCCESS = 0;
    public static final int E_ILLEGAL_ARGUMENT = 1;
    public static final int E_ILLEGAL_STATE = 2;
    public static final int E_NULL_POINTER = 3;
    public static final int E_INDEX_OUT_OF_BOUNDS = 4;
    public static final int E_AUTHENTICATION = 1001;
    public static final int E_THREAD_ACCESS = 1002;
    public static final int E_FORUM_ACCESS = 1003;
    public static final int E_OPEN_ACCESS = 1004;
    public static final int E_EN_PROFILE_SYNC_ACCESS = 1005;
    public static final int E_POST_NOT_EXIST = 2001;
    public static final int E_THREAD_NOT_EXIST = 2002;
    public static final int E_RED_PACKAGE = 3001;
    public static final int DATA_PARSED_ERROR = -2;
    public static final int E_OTHER_ERROR = -1;

    public static final int NETWORK_ERROR = -3;

    /**
     * True only for exactly 0; every other value, negative or positive, counts as a failure.
     */
    public static boolean isSuccessfulRequest(int pResponseStatus) {
        return (pResponseStatus == REQUEST_SUCCESS);
    }

    /**
     * Looks up the string resource for a known code through the application-wide context, so that
     * context must already be available when this runs. Codes without a case, such as
     * E_OTHER_ERROR (-1) or an unlisted number like 5, fall through the switch and return the
     * empty string rather than null. Success (0) also has a description, so a non-empty result
     * does not by itself mean an error.
     */
    public static String getDescByXErrorCode(int pResponseStatus) {
        // Returned unchanged when no case in the switch matches.
        String tDesc = "";
        Resources tResources = BbsApplication.getContext().getResources();
        switch (pResponseStatus) {
            case NETWORK_ERROR:
                tDesc = tResources.getString(R.string.net_work_error);
                break;
            case DATA_PARSED_ERROR:
                tDesc = tResources.getString(R.string.error_data_parse_error);
                break;
            case REQUEST_SUCCESS:
                tDesc = tResources.getString(R.string.status_request_success);
                break;
            case E_ILLEGAL_ARGUMENT:
                tDesc = tResources.getString(R.string.status_illegal_argument);
                break;
            case E_ILLEGAL_STATE:
                tDesc = tResources.getString(R.string.status_illegal_status);
                break;
            case E_NULL_POINTER:
                tDesc = tResources.getString(R.string.status_null_pointer);
                break;
            case E_INDEX_OUT_OF_BOUNDS:
                tDesc = tResources.getString(R.string.status_index_out_of_bounds);
                break;
            case E_AUTHENTICATION:
                tDesc = tResources.getString(R.string.status_authentication);
                break;
            case E_THREAD_ACCESS:
                tDesc = tResources.getString(R.string.status_thread_access);
                break;
            case E_FORUM_ACCESS:
                tDesc = tResources.getString(R.string.status_forum_access);
                break;
            case E_OPEN_ACCESS:
                tDesc = tResources.getString(R.string.status_open_access);
                break;
            case E_EN_PROFILE_SYNC_ACCESS:
                tDesc = tResources.getString(R.string.status_en_profile_sync_access);
                break;
            case E_POST_NOT_EXIST:
                tDesc = tResources.getString(R.string.status_post_not_exist);
                break;
            case E_THREAD_NOT_EXIST:
                tDesc = tResources.getString(R.string.status_thread_not_exist);
                break;
            case E_RED_PACKAGE:
                tDesc = tResources.getString(R.string.status_red_package);
                break;
        }
        return tDesc;
    }
}
