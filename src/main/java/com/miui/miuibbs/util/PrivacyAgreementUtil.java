/*
 * Tracks the privacy agreement in two stored flags: a local one that decides whether to ask, and a
 * server one filled from the check endpoint. privacyAgree posts consent, then on success calls
 * privateCheck, which stores the server's answer. On exit the server flag overwrites the local
 * one, so a missing or negative server answer means the agreement is asked for again on the next
 * launch. A separate flag remembers acceptance of the feedback privacy dialog. All writes use
 * commit, which writes synchronously.
 */
package com.miui.miuibbs.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.BizResult;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.widget.AlertDialog;

import java.util.HashMap;
import java.util.Map;

public class PrivacyAgreementUtil {

    private static final String TAG = "PrivacyAgreementUtil";
    private static final String TYPE_ON = "on";


    /**
     * The local flag defaults to false, so a fresh install needs agreement.
     */
    public static boolean needPrivacyAgreement() {
        SharedPreferences tPreference = PreferencesUtil.getInfoPreferences(BbsApplication.getContext());
        boolean privateStatusLocal = tPreference.getBoolean("local_privacy_agreement", false);
        return !privateStatusLocal;
    }

    public static void setPrivacyAgreementLocal() {
        PreferencesUtil.getInfoPreferences(BbsApplication.getContext()).edit()
                .putBoolean("local_privacy_agreement", true)
                .commit();
    }

    private static void setPrivacyAgreementServer(boolean isAgree) {
        PreferencesUtil.getInfoPreferences(BbsApplication.getContext()).edit()
                .putBoolean("server_privacy_agreement", isAgree)
                .commit();
    }

    /**
     * The server flag defaults to false, so if privateCheck never succeeded the local flag is
     * cleared here.
     */
    public static void updateLocalPrivacyAgreementOnAppExit() {
        SharedPreferences tPreference = PreferencesUtil.getInfoPreferences(BbsApplication.getContext());
        boolean privateStatusServer = tPreference.getBoolean("server_privacy_agreement", false);
        tPreference.edit()
                .putBoolean("local_privacy_agreement", privateStatusServer)
                .commit();
    }

    /**
     * GET with no error listener: on failure the stored server flag stays as it was.
     */
    public static void privateCheck() {
        String url = UriUtil.buildUri(ApiManager.getInstance().getPath("Path2/PRIVATE_CHECK")).toString();
        RequestQueue tQueue = BbsApplication.getContext().getQueue();
        CookieRequest tRequest = new CookieRequest(Request.Method.GET, url, null, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BizResult tResult = new Gson().fromJson(response, BizResult.class);
                // A null result, for example from an empty body, is ignored; otherwise desc "1"
                // means agreed and any other value means not agreed.
                if (tResult != null && tResult.isSuccess()) {
                    setPrivacyAgreementServer("1".equals(tResult.getDesc()));
                }
            }
        }, null);
        tQueue.add(tRequest);
    }

    /**
     * POSTs type=on; failures are dropped because no error listener is given.
     */
    public static void privacyAgree() {
        String url = UriUtil.buildUri(ApiManager.getInstance().getPath("Path2/PRIVATE_AGREE")).toString();
        RequestQueue tQueue = BbsApplication.getContext().getQueue();
        Map<String, String> tParams = new HashMap<String, String>();
        tParams.put("type", PrivacyAgreementUtil.TYPE_ON);
        CookieRequest tRequest = new CookieRequest(Request.Method.POST, url, tParams, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BizResult tResult = new Gson().fromJson(response, BizResult.class);
                // Re-reads the status instead of assuming the POST means agreed, so the stored
                // flag reflects the server.
                if (tResult != null && tResult.isSuccess()) {
                    privateCheck();
                }
            }
        }, null);
        tQueue.add(tRequest);
    }

    public interface OnSendFeedbackListener {
        void onSendFeedback();
    }

    /**
     * Runs the feedback action directly once the dialog has been accepted; otherwise it asks
     * first.
     */
    public static void showFeedBackDialog(Context context, final OnSendFeedbackListener onSendFeedbackListener) {
        boolean isNotShowDialog = PreferencesUtil.getInfoPreferences(BbsApplication.getContext())
                .getBoolean("privacy_protection_feedback", false);
        // The listener is called without a null check, so it must be non-null.
        if (isNotShowDialog) {
            onSendFeedbackListener.onSendFeedback();
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.feedback_privacy_agreement_dialog_title)
                    .setMessage(R.string.feedback_privacy_agreement_message)
                    .setPositiveButton(R.string.cta_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            setPrivateProtectionFeedback();
                            onSendFeedbackListener.onSendFeedback();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.delete_cancel, new DialogInterface.OnClickListener() {
                        // Cancel only dismisses: the listener is not called and the flag stays
                        // false, so the dialog appears again next time.
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            alertDialog.show();
        }
    }

    /**
     * Written before the listener runs, so later calls skip the dialog.
     */
    private static void setPrivateProtectionFeedback() {
        PreferencesUtil.getInfoPreferences(BbsApplication.getContext()).edit()
                .putBoolean("privacy_protection_feedback", true)
                .commit();
    }
}
