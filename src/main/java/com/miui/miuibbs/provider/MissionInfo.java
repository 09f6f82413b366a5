package com.miui.miuibbs.provider;

import com.google.gson.JsonElement;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * A mission of the mission list. group 0 is a normal mission, 1 an advanced one; status 0, 1 or 2
 * picks the button state. instruction is a segment array like a post message.
 */
public class MissionInfo {
    private String id;
    private String name;
    private String prize;
    private int status;
    private String statusWord;
    private String url;
    private String iconUrl;
    private JsonElement instruction;
    private String condition;
    private String cycle;
    private int group;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrize() {
        return prize;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusWord() {
        return statusWord;
    }

    public String getUrl() {
        return url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * The instruction may come as a segment array or as a string holding one; anything that does
     * not parse gives an empty list.
     */
    public List<Segment> getInstruction() {
        if (instruction == null || instruction.isJsonNull()) {
            return new ArrayList<Segment>();
        }
        try {
            return Segment.parseSegment(instruction.isJsonPrimitive()
                    ? instruction.getAsString() : instruction.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<Segment>();
        }
    }

    public String getCondition() {
        return condition;
    }

    public String getCycle() {
        return cycle;
    }

    public int getGroup() {
        return group;
    }
}
