/*
 * Models a user's medal wall: counts, rank, avatar and two medal lists, personal (pmedal) and
 * public (smedal). The JSON constructor parses each list through parseMedals, which creates a
 * Medal from each array element. toJson and packMedalWall serialize back, turning each list into a
 * JSON array string with packMedals.
 */
package com.miui.miuibbs.business.circle.medalwall;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedalWall {

    public static final String TAG = MedalWall.class.getSimpleName();
    public static final String PCOUNT = "pcount";
    public static final String SCOUNT = "scount";
    public static final String AVATAR = "avatar";
    public static String COUNT = "count";
    public static String RANK = "rank";
    public static String PMEDAL = "pmedal";
    public static String SMEDAL = "smedal";

    public int pcount;
    public int scount;
    public String avatar;
    public int count;
    public int rank;
    public List<Medal> pmedal;
    public List<Medal> smedal;

    MedalWall(int count, int rank, List<Medal> pmedal, List<Medal> smedal) {
        this.count = count;
        this.rank = rank;
        this.pmedal = pmedal;
        this.smedal = smedal;
    }

    MedalWall(JSONObject jsonObject) {
        // Missing numeric keys give 0. avatar is not read here and stays null.
        pcount = jsonObject.optInt(PCOUNT);
        scount = jsonObject.optInt(SCOUNT);
        count = jsonObject.optInt(COUNT);
        count = jsonObject.optInt(COUNT);
        rank = jsonObject.optInt(RANK);
        try {
            // A missing key gives "", which JSONArray rejects with JSONException. A list that fails
            // stays null; the other list is still parsed.
            pmedal = parseMedals(jsonObject.optString(PMEDAL));
        } catch (JSONException e) {
            Log.d(TAG, "JSONException: " + e.toString());
        }
        try {
            smedal = parseMedals(jsonObject.optString(SMEDAL));
        } catch (JSONException e) {
            Log.d(TAG, "JSONException: " + e.toString());
        }
    }

    /**
     * pcount, scount, avatar and the lists come from this object, while count and rank come from
     * the argument. packMedalWall passes the same object, so the two agree there. Each list is
     * stored as a string holding a JSON array, not as a nested array. The constructor reads either
     * form, because optString returns the string itself, or the text of an array.
     */
    public String toJson(MedalWall medalWall) throws JSONException {
        JSONObject object = new JSONObject();
        object.put(PCOUNT, pcount);
        object.put(SCOUNT, scount);
        object.put(AVATAR, avatar);
        object.put(COUNT, medalWall.count);
        object.put(RANK, medalWall.rank);
        object.put(PMEDAL, packMedals(pmedal));
        object.put(SMEDAL, packMedals(smedal));
        return object.toString();
    }

    public String packMedalWall(MedalWall medalWall) throws JSONException {
        return medalWall.toJson(medalWall);
    }

    /**
     * A null list gives null. An empty list gives "[]".
     */
    public static String packMedals(List<Medal> medals) throws JSONException {
        if (medals == null) {
            return null;
        }
        final JSONArray jsonArray = new JSONArray();
        for (Medal medal : medals) {
            jsonArray.put(medal.toJson());
        }
        return jsonArray.toString();
    }

    /**
     * A null string gives null, but "" or other text that is not an array throws JSONException.
     * Elements are read in array order, so the list keeps the server's order.
     */
    public static List<Medal> parseMedals(String json) throws JSONException {
        if (json == null) {
            return null;
        }
        final JSONArray jsonArray = new JSONArray(json);
        final List<Medal> tMedals = new ArrayList<>();
        final int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            tMedals.add(new Medal(jsonArray.optJSONObject(i)));
        }
        return tMedals;
    }
}
