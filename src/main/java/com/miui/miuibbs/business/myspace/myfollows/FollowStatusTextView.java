/*
 * Keeps a follow button's text and selected state in step with the server and with other buttons
 * showing the same user. init registers a listener for follow-change events and wires each tap to
 * onClickFollow. queryFollowStatus reads the current status; a tap posts the opposite type through
 * the static sendFollowRequest, which MyFollowActivity also calls. A successful toggle updates
 * mStatus and posts an event carrying uid and status, and every registered button whose owner's
 * cookie holds that uid takes the new status. mIsRequesting blocks a second toggle until the reply
 * or the error arrives.
 */
package com.miui.miuibbs.business.myspace.myfollows;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.base.eventbus.intent.IntentMessageManager;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEvent;
import com.miui.miuibbs.base.eventbus.intent.IntentResultEventListener;
import com.miui.miuibbs.provider.StatusInfo;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.util.UiUtil;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.ConfirmAccountTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Follow button for one user. The owner hands over the cookie with the user's "uid" through the
 * listener; the button queries the status, toggles it on a tap (signing in first when needed) and
 * tells the other buttons of the same user about the change.
 */
public class FollowStatusTextView extends TextView {
    /**
     * Keys into ApiManager's path table: the status path is read with a GET, the follow path is
     * posted to.
     */
    private static final String KEY_FOLLOW_STATUS = "Path2/USER_FOLLOW_STATUS";
    private static final String KEY_FOLLOW_USER = "Path2/USER_FOLLOW";
    /**
     * The event key that senders and listeners share, so every button hears every change.
     */
    private static final String EVENT_FOLLOW_CHANGE = "follow_user_status_change";

    /**
     * These values double as the "status" param of the change event: String.valueOf gives "0" or
     * "1", and the listener maps "1" back to STATUS_FOLLOWED.
     */
    public static final int STATUS_UNFOLLOWED = 0;
    public static final int STATUS_FOLLOWED = 1;

    public interface OnFollowStatusViewClickListener {
        /**
         * The cookie with the followed user's "uid" added, or null while either is unknown.
         */
        Map<String, String> getCookieAmdParam();

        void onSuccess(View v, int oldStatus, String uid, String type);

        void onLoginSuccess();
    }

    private OnFollowStatusViewClickListener mListener;
    /**
     * Shown as unfollowed until a query or toggle reply says otherwise.
     */
    private int mStatus = STATUS_UNFOLLOWED;
    private boolean mIsRequesting;

    private IntentResultEventListener mFollowChangeListener = new IntentResultEventListener(EVENT_FOLLOW_CHANGE) {
        @Override
        public void handleIntentResult(HashMap<String, String> params) {
            // Each button compares the event's uid with the uid in its own owner's cookie, so only
            // buttons for the same user react; e.g. an event with uid "42" and status "1" turns
            // every button whose cookie uid is "42" to followed.
            Map<String, String> tCookie = mListener == null ? null : mListener.getCookieAmdParam();
            if (tCookie != null && params != null && StringUtils.notEmpty(params.get("uid"))
                    && params.get("uid").equals(tCookie.get("uid"))) {
                updateStatus("1".equals(params.get("status")) ? STATUS_FOLLOWED : STATUS_UNFOLLOWED);
            }
        }
    };

    public FollowStatusTextView(Context context) {
        super(context);
        init();
    }

