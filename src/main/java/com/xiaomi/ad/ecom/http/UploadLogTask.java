/*
 * Sends log events in the background: uploadLog starts a fresh AsyncTask for each event.
 * doInBackground turns each event into JSON through JsonUtil, Base64-encodes it and posts it as
 * the request body, opening one connection per event.
 */
package com.xiaomi.ad.ecom.http;

import android.os.AsyncTask;
import android.util.Base64;

import com.xiaomi.ad.ecom.Common;
import com.xiaomi.ad.ecom.model.LogEvent;
import com.xiaomi.ad.ecom.util.JsonUtil;
import com.xiaomi.ad.ecom.util.MLog;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * path: /com/xiaomi/ad/ecom/http/UploadLogTask.java
 */
public class UploadLogTask extends AsyncTask<LogEvent, String, String> {
    private static final String TAG = "UploadLogTask";

    public static void uploadLog(LogEvent le) {
        // A new task is needed per call, because an AsyncTask instance can be executed only once.
        UploadLogTask task = new UploadLogTask();
        task.execute(le);
    }

    @Override
    protected String doInBackground(LogEvent... params) {
        try {
            URL url = new URL(Common.ECOM_SERVER_URL_LOG);
            for (int i=0; i<params.length; i++) {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                try {
                    String strJson = JsonUtil.toJsonString(params[i]);

                    // Flag 0 is Base64.DEFAULT, which inserts line breaks into long output;
                    // getBytes uses the platform default charset.
                    String base64String = new String(Base64.encodeToString(strJson.getBytes(), 0));

                    conn.setDoOutput(true);
                    conn.setChunkedStreamingMode(0);
                    conn.setRequestMethod("POST");

                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                    writer.write(base64String);
                    writer.close();
                    os.close();
                    // Reading the response completes the exchange. For an error status it throws
                    // IOException, which ends the loop, so later events passed to the same call
                    // are not sent.
                    conn.getInputStream();
                }
                finally {
                    conn.disconnect();
                }
            }
        } catch (IOException e) {
            MLog.e(TAG, "upload log failed ", e);
        }
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
