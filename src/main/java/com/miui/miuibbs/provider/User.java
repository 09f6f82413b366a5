/*
 * Describes a forum user by id and avatar URL, and converts to and from a JSON object with uid and
 * avatar keys. The middle and small avatar URLs are derived from the big one by text replacement,
 * so only uid and the big avatar are written back. Static tables of group ids decide badge colors
 * and group checks, and each table is searched with binary search.
 */
package com.miui.miuibbs.provider;

import com.miui.miuibbs.R;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    public static final String UID = "uid";
    public static final String AVATAR = "avatar";

    public final String uid;
    public final String avatar_big;
    public final String avatar_middle;
    public final String avatar_small;

    public User(String uid, String avatarBig) {
        this.uid = uid;
        this.avatar_big = avatarBig;
        // Replaces every "big" in the URL, so ".../big/1.jpg" becomes ".../middle/1.jpg"; a null
        // avatarBig throws NullPointerException.
        this.avatar_middle = avatar_big.replace("big", "middle");
        this.avatar_small = avatar_big.replace("big", "small");
    }

    public User(JSONObject userJson) throws JSONException {
        uid = userJson.getString(UID);
        avatar_big = userJson.getString(AVATAR);
        avatar_middle = avatar_big.replace("big", "middle");
        avatar_small = avatar_big.replace("big", "small");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(UID, uid);
        json.put(AVATAR, avatar_big);
        return json;
    }

    /**
     * The literals never match, so this table and sPremiumGroup take their second array; every
     * table must stay in ascending order, because Arrays.binarySearch gives undefined results on
     * unsorted input.
     */
    public static final int[] sManagerGroup = "english".equals("default channel")
            ? new int[]{1, 2, 38, 53, 55} : new int[]{1, 2, 17, 18, 19, 34, 47, 51, 62, 66};

    private static final int[] sPremiumGroup = "english".equals("default channel")
            ? new int[]{3, 16, 35, 36, 37, 39, 43, 44, 56, 58, 62, 63, 64, 69, 70, 78, 79, 81, 82, 83, 84, 85, 86, 88, 90, 91}
            : new int[]{3, 16, 29, 35, 36, 37, 38, 39, 42, 44, 46, 48, 49, 54, 55, 56, 57, 59, 60, 64};

    private static final int[] sTestGroup = new int[]{1, 34, 51, 63};

    /**
     * Manager groups are checked before premium groups; with the arrays in effect, 17 gives red,
     * 29 gives green and 4 gives transparent.
     */
    public static int getGroupBgColorRes(int groupId) {
        return Arrays.binarySearch(sManagerGroup, groupId) >= 0 ? R.color.color_red :
                Arrays.binarySearch(sPremiumGroup, groupId) >= 0 ? R.color.color_green : R.color.color_transparent;
    }

    public static int getGroupTextColorRes(int groupId) {
        // White text for any manager or premium id, which pairs with the red or green backgrounds
        // from getGroupBgColorRes.
        return isAdvancedGroup(groupId) ? R.color.color_white : R.color.topic_secondary_text;
    }

    public static boolean isTestGroup(int groupId) {
        return Arrays.binarySearch(sTestGroup, groupId) >= 0;
    }

    public static boolean isAdvancedGroup(int groupId) {
        return Arrays.binarySearch(sManagerGroup, groupId) >= 0 || Arrays.binarySearch(sPremiumGroup, groupId) >= 0;
    }
}
