package com.miui.miuibbs.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;

import com.miui.miuibbs.BuildConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the server URLs and reads ids out of forum links.
 */
public class UriUtil {
    /**
     * The one setting that points the app at another server: a host:port such as
     * "127.0.0.1:8765". When it is set, every server URL goes to http://host:port; otherwise to
     * https://BuildConfig.AUTHORITY_API.
     */
    public static final String PROPERTY_API_HOST = "bbs.api.host";

    private static final Pattern THREAD_PATH = Pattern.compile("thread-(\\d+)-");
    private static final Pattern FORUM_PATH = Pattern.compile("forum-(\\d+)-");
    private static final Pattern SPACE_PATH = Pattern.compile("space-uid-(\\d+)");
    private static final Pattern TAG_LINK = Pattern.compile("<a\\s+href=\"([^\"]*)\"[^>]*>(.*?)</a>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Scheme and authority of the server, without a path or a trailing slash, so callers may
     * append a path that starts with "/".
     */
    public static Uri getRemoteAuthority() {
        String host = System.getProperty(PROPERTY_API_HOST);
        if (!TextUtils.isEmpty(host)) {
            return new Uri.Builder().scheme("http").encodedAuthority(host).build();
        }
        return new Uri.Builder().scheme("https").encodedAuthority(BuildConfig.AUTHORITY_API).build();
    }

    public static Uri buildUri(String path) {
        return buildUri(getRemoteAuthority(), path, null);
    }

    public static Uri buildUri(String path, Map<String, String> query) {
        return buildUri(getRemoteAuthority(), path, query);
    }

    /**
     * Paths with or without a leading "/" give the same URL, and a query already in the path is
     * kept. Entries with a null value are left out.
     */
    public static Uri buildUri(Uri authority, String path, Map<String, String> query) {
        Uri.Builder builder = authority.buildUpon();
        if (path != null) {
            Uri relative = Uri.parse(path);
            String encodedPath = relative.getEncodedPath();
            if (encodedPath != null) {
                builder.encodedPath(encodedPath.startsWith("/") ? encodedPath : "/" + encodedPath);
            }
            builder.encodedQuery(relative.getEncodedQuery());
        }
        if (query != null) {
            for (Map.Entry<String, String> entry : query.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder.build();
    }

    public static Uri buildFileUri(String path) {
        return Uri.fromFile(new File(path));
    }

    /**
     * The web link of a topic, which ActionUtil.viewUrl routes back to the topic screen.
     */
    public static Uri formatUriFromTid(String tid) {
        return new Uri.Builder().scheme("http").authority(BuildConfig.AUTHORITY_MIUI)
                .path("forum.php").appendQueryParameter("mod", "viewthread")
                .appendQueryParameter("tid", tid).build();
    }

    public static Uri parseUrl(String url) {
        return Uri.parse(url == null ? "" : url.trim());
    }

    /**
     * "forum.php?mod=viewthread&tid=12" and "thread-12-1-1.html" both give "12".
     */
    public static String parseTidFromUri(Uri uri) {
        return parseId(uri, "tid", THREAD_PATH);
    }

    /**
     * "forum.php?mod=forumdisplay&fid=39" and "forum-39-1.html" both give "39".
     */
    public static String parseFidFromUri(Uri uri) {
        return parseId(uri, "fid", FORUM_PATH);
    }

    public static String parsePidFromUri(Uri uri) {
        return parseId(uri, "pid", null);
    }

    public static String parseUidFromUri(Uri uri) {
        return parseId(uri, "uid", SPACE_PATH);
    }

    public static String parseTypeidFromUri(Uri uri) {
        return parseId(uri, "typeid", null);
    }

    public static String parsePageFromUri(Uri uri) {
        return parseId(uri, "page", null);
    }

    public static String parseFidFromUriParams(Uri uri) {
        return getQueryParameter(uri, "fid");
    }

    public static String parseTypeIdFromUriParams(Uri uri) {
        return getQueryParameter(uri, "typeid");
    }

    public static String parseIdFromUriParams(Uri uri) {
        return getQueryParameter(uri, "id");
    }

    public static String parseUrlFromUriParams(Uri uri) {
        return getQueryParameter(uri, "url");
    }

    /**
     * True when the link carries back=true, so the caller is returned to instead of the main
     * screen.
     */
    public static boolean parseBackFromUri(Uri uri) {
        return "true".equalsIgnoreCase(getQueryParameter(uri, "back"));
    }

    private static String parseId(Uri uri, String key, Pattern pathPattern) {
        String value = getQueryParameter(uri, key);
        if (value == null && pathPattern != null && uri != null && uri.getPath() != null) {
            Matcher matcher = pathPattern.matcher(uri.getPath());
            if (matcher.find()) {
                value = matcher.group(1);
            }
        }
        return value;
    }

    private static String getQueryParameter(Uri uri, String key) {
        if (uri == null || !uri.isHierarchical()) {
            return null;
        }
        String value = uri.getQueryParameter(key);
        return TextUtils.isEmpty(value) ? null : value;
    }

    /**
     * Turns the server's <a href="...">text</a> tags into clickable text; the rest is kept as it
     * is. A null message gives an empty text.
     */
    public static CharSequence parseTagLink(String message) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (message == null) {
            return builder;
        }
        Matcher matcher = TAG_LINK.matcher(message);
        int last = 0;
        while (matcher.find()) {
            builder.append(message, last, matcher.start());
            int start = builder.length();
            builder.append(matcher.group(2));
            builder.setSpan(new URLSpan(matcher.group(1)), start, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            last = matcher.end();
        }
        builder.append(message, last, message.length());
        return builder;
    }

    /**
     * A file: uri gives its path; a content: uri gives the file path the media store holds for
     * it, or null when it has none.
     */
    public static String resolveFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String path = null;
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            return path;
        }
        return uri.getPath();
    }

    public static Intent getTrafficRechargeIntent() {
        Bundle comBundle = new Bundle();
        comBundle.putString("bundle_key_purchase_from", "100028");
        return new Intent("miui.intent.action.NETWORKASSISTANT_TRAFFIC_PURCHASE").putExtra("bundle_key_com", comBundle);
    }

    public static QueryBuilder<HashMap<String, String>> queryBuilder() {
        return new QueryBuilder<HashMap<String, String>>(new HashMap<String, String>());
    }

    /**
     * Fills a map used as a URL query or a form body. Null values are skipped.
     */
    public static class QueryBuilder<T extends Map<String, String>> {
        private T mParams;

        public QueryBuilder(T params) {
            mParams = params;
        }

        public QueryBuilder<T> put(String key, String value) {
            if (value != null) {
                mParams.put(key, value);
            }
            return this;
        }

        /**
         * The values go comma separated under one key: "options" -> "3,5".
         */
        public QueryBuilder<T> putArray(String key, String[] values) {
            if (values != null) {
                mParams.put(key, TextUtils.join(",", values));
            }
            return this;
        }

        public T build() {
            return mParams;
        }
    }
}