    public FollowStatusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FollowStatusTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Registered in every constructor; the registration lasts until the owner calls
        // unRegisterEvent.
        IntentMessageManager.getInstance().registerEvent(mFollowChangeListener);
        // Puts the unfollowed text and state in place before any reply arrives.
        updateStatus(STATUS_UNFOLLOWED);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFollow();
            }
        });
    }

    public void setFollowClickListener(OnFollowStatusViewClickListener listener) {
        mListener = listener;
    }

    public void unRegisterEvent() {
        IntentMessageManager.getInstance().unRegisterEvent(mFollowChangeListener);
    }

    private void updateStatus(int status) {
        mStatus = status;
        // Followed shows status_follow and marks the view selected; unfollowed shows
        // circle_tree_unfollowing and clears the selection.
        setText(status == STATUS_FOLLOWED ? R.string.status_follow : R.string.circle_tree_unfollowing);
        setSelected(status == STATUS_FOLLOWED);
    }

    /**
     * Asks the server whether the signed-in user follows the owner's user. Nothing is sent while
     * the owner has no cookie or user yet.
     */
    public void queryFollowStatus() {
        Map<String, String> tCookie = mListener == null ? null : mListener.getCookieAmdParam();
        if (tCookie == null || StringUtils.isEmpty(tCookie.get("uid"))) {
            return;
        }
        Map<String, String> tQuery = new HashMap<>();
        tQuery.put("uid", tCookie.get("uid"));
        // The uid goes as a query parameter, e.g. ?uid=42, and the owner's cookie rides on the
        // request.
        String tUrl = UriUtil.buildUri(ApiManager.getInstance().getPath(KEY_FOLLOW_STATUS), tQuery).toString();
        // No error listener is passed, so a failed request leaves the shown status as it is; so
        // does a reply whose error is not "0" or that fails to parse.
        getQueue().add(new CookieRequest(tUrl, tCookie, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                StatusInfo tStatusInfo = parseStatus(response);
                if (tStatusInfo != null && "0".equals(tStatusInfo.getError())) {
                    updateStatus(StatusInfo.TYPE_ON.equals(tStatusInfo.getType()) ? STATUS_FOLLOWED : STATUS_UNFOLLOWED);
                }
            }
        }, null));
    }

    private void onClickFollow() {
        // Without an owner there is no cookie or uid to act on, so taps are ignored.
        if (mListener == null) {
            return;
        }
        // A signed-out tap starts sign-in and stops there; no toggle is sent, and onLoginSuccess
        // lets the owner refresh once the account is ready. Sign-in needs an Activity, so from any
        // other context the tap does nothing.
        if (!BbsAccountManager.getInstance().isLogin()) {
            if (getContext() instanceof Activity) {
                Activity tActivity = (Activity) getContext();
                BbsAccountManager.getInstance().loginAccount(tActivity,
                        new ConfirmAccountTask.SimpleMyInfoCallback(tActivity) {
                            @Override
                            public void onResponseSuccess() {
                                mListener.onLoginSuccess();
                            }
                        });
            }
            return;
        }
        final Map<String, String> tCookie = mListener.getCookieAmdParam();
        if (tCookie == null || StringUtils.isEmpty(tCookie.get("uid"))) {
            return;
        }
        // A tap while a toggle is in flight only shows a toast, so two opposite requests are never
        // outstanding at once.
        if (mIsRequesting) {
            UiUtil.showToast(R.string.toast_do_not_repeat_request);
            return;
        }
        // The old status and type are captured before sending so the callbacks report what was
        // asked even if mStatus changes meanwhile through an event.
        final int tOldStatus = mStatus;
        final String tUid = tCookie.get("uid");
        // Followed sends TYPE_OFF to unfollow; any other status sends TYPE_ON to follow.
        final String tType = tOldStatus == STATUS_FOLLOWED ? StatusInfo.TYPE_OFF : StatusInfo.TYPE_ON;
        mIsRequesting = true;
        sendFollowRequest(getQueue(), tCookie, tUid, tType, new FollowRequestCallback() {
            @Override
            public void onFinished() {
                mIsRequesting = false;
            }

            @Override
            public void onSuccess(StatusInfo statusInfo) {
                // The new status comes from the type in the reply, not from the type that was
                // requested.
                int tNewStatus = StatusInfo.TYPE_ON.equals(statusInfo.getType()) ? STATUS_FOLLOWED : STATUS_UNFOLLOWED;
                updateStatus(tNewStatus);
                // Tells the other buttons for this uid; status is "1" for followed and "0"
                // otherwise.
                IntentResultEvent tEvent = new IntentResultEvent(EVENT_FOLLOW_CHANGE);
                tEvent.addParam("uid", tUid);
                tEvent.addParam("status", String.valueOf(tNewStatus));
                IntentMessageManager.getInstance().postMessage(tEvent);
                // The owner learns the old status and the type sent, after the view itself has
                // updated.
                mListener.onSuccess(FollowStatusTextView.this, tOldStatus, tUid, tType);
            }
        });
    }

    /**
     * Steps run when a follow or unfollow request ends.
     */
    abstract static class FollowRequestCallback {
        /**
         * Runs first, whatever the outcome.
         */
        public void onFinished() {
        }

        /**
         * Runs for a reply whose error is "0"; any other reply, or a failed request, shows the
         * network error toast instead.
         */
        public abstract void onSuccess(StatusInfo statusInfo);
    }

    /**
     * Posts the follow (type on) or unfollow (type off) of the user uid to USER_FOLLOW.
     */
    static void sendFollowRequest(RequestQueue queue, Map<String, String> cookie, String uid, String type,
                                  final FollowRequestCallback callback) {
        Map<String, String> tParams = new HashMap<>();
        tParams.put("uid", uid);
        tParams.put("type", type);
        // The params go in the POST body with the caller's cookie; the path carries no query.
        queue.add(new CookieRequest(Request.Method.POST,
                UriUtil.buildUri(ApiManager.getInstance().getPath(KEY_FOLLOW_USER)).toString(), tParams, cookie,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // onFinished runs before the outcome is judged, so the busy flag clears on
                        // success, on a rejected reply and on a network error alike.
                        callback.onFinished();
                        StatusInfo tStatusInfo = parseStatus(response);
                        if (tStatusInfo != null && "0".equals(tStatusInfo.getError())) {
                            callback.onSuccess(tStatusInfo);
                        } else {
                            // A reply with any other error code, or text that does not parse, is
                            // treated like a network failure.
                            UiUtil.showToast(R.string.net_work_error);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onFinished();
                        UiUtil.showToast(R.string.net_work_error);
                    }
                }));
    }

    /**
     * Returns null for an empty reply or JSON that Gson cannot read, which callers treat as
     * failure.
     */
    private static StatusInfo parseStatus(String response) {
        if (StringUtils.isEmpty(response)) {
            return null;
        }
        try {
            return new Gson().fromJson(response, StatusInfo.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    private RequestQueue getQueue() {
        // Uses the app-wide request queue, so the application object must be a BbsApplication.
        return ((BbsApplication) getContext().getApplicationContext()).getQueue();
    }
}
