/*
 * Specializes the phone-model select option so the form can preselect the current device.
 * indexOfModel reads the device name and model flags from the app's Build helper, turns them into
 * one of the option keys held in the constants, and then finds that key's position in the sorted
 * item list. The checks run in a fixed order: the device-name map first, then each family flag,
 * and last a match of an item's display name against the device name. Any path gives -1 when the
 * server's list lacks the chosen key.
 */
package com.miui.miuibbs.provider.option;

import com.miui.miuibbs.util.Build;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneModelOption extends FeedbackSelectOption {

    /**
     * The option id this class handles, as a string so it can be compared with the JSON optionid.
     */
    public static final String ID = String.valueOf(PHONE_MODEL);

    private static final String MI_ONE = "12";
    private static final String MI_ONE_S = "29";
    private static final String MI_TWO = "36";
    private static final String MI_TWO_S = "38";
    private static final String MI_TWO_A = "39";
    private static final String MI_THREE_CDMA = "52";
    private static final String MI_THREE_WCDMA = "46";
    private static final String MI_THREE_TDSCDMA = "43";
    private static final String MI_FOUR_WCDMA = "59";
    private static final String MI_FOUR_CDMA = "60";
    private static final String MI_FOUR_LTE_CM = "61";
    private static final String MI_FOUR_LTE_CU = "64";
    private static final String MI_FOUR_LTE_CT = "71";
    private static final String MI_PAD_ONE = "56";

    private static final String HONGMI_TWO_WCDMA = "48";
    private static final String HONGMI_TWO_A = "72";
    private static final String HONGMI_TWO_TDSCDMA = "42";
    private static final String HONGMI_TWOS_TDSCDMA = "54";
    private static final String HONGMI_TWOS_WCDMA = "67";
    private static final String HONGMI_TWOS_CDMA = "50";
    private static final String HONGMI_TWOS_LTE = "63";
    private static final String HONGMI_TWOX_TDSCDMA = "68";
    private static final String HONGMI_TWOX_WCDMA = "69";
    private static final String HONGMI_TWOX_CDMA = "70";
    private static final String HONGMI_THREE_WCDMA = "55";
    private static final String HONGMI_THREE_TDSCDMA = "65";
    private static final String HONGMI_THREE_LTE = "62";

    private static final String MI_NOTE = "66";
    private static final String MI_NOTE_LTE = "74";

    private static final String HONGMI_NOTE_TWO = "75";
    private static final String HONGMI_NOTE_THREE = "78";
    private static final String HONGMI_NOTE_THREE_LTE = "80";
    private static final String MI_PAD_TWO = "77";
    private static final String MI_FOUR_C = "76";
    private static final String HONGMI_THREE = "79";
    private static final String MI_FIVE = "82";
    private static final String MI_FOUR_S = "81";
    public static final String MI_NOTE_PRO = "73";


    // device name -> option key
    private static final Map<String, String> phoneModelMap = new HashMap<String, String>() {
        {
            // This map is checked before every Build flag in indexOfModel, so a name listed here
            // overrides the family branches below.
            put("leo", MI_NOTE_PRO);
            put("libra", MI_FOUR_C);
            put("virgo", MI_NOTE);
            put("gemini", MI_FIVE);
            put("aqua", MI_FOUR_S);
            put("virgo_lte_ct", MI_NOTE_LTE);
            put("mocha", MI_PAD_ONE);
            put("hermes", HONGMI_NOTE_TWO);
            put("latte", MI_PAD_TWO);
            put("ido", HONGMI_THREE);
            put("lte26007", HONGMI_TWO_A);
            put("hennessy", HONGMI_NOTE_THREE);
            put("kenzo", HONGMI_NOTE_THREE_LTE);
        }
    };

    public PhoneModelOption(JSONObject json) throws JSONException {
        super(json);
    }

    /**
     * Returns a position in the sorted items list, not a key, or -1 when nothing matches.
     */
    public int indexOfModel() {
        final String device = Build.DEVICE;
        int index;
        if (phoneModelMap.containsKey(device)) {
            // Device "gemini" maps to key "82", and that key's index is then looked up among the
            // server's items.
            index = findIndexByKey(phoneModelMap.get(device));
        } else if (Build.IS_MIFOUR) {
            // The nested flags are tested in order: the three LTE variants first, then CDMA, with
            // WCDMA as the fallback.
            index = findIndexByKey(
                    Build.IS_MIFOUR_LTE_CM ? MI_FOUR_LTE_CM
                            : Build.IS_MIFOUR_LTE_CU ? MI_FOUR_LTE_CU
                            : Build.IS_MIFOUR_LTE_CT ? MI_FOUR_LTE_CT
                            : (Build.IS_MIFOUR_CDMA ? MI_FOUR_CDMA : MI_FOUR_WCDMA));
        } else if (Build.IS_MITHREE) {
            index = findIndexByKey(Build.IS_MITHREE_TDSCDMA ? MI_THREE_TDSCDMA :
                    (Build.IS_MITHREE_CDMA ? MI_THREE_CDMA : MI_THREE_WCDMA));
        } else if (Build.IS_MITWO) {
            String key;
            if (Build.IS_MI2A) {
                key = MI_TWO_A;
            } else if (device.startsWith("MI 2S")) {
                key = MI_TWO_S;
            } else {
                key = MI_TWO;
            }
            index = findIndexByKey(key);
        } else if (Build.IS_MIONE) {
            index = findIndexByKey(Build.IS_MI1S ? MI_ONE_S : MI_ONE);
        } else if (Build.IS_HONGMI_TWO) {
            String key;
            // Two exact device names pick their own keys; any other name falls back on the
            // IS_HONGMI_TWO_S flag.
            if ("HM2013022".equals(device)) {
                key = HONGMI_TWO_TDSCDMA;
            } else if ("HM2013023".equals(device)) {
                key = HONGMI_TWO_WCDMA;
            } else {
                if (Build.IS_HONGMI_TWO_S) {
                    key = HONGMI_TWOS_TDSCDMA;
                } else {
                    key = HONGMI_TWOS_WCDMA;
                }
            }
            index = findIndexByKey(key);
        } else if (Build.IS_HONGMI_TWOS_LTE_MTK) {
            index = findIndexByKey(HONGMI_TWOS_LTE);
        } else if (Build.IS_HONGMI_TWOX) {
            String key;
            if (Build.IS_HONGMI_TWOX_CM) {
                key = HONGMI_TWOX_TDSCDMA;
            } else if (Build.IS_HONGMI_TWOX_CT) {
                key = HONGMI_TWOX_CDMA;
            } else {
                key = HONGMI_TWOX_WCDMA;
            }
            index = findIndexByKey(key);
        } else if (Build.IS_HONGMI_THREE) {
            // The literal is the receiver, so this is true when the device name is a suffix of it,
            // an exact match included.
            index = findIndexByKey("lcsh92_wet_tdd".endsWith(device) ?
                    HONGMI_THREE_TDSCDMA : HONGMI_THREE_WCDMA);
        } else if (Build.IS_HONGMI_THREE_LTE) {
            index = findIndexByKey(HONGMI_THREE_LTE);
        } else {
            // Last resort: look for an item whose display name equals the device name;
            // searchItemByName returns null when there is none, and indexOf(null) then gives -1.
            index = items.indexOf(searchItemByName(device));
        }

        return index;
    }

}
