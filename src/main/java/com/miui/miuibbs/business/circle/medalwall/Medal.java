/*
 * Models one medal, which is read from and written to JSON and passed between Android components
 * as a Parcelable. The JSON path uses the key constants below: parseMedal builds a JSONObject and
 * hands it to the JSON constructor, and packMedal goes through toJson. The Parcel path is the
 * Parcel constructor, which CREATOR calls, paired with writeToParcel.
 */
package com.miui.miuibbs.business.circle.medalwall;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Medal implements Parcelable{

    public static final String TAG = Medal.class.getSimpleName();
    public static final String ICON = "icon";
    public static final String IMG = "img";
    public static final String NAME = "name";
    public static final String ORDER = "displayorder";
    public static final String DESCRIPTION = "description";
    public static final String RANK = "rank";
    public static final String GRAYIMG = "grayImg";
    public static final String BIGIMAGE = "bigImage";
    public static final String URL = "url";

    public String icon;
    public String img;
    public String grayImg;
    public String name;
    public int displayorder;
    public String description;
    public int rank;
    public String url;
    public boolean bigImg;

    Medal(String icon, String img, String name, int displayorder, String description, int rank) {
        this.icon = icon;
        this.img = img;
        this.name = name;
        this.displayorder = displayorder;
        this.description = description;
        this.rank = rank;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or reordering a
     * field on one side only shifts every later value. bigImg is not part of the parcel, so it
     * comes back false.
     */
    Medal(Parcel in) {
        icon = in.readString();
        img = in.readString();
        grayImg = in.readString();
        name = in.readString();
        displayorder = in.readInt();
        description = in.readString();
        rank = in.readInt();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(icon);
        dest.writeString(img);
        dest.writeString(grayImg);
        dest.writeString(name);
        dest.writeInt(displayorder);
        dest.writeString(description);
        dest.writeInt(rank);
        dest.writeString(url);
    }

    public static final Creator<Medal> CREATOR = new Creator<Medal>() {

        @Override
        public Medal createFromParcel(Parcel in) {
            return new Medal(in);
        }

        @Override
        public Medal[] newArray(int size) {
            return new Medal[size];
        }
    };

    /**
     * optString gives "" and optInt gives 0 for a missing key, so an absent field never throws
     * here. grayImg, url and bigImg are not read from JSON and keep their defaults (null, null,
     * false).
     */
    Medal(JSONObject jsonObject) {
        icon = jsonObject.optString(ICON);
        img = jsonObject.optString(IMG);
        name = jsonObject.optString(NAME);
        displayorder = jsonObject.optInt(ORDER);
        description = jsonObject.optString(DESCRIPTION);
        rank = jsonObject.optInt(RANK);
    }

    /**
     * Writes only icon, img, name, displayorder, description and rank, the same six keys the JSON
     * constructor reads, so a Medal survives a JSON round trip only in those fields.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(ICON, icon);
        jsonObject.put(IMG, img);
        jsonObject.put(NAME, name);
        jsonObject.put(ORDER, displayorder);
        jsonObject.put(DESCRIPTION, description);
        jsonObject.put(RANK, rank);
        return jsonObject;
    }

    /**
     * A null medal gives null rather than an exception.
     */
    public static String packMedal(Medal medal) throws JSONException {
        if (medal == null) {
            return null;
        }
        final JSONObject jsonObject = medal.toJson();
        return jsonObject.toString();
    }

    /**
     * A null string gives null; text that is not a JSON object throws JSONException from the
     * JSONObject constructor.
     */
    public static Medal parseMedal(String json) throws JSONException {
        if (json == null) {
            return null;
        }
        final JSONObject jsonObject = new JSONObject(json);
        return new Medal(jsonObject);
    }

}
