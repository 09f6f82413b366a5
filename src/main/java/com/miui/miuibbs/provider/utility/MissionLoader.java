/*
 * Loads the mission list through FileCacheLoader, keeping the body in a file named my_mission
 * under the app cache directory. parseContent unwraps the BaseResponse envelope and decodes its
 * data field as a MissionInfo array.
 */
package com.miui.miuibbs.provider.utility;

import android.content.Context;

import com.google.gson.Gson;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.provider.BaseResponse;
import com.miui.miuibbs.provider.MissionInfo;
import com.miui.miuibbs.util.UriUtil;

import java.io.File;

public class MissionLoader extends FileCacheLoader {
    private static final String DEFAULT_FILE = "my_mission";

    public MissionLoader(Context context) {
        super(context, getUri(), getCache(context));
    }

    private static String getUri() {
        return UriUtil.buildUri(ApiManager.getInstance().getPath("Path2/GET_MISSIONS")).toString();
    }

    private static File getCache(Context context) {
        return new File(context.getCacheDir(), DEFAULT_FILE);
    }

    @Override
    protected Object parseContent(String content) {
        Gson gson = new Gson();
        BaseResponse baseResponse = gson.fromJson(content, BaseResponse.class);
        // A null envelope, as Gson gives for empty content, or a non-success flag yields null
        // instead of an array.
        if (baseResponse != null && baseResponse.isSuccess()) {
            return gson.fromJson(baseResponse.data,
                    MissionInfo[].class);
        }
        return null;
    }
}
