// Stand-in for the account SDK's SimpleRequest: a plain HTTP GET/POST to the URL the caller gives
// (the forum server), with the cookies as a Cookie header. It adds nothing of the account service.
package com.xiaomi.accountsdk.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class SimpleRequest {
    private static final int TIMEOUT_MS = 30000;

    public static class StringContent {
        private final String mBody;

        public StringContent(String body) {
            mBody = body;
        }

        public String getBody() {
            return mBody;
        }
    }

    public static class MapContent {
        private final Map<String, Object> mBody;

        public MapContent(Map<String, Object> body) {
            mBody = body;
        }

        public Object getFromBody(String key) {
            return mBody == null ? null : mBody.get(key);
        }
    }

    public static StringContent getAsString(String url, Map<String, String> params,
            Map<String, String> cookies, boolean readBody)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        String query = join(params, "&", true);
        if (query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        return request(url, null, cookies, readBody);
    }

    public static StringContent postAsString(String url, Map<String, String> params,
            Map<String, String> cookies, boolean readBody)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        return request(url, join(params, "&", true), cookies, readBody);
    }

    private static StringContent request(String url, String form, Map<String, String> cookies,
            boolean readBody) throws IOException, AccessDeniedException, AuthenticationFailureException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            String cookie = join(cookies, "; ", false);
            if (cookie.length() > 0) {
                conn.setRequestProperty("Cookie", cookie);
            }
            if (form != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_FORBIDDEN) {
                throw new AccessDeniedException("access denied: " + code);
            } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new AuthenticationFailureException("authentication failed: " + code);
            } else if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("unexpected http status: " + code);
            }
            if (!readBody) {
                return new StringContent(null);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new StringContent(body.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }

    private static String join(Map<String, String> map, String delimiter, boolean encode)
            throws IOException {
        StringBuilder builder = new StringBuilder();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append(delimiter);
                }
                builder.append(encode ? URLEncoder.encode(entry.getKey(), "UTF-8") : entry.getKey())
                        .append('=')
                        .append(encode ? URLEncoder.encode(entry.getValue(), "UTF-8") : entry.getValue());
            }
        }
        return builder.toString();
    }
}
