package com.miui.miuibbs.provider.utility;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.miui.miuibbs.provider.Topic;
import com.miui.miuibbs.util.UriUtil;
import com.miui.miuibbs.utility.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The topic list of one forum, kept in a cache file per forum. Pages are asked for by the
 * lastpost of the last topic shown.
 */
public class TopicListDataProvider extends DataProvider {

    public TopicListDataProvider(Context c, String fid) {
        super(new TopicDataLoader(c, getCache(c, fid)), new TopicDataUpdater(c, getCache(c, fid)));
    }

    /**
     * A lastPost below 0 asks for the first page.
     */
    public static String getUpdateUri(String fid, long lastPost) {
        return UriUtil.buildUri("app/forum/topiclist", UriUtil.queryBuilder()
                .put("fid", fid)
                .put("lastpost", lastPost >= 0 ? String.valueOf(lastPost) : null)
                .build()).toString();
    }

    private static File getCache(Context c, String fid) {
        return new File(c.getCacheDir(), "topics_" + fid);
    }

    /**
     * A reply that is not a topic array gives an empty list.
     */
    static List<Topic> parseTopics(String content) {
        List<Topic> topics = null;
        try {
            topics = new Gson().fromJson(content, new TypeToken<List<Topic>>() {
            }.getType());
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return topics != null ? topics : new ArrayList<Topic>();
    }

    /**
     * Writes the reply, or with append the cached topics followed by the reply's, as one array.
     */
    static void writeTopics(File cache, String content, boolean append) throws IOException {
        if (append && cache.exists()) {
            List<Topic> topics = parseTopics(Util.readFile(cache));
            topics.addAll(parseTopics(content));
            content = new Gson().toJson(topics);
        }
        Util.writeFile(cache, content);
    }

    static class TopicDataLoader extends DataLoader {

        public TopicDataLoader(Context context, File cache) {
            super(context, cache);
        }

        @Override
        protected Object loadCache(File cache) throws IOException {
            return parseTopics(Util.readFile(cache));
        }
    }

    static class TopicDataUpdater extends DataUpdater {

        public TopicDataUpdater(Context context, File cache) {
            super(context, cache);
        }

        @Override
        protected void updateCache(File cache, String content, boolean append) throws IOException {
            writeTopics(cache, content, append);
        }
    }
}
