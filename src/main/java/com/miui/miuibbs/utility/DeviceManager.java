/*
 * Provides one shared instance for device facts: memory and storage totals as readable text,
 * OS-level and tablet checks, a cached MD5 of the IMEI, and the forum tied to this device model.
 * initForumDeviceId first reads the saved forum through getDeviceInfo. Only when nothing is stored
 * does it post the device name to the server. The parsed reply is then written back with
 * saveDeviceInfo, so later calls skip the request. Both cached values live as strings in
 * preferences under fixed keys.
 */
package com.miui.miuibbs.utility;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.provider.ForumDisplayInfo;
import com.miui.miuibbs.provider.ForumNode;
import com.miui.miuibbs.provider.utility.CookieRequest;
import com.miui.miuibbs.util.Build;
import com.miui.miuibbs.util.HashUtils;
import com.miui.miuibbs.util.LogUtils;
import com.miui.miuibbs.util.PreferencesUtil;
import com.miui.miuibbs.util.SystemProperties;
import com.miui.miuibbs.util.UriUtil;

import java.util.HashMap;
import java.util.Map;

public class DeviceManager {

    /**
     * Name reported for Mi 4 devices instead of Build.DEVICE, matching Constants.FROM_CLIENT.
     */
    private static final String DEVICE_NAME_MI_FOUR = "cancro4";
    private static final String TAG = "DeviceManager";

    /**
     * Created lazily on first request without locking, so concurrent first calls could each build
     * an instance.
     */
    private static DeviceManager mInstance;

    private Context mContext;

    public static DeviceManager getInstance(Context context) {
        if (mInstance == null) {
            // Keeps the application context, so the long-lived singleton never holds on to an
            // activity.
            mInstance = new DeviceManager(context.getApplicationContext());
        }
        return mInstance;
    }

    public static DeviceManager getInstance() {
        return getInstance(com.miui.miuibbs.BbsApplication.getContext());
    }

    /**
     * Total memory, e.g. "3.8 GB".
     */
    public String getRAMSize() {
        android.app.ActivityManager am = (android.app.ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // totalMem is in bytes, and formatFileSize turns it into a locale-aware string such as
        // "3.8 GB".
        return android.text.format.Formatter.formatFileSize(mContext, info.totalMem);
    }

    /**
     * Total internal storage, e.g. "64 GB".
     */
    public String getROMSize() {
        // Measures the partition holding the app data directory, not external storage.
        android.os.StatFs stat = new android.os.StatFs(android.os.Environment.getDataDirectory().getPath());
        return android.text.format.Formatter.formatFileSize(mContext, stat.getTotalBytes());
    }

    private DeviceManager(Context context) {
        mContext = context;
    }

    public static boolean isHighVersion() {
        // True on Android 8.0 (API 26) and later.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O;
    }

    public static boolean isTablet() {
        String value = SystemProperties.get("ro.build.characteristics");
        // A missing property yields false; otherwise any value containing "tablet" counts.
        return value != null ? value.contains("tablet") : false;
    }


    public void initForumDeviceId() {
        ForumDisplayInfo displayInfo = getDeviceInfo();
        // The request is sent only while no forum is stored. No error listener is passed, so a
        // failed request stores nothing and the next call tries again.
        if (displayInfo == null) {
            // Casts the application context to BbsApplication to reach the shared Volley queue.
            RequestQueue queue = ((BbsApplication) mContext.getApplicationContext()).getQueue();
            final Map<String, String> param = new HashMap<String, String>();
            final String path = ApiManager.getInstance().getPath(Path.KEY_GET_DEVICE);
            param.put("device", Build.IS_MIFOUR ? DEVICE_NAME_MI_FOUR : Build.DEVICE);
            queue.add(new CookieRequest(Request.Method.POST, UriUtil.buildUri(path).toString(), param, null,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Gson gson = new Gson();
                            ForumNode forum;
                            try {
                                // Gson returns null for an empty body, which the check below skips
                                // without saving.
                                forum = gson.fromJson(s, ForumNode.class);
                                if (forum != null) {
                                    ForumDisplayInfo displayInfo = new ForumDisplayInfo(forum.getName(), forum.getFid());
                                    saveDeviceInfo(displayInfo);
                                }
                            } catch (JsonSyntaxException e) {
                                // Malformed JSON is reported with the path, request params and raw
                                // response, and nothing is saved.
                                LogUtils.errorReport(TAG, path, param, null, s);
                            }
                        }
                    }, null));
        }
    }

    public String getImeiMd5() {

        // A previously saved hash is returned as is, without querying the telephony service.
        String md5 = PreferencesUtil.getInfoString(mContext, "imei_md5");
        if (md5 != null) {
            return md5;
        } else {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                String imei = telephonyManager.getDeviceId();
                // getDeviceId can return null, for example on devices without telephony. In that
                // case "" is returned and not cached, so the next call queries again.
                if (imei != null) {
                    md5 = HashUtils.getMD5(imei);
                    PreferencesUtil.putInfoString(mContext, "imei_md5", md5);
                    return md5;
                } else {
                    return "";
                }
            } catch (SecurityException e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    public void saveDeviceInfo(ForumDisplayInfo info) {
        // Stored as JSON, which getDeviceInfo reads back with the same Gson mapping.
        PreferencesUtil.putInfoString(mContext, "my_device_info",
                new Gson().toJson(info));
    }

    public ForumDisplayInfo getDeviceInfo() {
        String info = PreferencesUtil.getInfoString(mContext, "my_device_info");
        // Gson returns null for a null string, so a missing entry yields null. initForumDeviceId
        // treats that as not yet fetched.
        return new Gson().fromJson(info, ForumDisplayInfo.class);
    }
}
