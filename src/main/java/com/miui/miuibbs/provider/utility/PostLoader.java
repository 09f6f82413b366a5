/*
 * Loads a single post, given tid and pid, through SoapLoader's cookie request. The body is first
 * read as a JSON array whose first object becomes a Post. Any other outcome falls through to
 * reading the body as a BizResult, whose description reaches the optional callback, and the loader
 * yields null.
 */
package com.miui.miuibbs.provider.utility;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.api.BizResult;
import com.miui.miuibbs.api.Path;
import com.miui.miuibbs.provider.Post;
import com.miui.miuibbs.util.UriUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PostLoader extends SoapLoader {

    private SoapLoader.ErrorCallback mCb;
    public PostLoader(Context context, String tid, String pid, SoapLoader.ErrorCallback cb) {
        super(context.getApplicationContext(), getUri(tid, pid).toString());
        mCb = cb;
    }

    private static Uri getUri(String tid, String pid) {
        Map<String, String> queries = new HashMap<String, String>();
        queries.put("tid", tid);
        queries.put("pid", pid);
        Uri uri = UriUtil.buildUri(UriUtil.getRemoteAuthority(), ApiManager
                .getInstance().getPath(Path.KEY_POST_LIST), queries);
        return uri;
    }

    @Override
    protected Object parseContent(String content) {
        Gson gson = new Gson();
        if (content != null) {
            try {
                JSONArray jObject = new JSONArray(content);
                // An empty array is not a post; it continues to the BizResult attempt below.
                if (jObject.length() != 0) {
                    return new Post(jObject.optJSONObject(0));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached when content is null, is not a JSON array, or is an empty array; an object body
        // such as an error reply decodes as BizResult.
        try {
            if (content != null && mCb != null) {
                BizResult res = gson.fromJson(content, BizResult.class);
                if (res != null) {
                    mCb.onErrorCallback(res.getDesc());
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }
}
