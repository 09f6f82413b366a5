/*
 * Supplies the recommended-items list by pairing a loader that reads a "recommends" cache file
 * with an updater that writes server content into the same file. Both inner classes parse through
 * the shared static parseContent, which turns a JSON array string into Recommend objects. The
 * updater either replaces the cache with new content or, when appending a page, merges the cached
 * and new items and writes the combined array back.
 */
package com.miui.miuibbs.provider.utility;

import android.content.Context;

import com.miui.miuibbs.provider.Recommend;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RecommendListDataProvider extends DataProvider {


    public int mLimit = 10;

    public RecommendListDataProvider(Context c) {
        super(new RecommendDataLoader(c, getCache(c)), new RecommendDataUpdater(c, getCache(c)));
    }

    public static String getUpdateUri() {
        return getUpdateUri(-1);
    }

    /**
     * A page of -1 passes null for "page", as the no-argument form does. Other pages go as decimal
     * text, e.g. 3 gives "3".
     */
    public static String getUpdateUri(int page) {
        return UriUtil.buildUri("app/index/recommend", UriUtil.queryBuilder()
                .put("page", page != -1 ? String.valueOf(page) : null)
                .build()).toString();
    }



    private static File getCache(Context c) {
        return new File(c.getCacheDir(), "recommends");
    }

    /**
     * A JSONException stops parsing and returns the items read so far, so a bad file or page gives
     * a shorter or empty list instead of an error.
     */
    private static Object parseContent(String content) {
        List<Recommend> recommends = new ArrayList<Recommend>();
        try {
            JSONArray array = new JSONArray(content);
            for (int i = 0, len = array.length(); i < len; i++) {
                recommends.add(new Recommend(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return recommends;
    }


    private static class RecommendDataLoader extends DataLoader {

        public RecommendDataLoader(Context context, File cache) {
            super(context, cache);
        }

        @Override
        protected Object loadCache(File cache) throws IOException {
            return RecommendListDataProvider.parseContent(Util.readFile(cache));
        }

    }
    private static class RecommendDataUpdater extends DataUpdater {

        public RecommendDataUpdater(Context context, File cache) {
            super(context, cache);
        }

        @Override
        protected void updateCache(File cache, String content, boolean append) throws IOException {
            if (append) {
                // When appending, the new page's items follow the cached ones and all of them are
                // written out again through toJson. If that fails, the unmerged new content is
                // written instead.
                List<Recommend> recommends = (List<Recommend>) RecommendListDataProvider.parseContent(Util.readFile(cache));
                recommends.addAll((List<Recommend>) RecommendListDataProvider.parseContent(content));
                try {
                    JSONArray array = new JSONArray();
                    for (Recommend r : recommends) {
                        array.put(r.toJson());
                    }
                    content = array.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Without append, the server content replaces the cache as-is.
            Util.writeFile(mCache, content);
        }

    }
}
