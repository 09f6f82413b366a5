/*
 * Records an ad event with the statistics SDK and sends the ad's monitor requests through the
 * application's shared Volley queue. The constructor fixes the action, ex value and urls, and
 * getTracker does the whole report on each call, so calling it twice reports twice.
 */
package com.miui.miuibbs.utility;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.miui.miuibbs.BbsApplication;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports one ad event ("VIEW" or "CLICK"): the statistics event carries the ad's ex value, and
 * each of the ad's monitor urls is requested once.
 */
public class AnalyticsWrapper {
    private static final String CATEGORY_AD = "ad";

    private String mAction;
    private String mEx;
    private String[] mMonitorUrls;

    public AnalyticsWrapper(String action, String ex, String[] monitorUrls) {
        mAction = action;
        mEx = ex;
        mMonitorUrls = monitorUrls;
    }

    /**
     * The application context must be a BbsApplication, because its queue sends the requests; any
     * other type makes the cast throw ClassCastException.
     */
    public void getTracker(Context context) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("ex", mEx);
        MiStatInterface.recordCountEvent(CATEGORY_AD, mAction, attributes);
        if (mMonitorUrls != null) {
            BbsApplication app = (BbsApplication) context.getApplicationContext();
            for (String url : mMonitorUrls) {
                if (url != null && url.length() > 0) {
                    // The response body is dropped and no error listener is passed, so a failed
                    // monitor request is neither retried nor reported.
                    app.getQueue().add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    }, null));
                }
            }
        }
    }
}
