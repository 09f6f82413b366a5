/*
 * Collects app-wide constant values: integer flags and sentinels, JPEG and folder settings, a
 * device identifier, channel names, many platform package names, and two lists built when the
 * class is loaded. The system package list picks out some of those package names. The menu list
 * turns two forum paths from the API manager into full URI strings during static initialization.
 * So ApiManager.getInstance() must already be able to resolve those paths the first time any field
 * of this class is read.
 */
package com.miui.miuibbs.utility;

import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.util.Build;
import com.miui.miuibbs.util.UriUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Constants {

    /**
     * Line separator used when joining text.
     */
    public static final String NL = "\n";
    /**
     * Scroll distance in pixels past which a list offers its floating refresh button.
     */
    public static final int SCROLL_THRESHOLD = 1000;
    public static final int FALSE = 0;
    public static final int TRUE = 1;
    /**
     * Selection sentinels: 0 marks an invalid selection, -1 one that has not been set yet.
     */
    public static final int SELECTION_INVALID = 0;
    public static final int SELECTION_UNDEFINED = -1;

    /**
     * MIME type and file suffix used together when saving JPEG images under the MiuiBBS directory
     * name below.
     */
    public static final String MIME_TYPE_JPEG = "image/jpeg";
    public static final String TYPE_JPEG = ".jpg";
    public static final String MIUIBBS_DIRECTORY = "MiuiBBS";

    /**
     * Sentinel length of -1, meaning no valid length is known.
     */
    public static final int INVALID_LENGTH = -1;
    public static final int INVALID_SELECTION_ID = 0;

    /**
     * Key for the flag that suppresses the pop-up advertisement.
     */
    public static final String NOT_SHOW_POP_ADV = "NOT_SHOW_POP_ADV";

    // build params
    public static final String FROM_CLIENT = Build.IS_MIFOUR ? "cancro4" : Build.DEVICE;
    /**
     * Compared with CHANNEL_DEFAULT in PushManager.ensureInit. The two literals differ, so that
     * comparison never finds them equal.
     */
    public static final String CHANNEL_ENGLISH = "english";
    public static final String CHANNEL_DEFAULT = "default channel";

    /**
     * Package names of platform and vendor apps, used to recognise or target other apps.
     */
    public static final String PACKAGE_MMS = "com.android.mms";
    public static final String PACKAGE_GAMECENTER = "com.xiaomi.gamecenter";
    public static final String PACKAGE_VIDEO = "com.miui.video";
    public static final String PACKAGE_MARKET = "com.xiaomi.market";
    public static final String PACKAGE_SECURITY_CENTER = "com.miui.securitycenter";
    public static final String PACKAGE_MUSIC = "com.miui.player";
    public static final String PACKAGE_CONTACTS = "com.android.contacts";
    public static final String PACKAGE_BROWSER = "com.android.browser";
    public static final String PACKAGE_HOME = "com.miui.home";
    public static final String PACKAGE_CLOUDSERVICE = "com.miui.cloudservice";
    public static final String PACKAGE_GALLERY = "com.miui.gallery";
    public static final String PACKAGE_XMPASS = "com.xiaomi.pass";
    public static final String PACKAGE_VIRTUALSIM = "com.miui.virtualsim";
    public static final String PACKAGE_NETWORKASSISTANT = "com.miui.networkassistant";
    public static final String PACKAGE_YELLOWPAGE = "com.miui.yellowpage";
    public static final String PACKAGE_VOIP = "com.miui.voip";
    public static final String PACKAGE_FMRADIO = "com.miui.fmradio";
    public static final String PACKAGE_COMPASS = "com.miui.compass";
    public static final String PACKAGE_NOTES = "com.miui.notes";
    public static final String PACKAGE_SECURITYADD = "com.miui.securityadd";
    public static final String PACKAGE_THEME_MANAGER = "com.android.thememanager";
    public static final String PACKAGE_UPDATER = "com.android.updater";
    public static final String PACKAGE_SETTINGS = "com.android.settings";
    public static final String PACKAGE_MIUIBBS = "com.miui.miuibbs";
    public static final String PACKAGE_PHONE = "com.android.phone";
    public static final String PACKAGE_CALCULATOR = "com.android.calculator2";
    public static final String PACKAGE_KEYGUARD = "com.android.keyguard";
    public static final String PACKAGE_DESKCLOCK = "com.android.deskclock";
    public static final String PACKAGE_SOUND_RECORDER = "com.android.soundrecorder";
    public static final String PACKAGE_SYSTEMUI = "com.android.systemui";
    public static final String PACKAGE_CALENDAR = "com.android.calendar";
    public static final String PACKAGE_WEATHER = "com.miui.weather2";
    public static final String PACKAGE_VOICE_ASSIST = "com.miui.voiceassist";
    public static final String PACKAGE_FILEEXPLORER = "com.android.fileexplorer";
    public static final String PACKAGE_DOWNLOADS = "com.android.providers.downloads";
    public static final String PACKAGE_MIPAY_WALLET = "com.mipay.wallet";
    public static final String PACKAGE_HEALTH = "com.xiaomi.hm.health"; // APP运动健康

    /**
     * Fixed-size list from Arrays.asList: contains() works, but add or remove throws
     * UnsupportedOperationException. Only some of the package names above are in it; MMS, video
     * and market, for example, are not.
     */
    public static final List<String> sSystemPackages = Arrays.asList(PACKAGE_GALLERY, PACKAGE_KEYGUARD, PACKAGE_THEME_MANAGER
            , PACKAGE_SETTINGS, PACKAGE_CALENDAR, PACKAGE_WEATHER, PACKAGE_NOTES, PACKAGE_GAMECENTER
            , PACKAGE_FILEEXPLORER, PACKAGE_YELLOWPAGE, PACKAGE_COMPASS, PACKAGE_DOWNLOADS, PACKAGE_DESKCLOCK, PACKAGE_SOUND_RECORDER, PACKAGE_FMRADIO
            , PACKAGE_CALCULATOR, PACKAGE_VOICE_ASSIST, PACKAGE_SYSTEMUI, PACKAGE_KEYGUARD, PACKAGE_VOIP, PACKAGE_VIRTUALSIM, PACKAGE_CLOUDSERVICE, PACKAGE_MIUIBBS, PACKAGE_HOME, PACKAGE_HEALTH, PACKAGE_MIPAY_WALLET);

    /**
     * Anonymous ArrayList subclass filled by an instance initializer when the class loads. The
     * list itself stays mutable, even though the field is final.
     */
    public static final List<String> NO_DISPLAY_ACTION_MENU = new ArrayList<String>(){{
        // Each entry is the full URI string for a forum page. Callers match a page's URL against
        // these strings with string equality, so both sides must be built the same way through
        // UriUtil.buildUri.
        add(UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_FORUM_DISPLAY)).toString());
        add(UriUtil.buildUri(ApiManager.getInstance().getPath(Path.KEY_MAJOR_FORUM)).toString());
    }};
}
