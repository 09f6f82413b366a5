/*
 * Loads a MyInfo record through FileCacheLoader, caching the body in my_info under the app cache
 * directory. parseContent unwraps the BaseResponse envelope; a body Gson cannot parse or a
 * non-success envelope is reported with its raw content through LogUtils, and the loader yields
 * null.
 */
package com.miui.miuibbs.provider.utility;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.provider.BaseResponse;
import com.miui.miuibbs.provider.MyInfo;
import com.miui.miuibbs.util.LogUtils;
import com.miui.miuibbs.util.UriUtil;

import java.io.File;

public class MyInfoLoader extends FileCacheLoader {
    private static final String DEFAULT_FILE = "my_info";
    private static final String TAG = "my_info_loader";
    /**
     * Resolved once when the class loads, so both the request URI and error reports use that same
     * path.
     */
    private static final String sPath = ApiManager.getInstance().getPath(Path.KEY_MY_INFO);

    public MyInfoLoader(Context context) {
        // cache is kept for one day
        super(context, getUri(), getCache(context), 86400000L);
    }

    private static String getUri() {
        return UriUtil.buildUri(sPath).toString();
    }

    private static File getCache(Context context) {
        return new File(context.getCacheDir(), DEFAULT_FILE);
    }

    @Override
    protected Object parseContent(String content) {
        Gson gson = new Gson();
        BaseResponse baseResponse = null;
        try {
            baseResponse = gson.fromJson(content, BaseResponse.class);
        } catch (JsonParseException e) {
            // baseResponse stays null here, so the else branch below reports the same body a
            // second time.
            LogUtils.errorReport(TAG, sPath, null, null, content);
        }
        if (baseResponse != null && baseResponse.isSuccess()) {
            // Only the envelope parse is guarded; a JsonParseException while decoding data is not
            // caught here.
            return gson.fromJson(baseResponse.data, MyInfo.class);
        } else {
            LogUtils.errorReport(TAG, sPath, null, null, content);
        }
        return null;
    }
}
