/*
 * Shared constants for the feedback app. They cover server endpoints, JSON and request field keys,
 * preference and intent-extra keys, request codes, feedback category codes, cache file paths, and
 * a package-to-app-id table. Most fields are compile-time string or int constants, which other
 * classes inline. A few are read from the device once during class initialization: IMEI, locale,
 * system properties and the app-id map. Those values stay fixed for the life of the process and
 * are the only ones whose first access triggers the static initializer.
 */
package com.miui.bugreport.util;

import android.os.SystemProperties;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class Globals {

    /**
     * Endpoints ending in "?request=" are meant to have the encoded request value appended
     * directly to the string.
     */
    public static final String FEEDBACK_URL = "https://feedback.example/feedback/api/v1/feedbackdata";

    public static final String FEEDBACK_PLUS_URL = "https://feedback.example/feedback/api/v1/feedbackplus";
    public static final String HOTPROBLEM_URL = "https://feedback.example/feedback/api/problemtitle?request=";
    public static final String HOTPROBLE_DETAIL_URL = "https://feedback.example/feedback/api/problemdetail?request=";
    public static final String YELLOWPAGE_XIAOMI_FAMILY_URL = "yellowpage://nearby?sid=38";
    public static final String YELLOWPAGE_XIAOMI_SERVICE_URL = "yellowpage://details?sid=38";
    public static final String SYSTEM_APP_URL = "https://feedback.example/feedback/api/systemapp?request=";

    /**
     * Field names used as JSON keys in outgoing payloads. For example, ImageUpload writes
     * PACKAGE_NAME and DEVICE_MODEL as keys of its upload-request JSON.
     */
    public static final String PACKAGE_NAME = "packageName";
    public static final String PHONE_TYPE = "phoneType";
    public static final String NETWORK_TYPE = "networkType";
    public static final String MIUI_VERSION = "miVersion";
    public static final String MIUI_BIG_VERSION = "miuiBigVersion";
    public static final String SDK_VERSION = "sdkVersion";
    public static final String ANDROID_VERSION = "osVersion";
    public static final String APP_VERSION_NAME = "appVersionName";
    public static final String APP_VERSION_CODE = "appVersionCode";
    public static final String TITLE_ID = "titleId";
    public static final String PROBLEM_TYPE = "problemType";
    public static final String PROBLEM_TYPE_NUM_STRING = "problemTypeNumString";
    public static final String PROBLEM_DETAIL = "problemDetail";
    public static final String DEVICE_NAME = "deviceName";
    public static final String DEVICE_MODEL = "model";		
    public static final String DEVICE_IMEI = "imei";		
    public static final String MILIAO_ACCOUNT = "uuid";	
    public static final String CODE_NAME = "codeName";
    public static final String BUILD_TYPE = "buildType";
    public static final String BUILD_ID = "buildId";	
    public static final String MAX_FREQ = "maxFreq";	
    public static final String SERIAL_NO = "serialNo";
    public static final String NETWORK_NAME = "networkName";	
    public static final String SCREENSHOOT_PIC = "meta";	
    public static final String LOG_URL = "logFile";	
    public static final String DESCRIPTION_CONTENT = "content";	
    public static final String MSG_TAGID = "msgTagid";	
    public static final String C_USER_ID = "cUserId";
    public static final String SERVICE_TOKEN = "serviceToken";
	
    public static final String PRODUCT = "buildProduct";
    public static final String PRODUCT_MANUFACTURER = "productManufacturer";
    public static final String PRODUCT_BOARD = "productBoard";
    public static final String PRODUCT_HARDWARE = "productHardware";
    
    /**
     * Keys into shared preferences. PREF_NOT_SHOW_CTA_AGAIN has the same value as
     * Preference.PREF_NOT_SHOW_CTA_AGAIN, so either constant addresses the same stored entry.
     */
    public static final String PREF_SUBMIT_STATE = "pref_submit_state";
    public static final String PREF_CTA_ALLOW_LOCATION = "pref_cta_allow_location";
    public static final String PREF_NOT_SHOW_CTA_AGAIN = "pref_not_show_cta_again";

    /**
     * Interface fields are implicitly public static final, so this nested type only groups
     * preference keys.
     */
    public interface Preference {
        public static final String PREF_NOT_SHOW_CTA_AGAIN = "pref_not_show_cta_again";
        public static final String PREF_CTA_ALLOW_CONNECT = "pref_cta_allow_connect";
    }

    public static final int FEEDBACK_SIZE = 9;
    

    /**
     * Runs Utils.getIMEI once when Globals is initialized. Reading a literal constant such as
     * FEEDBACK_URL is inlined and does not trigger this, but reading IMEI, LANGUAGE, REGION or the
     * map does.
     */
    public static final String IMEI = Utils.getIMEI();
    public static final String SYSTEM_LANGUAGE = "language";
    public static final String SYSTEM_REGION = "region";
    public static final String SYSTEM_CUSTOME = "customizer";
    /**
     * Captured from the default locale at class initialization, so a later locale change in the
     * same process is not reflected here.
     */
    public static final String LANGUAGE = Locale.getDefault().toString();
    /**
     * Falls back to "CN" when the property is unset.
     */
    public static final String REGION = SystemProperties.get("ro.miui.region", "CN");
    /**
     * The default here is null, so CUSTOME can be null and callers must handle that before using
     * it as a string.
     */
    public static final String CUSTOME = SystemProperties.get("ro.carrier.name", null);
    public static final String BIG_VERSION = SystemProperties.get("ro.miui.ui.version.name");
    
    /**
     * Both fall back to an empty string when the property is unset, so they are never null.
     */
    public static final String MAX_FREQ_VALUE = SystemProperties.get("ro.soc.maxfreq", "");
    public static final String SERIAL_NO_VALUE = SystemProperties.get("ro.serialno", "");

    public static final String FORUM_IMG_URLS = "forumImg";
    public static final String FORUM_LANG = "forumLang";
    public static final String FORUM_TITLE = "forumTitle";
    

    /**
     * FEEDBACK_SID is the service id ImageUpload passes to Utils.getServiceToken and
     * Utils.getTokenSecurity when building its authenticated requests.
     */
    public static final String AUTH_TOKEN_TYPE = "micloud";
    public static final String PASSPORT_AUTH_TOKEN_TYPE = "passportapi";
    public static final String FEEDBACK_SID = "miuifeedbackapi";
    

    public static final String APP_NAME = "appName";		
    public static final String APP_ID = "appId";
    public static final String APP_SERVER_ID = "appServerId";

    /**
     * Cache paths are built by concatenation with File.separator. With "/" as separator,
     * DRAFT_SUMMARY_PATH becomes ROOT_PATH followed by "/draft/summary.txt", and OUT_BOX_PATH
     * becomes ROOT_PATH followed by "/outbox".
     */
    public static final String ROOT_PATH = "/data/data/com.miui.bugreport/cache";
    public static final String DRAFT_BOX_PATH = ROOT_PATH + File.separator + "draft";
    public static final String DRAFT_SUMMARY_PATH = DRAFT_BOX_PATH + File.separator + "summary.txt";
    public static final String DRAFT_SYSVERSION_PATH = DRAFT_BOX_PATH +File.separator + "sys_version.txt";
    public static final String OUT_BOX_PATH = ROOT_PATH + File.separator + "outbox";

    public static final String SYSTEM_APP_SYSTEMUI = "com.android.systemui";
    public static final String SYSTEM_APP_SCREENLOCK = "com.android.keyguard";
    public static final int SYSTEM_APP_SCREENLOCK_SERVERID = 130;



    public static final String NAME_XIAOMI_FAMILY = "xiaomi family";
    public static final String NAME_XIAOMI_SERVICE = "xiaomi service";

    public static final String NAME_SYSTEM = "system";
    public static final String NAME_HARDWARE = "hardware";
    public static final String NAME_SUGGESTION = "sugestion";
    public static final String NAME_NONSYSTEMAPP = "nonsystemapp";
    public static final String NAME_APP = "app";
    public static final String NAME_INDEPENDENT_APP = "independentapp";
    public static final String NAME_SYSTEMAPP = "systemapp";
    public static final String NAME_REBOOT = "reboot";
    public static final String NAME_POWER_CONSUMING = "power consuming";
    public static final String NAME_SIGNAL = "signal";
    public static final String NAME_WIFI = "wifi";
    public static final String NAME_BLUETOOTH = "bluetooth";
    public static final String NAME_CAMERA = "camera";
    public static final String NAME_MORE = "more";

    public static final int REQUEST_CTA_DIALOG = 100;    
    public static final int REQUEST_PICK_SCREENSHOT = 1;
    public static final int REQUEST_PREVIEW = 2;
    public static final int REQUEST_HOTPROBLEM = 3;

    public static final int FEEDBACK_SERVICE_INIT = 1;
    public static final int FEEDBACK_SERVICE_IN_SUBMIT = 2;

    /**
     * The int category codes run contiguously from 0 to 15, and TYPE_MAX (16) is one past the
     * last. It can therefore size an array indexed by type or bound a loop over all types.
     */
    public static final int TYPE_REBOOT = 0;
    public static final int TYPE_POWER_CONSUMING = 1;
    public static final int TYPE_SIGNAL = 2;
    public static final int TYPE_WIFI = 3;
    public static final int TYPE_BLUETOOTH = 4;
    public static final int TYPE_CAMERA = 5;
    public static final int TYPE_SUGGESTION = 6;
    public static final int TYPE_NONSYSTEMAPP = 7;
    public static final int TYPE_SYSTEMAPP = 8;
    public static final int TYPE_INDEPENDENT_APP = 9;
    public static final int TYPE_MORE = 10;
    public static final int TYPE_HARDWARE = 11;
    public static final int TYPE_SYSTEM = 12;
    public static final int TYPE_XIAOMI_SERVICE = 13;
    public static final int TYPE_XIAOMI_FAMILY = 14;
    public static final int TYPE_APP = 15;
    public static final int TYPE_MAX = 16;

    /**
     * Several extra keys share values with payload keys: EXTRA_PACKAGE_NAME and PACKAGE_NAME are
     * both "packageName", and the two app-version extras match APP_VERSION_NAME and
     * APP_VERSION_CODE. The same string serves as intent extra and JSON field.
     */
    public static final String EXTRA_FEEDBACK_TYPE = "extra_feedback_type";
    public static final String EXTRA_PACKAGE_NAME = "packageName";
    public static final String EXTRA_SERVER_ID = "serverId";
    public static final String EXTRA_APP_TITLE = "appTitle";
    public static final String EXTRA_APP_VERSION_NAME = "appVersionName";
    public static final String EXTRA_APP_VERSION_CODE = "appVersionCode";
    public static final String EXTRA_FEEDBACK_TEXT = "extra_feedback_text";
    public static final String EXTRA_FEEDBACK_REPORT = "feedbackReport";
    public static final String EXTRA_FEEDBACK_TITLE ="feed_title";
    
    /**
     * Server-side string codes do not follow the int codes above: TYPE_BLUETOOTH is 4 while its
     * string is "100", so one cannot be computed from the other. Only eleven of the sixteen int
     * types have a string code here.
     */
    public static final String TYPE_REBOOT_STRING = "12";
    public static final String TYPE_POWER_CONSUMING_STRING = "13";
    public static final String TYPE_SIGNAL_STRING = "14";
    public static final String TYPE_WIFI_STRING = "15";
    public static final String TYPE_BLUETOOTH_STRING = "100";
    public static final String TYPE_CAMERA_STRING = "101";
    public static final String TYPE_SUGGESTION_STRING = "18";
    public static final String TYPE_NONSYSTEMAPP_STRING = "97";
    public static final String TYPE_INDEPENDENT_APP_STRING = "0";
    public static final String TYPE_HARDWARE_STRING = "137";
    public static final String TYPE_SYSTEM_STRING = "138";

    /**
     * These match the final segments of DRAFT_SUMMARY_PATH and DRAFT_SYSVERSION_PATH, for code
     * that works with bare file names inside the draft directory.
     */
    public static final String SYSVERSION_FILE_NAME = "sys_version.txt";
    public static final String SUMMARY_FILE_NAME = "summary.txt";
    public static final int MAX_REPORT_SIZE = 5;

    /**
     * 100 * 1024 = 102400 bytes, and the long type keeps comparisons with file lengths in long
     * arithmetic.
     */
    public static final long MAX_UPLOAD_SIZE_FOR_2G_3G = 100*1024;

    public static final String MICLOUD_LOG_FILE_PREFIX = "micloud_";
    public static final String KLO_LOG_FILE_PREFIX = "android_klo_";

    public static final String MICLOUD_LOG_PATH = "/data/system/dropbox";

    public static final String REPORT_TIMESTAMP = "timestamp";
   

    public static final int COMMON_PROBLEM = 1;
    public static final int HOT_PROBLEM = 0;

    public static final String HOT_PROBLEM_CONTENT = "hot_problem_content";
    public static final String HOT_PROBLEM_NUM = "hot_problem_num";
    public static final String HOT_PROBLEM_SERVER_ID = "hot_problem_server_id";
    public static final String HOT_PROBLEM_PACKAGE_NAME = "hot_problem_package_name";

    
    /**
     * In ImageUpload, IMAGE_UPLOAD_APP_ID and IMAGE_UPLOAD_SIGN are request parameters, and the
     * version keys go inside the request JSON. IMAGE_UPLOAD_APP_ID has the same value as APP_ID.
     */
    public static final String IMAGE_UPLOAD_APP_ID = "appId";
    public static final String IMAGE_UPLOAD_APP_VERSION = "appVersion";
    public static final String IMAGE_UPLOAD_OS_VERSION = "osVersion";
    public static final String IMAGE_UPLOAD_MIUI_VERSION = "miuiVersion";
    public static final String IMAGE_UPLOAD_SIGN = "sign";

    /**
     * 1024 * 512 = 524288 bytes.
     */
    public static final int BUFF_SIZE = 1024 * 512;
    public static final String APP_LIVETALK = "com.miui.livetalk";
    public static final int APP_ID_LIVETALK = 101;
    public static final int APP_ID_MIUI = 2;
    /**
     * The reference is final but the HashMap itself is mutable and unsynchronized. get returns
     * null for any package not in the map, so callers must check for null before unboxing to int.
     */
    public final static HashMap<String, Integer> sIndependentAppIdMap;

    static {
        // Static blocks run in textual order after the field initializers above, so the map is
        // filled before any other class can read it.
        sIndependentAppIdMap = new HashMap<String, Integer>();
        sIndependentAppIdMap.put(APP_LIVETALK, APP_ID_LIVETALK);
    }

}
