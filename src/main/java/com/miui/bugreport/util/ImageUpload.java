/*
 * Uploads one image file and returns the server's download URL, or an empty string if any stage
 * fails. imageUpload gathers the user id, service token and token security, then runs three steps
 * in order. First, fetchTempUrl requests a temporary upload URL with a signed JSON description of
 * the device. Next, the file is POSTed as multipart to that URL, and the JSON acknowledgement is
 * Base64-encoded. Finally, commitUpload sends that acknowledgement with a fresh signature and
 * reads back the download URL. Both signed requests invalidate the service token and retry once
 * with fresh credentials when authentication fails.
 */
package com.miui.bugreport.util;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;
import com.google.android.collect.Maps;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.SecureRequest;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.utils.EasyMap;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ImageUpload {

    private static final String TAG = "ImageUpload";
    private static final String UPLOAD_IMG_GET_TEMP_URL = "https://feedback.example/upload/v1/requestUpload";
    private static final String UPLOAD_IMG_COMMIT_URL = "https://feedback.example/upload/v1/commitUpload";

    private static final String UPLOAD_IMG_APP_ID = "2";
    private static final String UPLOAD_IMG_SALT = "YOUR_UPLOAD_SALT";

    /**
     * Each failure path leaves result as "", so callers can test for an empty return rather than
     * catching exceptions.
     */
    public static String imageUpload(Context context, String filePath) {
        String cUserId = Utils.getCUserId(context);
        String serviceToken = Utils.getServiceToken(context,
                "com.xiaomi", Globals.FEEDBACK_SID);
        // Both signed requests send these cookies. The retry paths rebuild them because the token
        // inside may have been invalidated.
        EasyMap<String, String> cookies = new EasyMap<String, String>().easyPut("cUserId",
                    cUserId).easyPut("serviceToken", serviceToken);
        String tokenSecurity = Utils.getTokenSecurity(context, 
            Utils.getAccount(context, "com.xiaomi"),
            Globals.FEEDBACK_SID);

        String result = "";
        String tempUrl = fetchTempUrl(context, serviceToken, cookies, tokenSecurity, filePath, true);
        if (TextUtils.isEmpty(tempUrl)) {
            return result;
        }

        // If the response body is not valid JSON, the JSONObject constructor throws before
        // ackJsonStr is assigned, so it stays empty and the commit step is skipped.
        String ackJsonStr = ""; 
        HttpClient hclient = new DefaultHttpClient();
        try {
            HttpPost method = new HttpPost(tempUrl);
            MultipartEntity entity = new MultipartEntity(new Part[]{
                    new FilePart("userfile", new File(filePath))});
            method.setEntity(entity);
            HttpResponse response = hclient.execute(method);
            String responseBody = EntityUtils.toString(response.getEntity());
            ackJsonStr = new JSONObject(responseBody).toString();
		    // NO_WRAP keeps the Base64 text on one line, so the exact string signed is the one
		    // posted as the "commit" value.
		    ackJsonStr = Base64.encodeToString(ackJsonStr.getBytes(), Base64.NO_WRAP);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Shutting down the connection manager in finally releases connections whether the
            // POST succeeded or threw.
            hclient.getConnectionManager().shutdown();
        }

        if (TextUtils.isEmpty(ackJsonStr)) {
            Log.e(TAG, "Failed to upload image (file path: " + filePath + ").");
        } else {
            // The signature covers the Base64 string, not the raw JSON, matching the value
            // commitUpload sends.
            String sign = generateSign("commit", ackJsonStr, UPLOAD_IMG_SALT);
            result = commitUpload(context, ackJsonStr, sign, serviceToken, 
                            cookies, tokenSecurity, filePath, true);
        }
        return result;
    }

    /**
     * initToken is the token security value passed to SecureRequest, not the service token. retry
     * allows one recursive attempt after an authentication failure.
     */
    private static String fetchTempUrl(Context context, String serviceToken,
            EasyMap<String, String> cookies, String initToken, String filePath, boolean retry) {
        String result = "";
        JSONObject js = new JSONObject();
        // The JSON includes a timestamp, so each call, including a retry, signs a different
        // request string and computes a new sign.
        fillImageUrlParam(js);
        String jsonStr = js.toString();
        try {
            Map<String, String> getParams = Maps.newHashMap();
            getParams.put("request", jsonStr);
            getParams.put(Globals.IMAGE_UPLOAD_APP_ID, UPLOAD_IMG_APP_ID);
            getParams.put(Globals.IMAGE_UPLOAD_SIGN, generateSign("request", 
                            jsonStr, UPLOAD_IMG_SALT));

            SimpleRequest.MapContent resultContent = 
                SecureRequest.getAsMap(UPLOAD_IMG_GET_TEMP_URL, getParams, 
                        cookies, true, initToken);
            // The temp URL is only read when the body's "result" equals "success"; a null response
            // or any other status leaves result empty.
            if (resultContent != null) {
                String status = (String) resultContent.getFromBody("result");
                if ("success".equals(status)) {
                    result = (String) resultContent.getFromBody("uploadUrl");
                }
            }
        } catch (AuthenticationFailureException e) {
            AccountManager acm = AccountManager.get(context);
            // The rejected token is invalidated first so the following Utils.getServiceToken call
            // does not hand back the same cached token.
            acm.invalidateAuthToken("com.xiaomi", serviceToken);
            e.printStackTrace();
            if (retry) {
                String newToken = Utils.getServiceToken(context, "com.xiaomi", Globals.FEEDBACK_SID);
                EasyMap<String, String> newCookies = new EasyMap<String, String>().easyPut("cUserId",
                        Utils.getCUserId(context)).easyPut("serviceToken", newToken);
                String newSecurity = Utils.getTokenSecurity(context,
                        Utils.getAccount(context, "com.xiaomi"), Globals.FEEDBACK_SID);
                // Passing false caps the retries at one. The early return skips the log below
                // because the inner call already logged any failure.
                result = fetchTempUrl(context, newToken, newCookies, newSecurity, filePath, false);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(result)) {
            Log.e(TAG, "Failed to fetch upload image (file path: " +
                    filePath + ") temp url.");
        }
        return result;
    }

    /**
     * Same retry scheme as fetchTempUrl. The signature is reused on retry because it depends only
     * on ackJsonStr and the salt, not on the token.
     */
    private static String commitUpload(Context context, String ackJsonStr, String sign, String serviceToken,
            EasyMap<String, String> cookies, String initToken, String filePath, boolean retry) {
        String result = "";
        try {
            Map<String, String> postParams = Maps.newHashMap();
            postParams.put("commit", ackJsonStr);
            postParams.put(Globals.IMAGE_UPLOAD_APP_ID, UPLOAD_IMG_APP_ID);
            postParams.put(Globals.IMAGE_UPLOAD_SIGN, sign);

            SimpleRequest.MapContent resultContent =
                SecureRequest.postAsMap(UPLOAD_IMG_COMMIT_URL, postParams, 
                        cookies, true, initToken);
            if (resultContent != null) {
                String status = (String) resultContent.getFromBody("result");
                // The download URL returned here is imageUpload's final result.
                if ("success".equals(status)) {
                    result = (String) resultContent.getFromBody("downloadUrl");
                }
            }
        } catch (AuthenticationFailureException e) {
            AccountManager acm = AccountManager.get(context);
            acm.invalidateAuthToken("com.xiaomi", serviceToken);
            e.printStackTrace();
            if (retry) {
                String newToken = Utils.getServiceToken(context, "com.xiaomi", Globals.FEEDBACK_SID);
                EasyMap<String, String> newCookies = new EasyMap<String, String>().easyPut("cUserId",
                        Utils.getCUserId(context)).easyPut("serviceToken", newToken);
                String newSecurity = Utils.getTokenSecurity(context,
                        Utils.getAccount(context, "com.xiaomi"), Globals.FEEDBACK_SID);
                result = commitUpload(context, ackJsonStr, sign, newToken, newCookies, 
                                        newSecurity, filePath, false);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(result)) {
            Log.e(TAG, "Failed to commit image (file path: " +
                    filePath + ") uploaded url.");
        }
        return result;
    }

    /**
     * Concatenates salt, parameter name and value, then hashes. For example, param "commit" and
     * value "abc" hash salt + "commitabc". The param must be the same key the value is sent under
     * ("request" or "commit").
     */
    private static String generateSign(String param, String jsonStr, String salt) {
        StringBuilder signInput = new StringBuilder();
        signInput.append(salt);
        signInput.append(param).append(jsonStr);
        String codes = signInput.toString();
        String appSign = md5(codes);
        return appSign;
    }

    private static final String md5(String str) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a','b', 'c', 'd', 'e', 'f' };
        String result = "";
        try {
            // getBytes uses the platform default charset, so the hash covers that encoding of the
            // string.
            byte[] bytes = str.getBytes();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            byte[] md = digest.digest();
            int j = md.length;
            char[] hex = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // Each byte becomes two lowercase hex digits, turning the 16-byte MD5 digest into
                // 32 characters. For byte 0xAB (-85) the int is 0xFFFFFFAB; >>> 4 then & 0xf gives
                // 0xA ('a'), and & 0xf gives 0xB ('b').
                hex[k++] = hexDigits[byte0 >>> 4 & 0xf];
                hex[k++] = hexDigits[byte0 & 0xf];
            }
            result = new String(hex);
        } catch (Exception e){
        }
        // Returns "" if the digest cannot be computed, which would send an empty sign.
        return result;
    }

    /**
     * Fills the device description signed and sent as the "request" parameter. An exception midway
     * is only logged, so the object may be partially filled.
     */
    private static void fillImageUrlParam(JSONObject param) {
        try {
            param.put(Globals.PACKAGE_NAME, "com.miui.bugreport");
            param.put(Globals.IMAGE_UPLOAD_APP_VERSION, 0);
            param.put(Globals.IMAGE_UPLOAD_OS_VERSION, Build.VERSION.RELEASE);
            param.put(Globals.IMAGE_UPLOAD_MIUI_VERSION, Build.VERSION.INCREMENTAL);
            param.put(Globals.DEVICE_MODEL, miui.os.Build.MODEL);
            param.put(Globals.DEVICE_NAME, Utils.getDeviceName());
            param.put(Globals.REPORT_TIMESTAMP, 
                Utils.formatDateString(System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
