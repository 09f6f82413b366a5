/*
 * Links app package names to feedback forum IDs, and wraps a JSON object of feedback options as a
 * string map. Each FID constant picks one of two literal IDs. The static block then builds a
 * package-to-ID map from those constants, and getIdForPackage looks names up in it. The
 * constructor copies every key of the given JSON object into options. The TYPE codes and the MI
 * SIM ID sit beside these but play no part in the map.
 */
package com.miui.miuibbs.provider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Feedback {
    /**
     * Filled only by the constructor. It is public and mutable, so callers can add or change
     * entries afterwards.
     */
    public final Map<String, String> options = new HashMap<String, String>();
    
    /**
     * The condition compares two different string literals, so it is false and every FID constant
     * takes the value after the colon; for example, FID_FEEDBACK_REBOOT is "513". Because the
     * expression calls equals, these are not compile-time constants: they are set when the class
     * initialises, in the order written.
     */
    public static final String FID_FEEDBACK_REBOOT = "english".equals("default channel") ? "969" : "513";
    public static final String FID_FEEDBACK_POWER_CONSUMING = "english".equals("default channel") ? "970" : "512";    
    public static final String FID_FEEDBACK_CAMERA = "english".equals("default channel") ? "971" : "101";
    public static final String FID_FEEDBACK_BROWSER = "english".equals("default channel") ? "843" : "102";
    /**
     * In the chosen branch MMS and CONTACTS both give "92", so getIdForPackage returns the same ID
     * for both packages.
     */
    public static final String FID_FEEDBACK_MMS = "english".equals("default channel") ? "841" : "92";
    public static final String FID_FEEDBACK_CONTACTS = "english".equals("default channel") ? "842" : "92";
    public static final String FID_FEEDBACK_THEME_MANAGER = "english".equals("default channel") ? "844" : "98";
    public static final String FID_FEEDBACK_SECURITY_CENTER = "english".equals("default channel") ? "845" : "400";
    public static final String FID_FEEDBACK_MUSIC = "english".equals("default channel") ? "846" : "100";
    public static final String FID_FEEDBACK_SETTINGS = "english".equals("default channel") ? "847" : "110";
    public static final String FID_FEEDBACK_VIDEO = "english".equals("default channel") ? "848" : "204";
    public static final String FID_FEEDBACK_PHONE = "english".equals("default channel") ? "840" : "90";
    public static final String FID_FEEDBACK_MARKET = "english".equals("default channel") ? "849" : "103";
    public static final String FID_FEEDBACK_UPDATER = "english".equals("default channel") ? "850" : "108";
    public static final String FID_FEEDBACK_GALLERY = "english".equals("default channel") ? "851" : "99";
    public static final String FID_FEEDBACK_CALCULATOR = "english".equals("default channel") ? "871" : "401";
    public static final String FID_FEEDBACK_YELLOWPAGE = "english".equals("default channel") ? "871" : "411";
    public static final String FID_FEEDBACK_CALENDAR = "english".equals("default channel") ? "854" : "407";
    public static final String FID_FEEDBACK_NOTES = "english".equals("default channel") ? "860" : "236";
    public static final String FID_FEEDBACK_VOICE_ASSIST = "english".equals("default channel") ? "867" : "196";
    public static final String FID_FEEDBACK_COMPASS = "english".equals("default channel") ? "856" : "402";
    public static final String FID_FEEDBACK_FILEEXPLORER = "english".equals("default channel") ? "858" : "140";
    public static final String FID_FEEDBACK_GAMECENTER = "english".equals("default channel") ? "871" : "205";
    public static final String FID_FEEDBACK_DOWNLOADS = "english".equals("default channel") ? "852" : "405";
    public static final String FID_FEEDBACK_FMRADIO = "english".equals("default channel") ? "871" : "527";
    public static final String FID_FEEDBACK_SOUND_RECORDER = "english".equals("default channel") ? "853" : "235";
    public static final String FID_FEEDBACK_WEATHER = "english".equals("default channel") ? "862" : "106";
    public static final String FID_FEEDBACK_SYSTEMUI = "english".equals("default channel") ? "868" : "97";
    public static final String FID_FEEDBACK_DESKCLOCK = "english".equals("default channel") ? "864" : "141";
    public static final String FID_FEEDBACK_HOME = "english".equals("default channel") ? "871" : "95";
    public static final String FID_FEEDBACK_VIRTUALSIM = "english".equals("default channel") ? "855" : "544";
    public static final String FID_FEEDBACK_CLOUDSERVICE = "english".equals("default channel") ? "861" : "520";
    public static final String FID_FEEDBACK_VOIP = "english".equals("default channel") ? "871" : "531";
    public static final String FID_FEEDBACK_MIUIBBS = "english".equals("default channel") ? "857" : "542";
    public static final String FID_FEEDBACK_KEYGUARD = "english".equals("default channel") ? "859" : "96";
    public static final String FID_FEEDBACK_LIVETALK = "english".equals("default channel") ? "871" : "572";
    public static final String FID_FEEDBACK_HEALTH = "english".equals("default channel") ? "871" : "564";
    public static final String FID_FEEDBACK_MIPAY_WALLET = "english".equals("default channel") ? "871" : "521";

    /**
     * A plain literal with no branch; it is not placed in the package map.
     */
    public static final String FID_FEEDBACK_MI_SIM = "638";
    
    public static final String OPTIONS = "options";
    
    /**
     * Walks every key and stores each value through getString. If any lookup throws JSONException,
     * the constructor fails and the partly filled map is lost with the object. Entry order in
     * options follows HashMap, not the JSON text.
     */
    public Feedback(JSONObject obj) throws JSONException {
        Iterator<String> iter = obj.keys();
        while (iter.hasNext()) {
            String k = iter.next();
            options.put(k, obj.getString(k));
        }
    }
    
    /**
     * Filled once by the static block below and only read afterwards.
     */
    private static final Map<String, String> sPackageFidMap;

    /**
     * Int type codes; neither getIdForPackage nor the map uses them.
     */
    public static final int TYPE_REBOOT = 0;
    public static final int TYPE_POWER_CONSUMING = 1;
    public static final int TYPE_CAMERA = 5;
    public static final int TYPE_SYSTEMAPP = 8;

    /**
     * Returns null for any package not listed in the static block, and for a null name, since
     * HashMap accepts a null key and none is stored. For example, "com.miui.notes" yields
     * FID_FEEDBACK_NOTES, which is "236".
     */
    public static String getIdForPackage(String packageName) {
        return sPackageFidMap.get(packageName);
    }

    static {
        // Double-brace initialisation: an anonymous HashMap subclass whose instance initialiser
        // calls put once for each package.
        sPackageFidMap = new HashMap<String, String>() {
            {
                // The reboot, power consuming, camera, live talk and MI SIM IDs have no package
                // entry here, so they can be reached only through their constants.
                put("com.android.browser", FID_FEEDBACK_BROWSER);
                put("com.android.mms", FID_FEEDBACK_MMS);
                put("com.android.contacts",FID_FEEDBACK_CONTACTS);
                put("com.android.thememanager",FID_FEEDBACK_THEME_MANAGER);
                put("com.miui.securitycenter",FID_FEEDBACK_SECURITY_CENTER);
                put("com.miui.player",FID_FEEDBACK_MUSIC);
                put("com.android.settings",FID_FEEDBACK_SETTINGS);
                put("com.miui.video",FID_FEEDBACK_VIDEO);
                put("com.android.phone", FID_FEEDBACK_PHONE);
                put("com.xiaomi.market", FID_FEEDBACK_MARKET);
                put("com.android.updater", FID_FEEDBACK_UPDATER);
                put("com.miui.gallery", FID_FEEDBACK_GALLERY);
                put("com.android.calculator2", FID_FEEDBACK_CALCULATOR);
                put("com.miui.yellowpage", FID_FEEDBACK_YELLOWPAGE);
                put("com.android.calendar", FID_FEEDBACK_CALENDAR);
                put("com.miui.notes", FID_FEEDBACK_NOTES);
                put("com.miui.voiceassist", FID_FEEDBACK_VOICE_ASSIST);                
                put("com.miui.compass", FID_FEEDBACK_COMPASS);   
                put("com.android.fileexplorer", FID_FEEDBACK_FILEEXPLORER);   
                put("com.xiaomi.gamecenter", FID_FEEDBACK_GAMECENTER);   
                put("com.android.providers.downloads", FID_FEEDBACK_DOWNLOADS);
                put("com.miui.fmradio", FID_FEEDBACK_FMRADIO);
                put("com.android.soundrecorder", FID_FEEDBACK_SOUND_RECORDER);                
                put("com.miui.weather2", FID_FEEDBACK_WEATHER);                
                put("com.android.systemui", FID_FEEDBACK_SYSTEMUI);                
                put("com.android.deskclock", FID_FEEDBACK_DESKCLOCK);     
                put("com.miui.home", FID_FEEDBACK_HOME);     
                put("com.miui.virtualsim", FID_FEEDBACK_VIRTUALSIM);     
                put("com.miui.cloudservice", FID_FEEDBACK_CLOUDSERVICE);     
                put("com.miui.voip", FID_FEEDBACK_VOIP);     
                put("com.miui.miuibbs", FID_FEEDBACK_MIUIBBS);
                put("com.android.keyguard", FID_FEEDBACK_KEYGUARD);       
                put("com.xiaomi.hm.health", FID_FEEDBACK_HEALTH);     
                put("com.mipay.wallet", FID_FEEDBACK_MIPAY_WALLET);     
            }
        };
    }
}
