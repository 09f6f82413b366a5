package com.miui.miuibbs.provider;

import com.google.gson.JsonElement;

/**
 * Reply envelope {"error":0,"desc":"...","data":...}. data is kept as JSON so each caller parses
 * it into its own type.
 */
public class BaseResponse {
    public int error;
    public String desc;
    public JsonElement data;

    public boolean isSuccess() {
        return error == 0;
    }
}
