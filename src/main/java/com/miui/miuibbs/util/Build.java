package com.miui.miuibbs.util;

import com.miui.bugreport.util.Globals;

/**
 * Facts about the device and its system build. The phone flags compare the model name with the
 * model families the feedback form knows; the system flags come from system properties.
 */
public class Build {
    public static final String DEVICE = android.os.Build.DEVICE;
    private static final String MODEL = android.os.Build.MODEL == null ? "" : android.os.Build.MODEL.toUpperCase();

    /**
     * The vendor system's UI version name ("V5"), empty on other systems.
     */
    private static final String UI_VERSION = Globals.BIG_VERSION == null ? "" : Globals.BIG_VERSION;
    private static final String INCREMENTAL = android.os.Build.VERSION.INCREMENTAL == null ? ""
            : android.os.Build.VERSION.INCREMENTAL;

    /**
     * True on the vendor's own system, which names its UI version.
     */
    public static final boolean IS_MIUI = UI_VERSION.length() > 0;
    /**
     * Alpha builds say so in their incremental version; development builds number it
     * "major.minor.build", such as "6.3.10".
     */
    public static final boolean IS_ALPHA_BUILD = IS_MIUI && INCREMENTAL.toUpperCase().contains("ALPHA");
    public static final boolean IS_DEVELOPMENT_VERSION = IS_MIUI && !IS_ALPHA_BUILD
            && INCREMENTAL.matches("\\d+\\.\\d+\\.\\d+");

    public static final boolean IS_MIONE = MODEL.startsWith("MI-ONE") || MODEL.startsWith("MI 1");
    public static final boolean IS_MI1S = MODEL.startsWith("MI 1S");
    public static final boolean IS_MITWO = MODEL.startsWith("MI 2");
    public static final boolean IS_MI2A = MODEL.startsWith("MI 2A");
    public static final boolean IS_MITHREE = MODEL.startsWith("MI 3");
    public static final boolean IS_MITHREE_CDMA = IS_MITHREE && MODEL.endsWith("C");
    public static final boolean IS_MITHREE_TDSCDMA = IS_MITHREE && MODEL.endsWith("TD");
    public static final boolean IS_MIFOUR = MODEL.startsWith("MI 4");
    public static final boolean IS_MIFOUR_CDMA = IS_MIFOUR && MODEL.endsWith("C");
    public static final boolean IS_MIFOUR_LTE_CM = IS_MIFOUR && MODEL.endsWith("LTE-CM");
    public static final boolean IS_MIFOUR_LTE_CU = IS_MIFOUR && MODEL.endsWith("LTE-CU");
    public static final boolean IS_MIFOUR_LTE_CT = IS_MIFOUR && MODEL.endsWith("LTE-CT");
    public static final boolean IS_HONGMI_TWO = MODEL.startsWith("HM 2") || MODEL.startsWith("HM2");
    public static final boolean IS_HONGMI_TWO_S = IS_HONGMI_TWO && MODEL.contains("2S");
    public static final boolean IS_HONGMI_TWOS_LTE_MTK = MODEL.startsWith("HM 2S LTE");
    public static final boolean IS_HONGMI_TWOX = MODEL.startsWith("HM 2X");
    public static final boolean IS_HONGMI_TWOX_CM = IS_HONGMI_TWOX && MODEL.endsWith("CM");
    public static final boolean IS_HONGMI_TWOX_CT = IS_HONGMI_TWOX && MODEL.endsWith("CT");
    public static final boolean IS_HONGMI_THREE = MODEL.startsWith("HM 3") && !MODEL.contains("LTE");
    public static final boolean IS_HONGMI_THREE_LTE = MODEL.startsWith("HM 3") && MODEL.contains("LTE");

    public static class VERSION {
        public static final int SDK_INT = android.os.Build.VERSION.SDK_INT;
        /**
         * The number in the vendor UI version name: "V5" gives 5; 0 off the vendor's system.
         */
        public static final int MIUI_INT = parseInt(UI_VERSION.replaceAll("\\D", ""));
    }

    public static class VERSION_CODES extends android.os.Build.VERSION_CODES {
    }

    private static int parseInt(String value) {
        try {
            return value.length() == 0 ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
