/*
 * Holds a check-in result filled by Gson from JSON. Each field gets its value from the key that
 * matches its name, or from the name given in @SerializedName, and stays at zero when that key is
 * missing.
 */
package com.miui.miuibbs.provider;

import com.google.gson.annotations.SerializedName;

public class CheckInfo {

    /**
     * Filled from the JSON key "error", not "checked". getChecked is true only when the value is
     * exactly 1, so a missing key, which leaves 0, reads as false.
     */
    @SerializedName("error")
    private int checked;

    public boolean getChecked() {
        return checked == 1;
    }

    private int total;

    public static final String TOTAL = "total";

    public int getTotal() {
        return total;
    }

    private int continuum;

    public static final String CONTINUUM = "continuum";

    public int getContinuum() {
        return continuum;
    }

    private int level;

    public static final String LEVEL = "level";

    public int getLevel() {
        return level;
    }

    private long lasttime;

    public static final String LASTTIME = "lasttime";

    public long getLasttime() {
        return lasttime;
    }

}
