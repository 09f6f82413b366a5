/*
 * Sends forum HTTP requests with the signed-in account's cookies and builds the headers and
 * multipart bodies they need. The Context-taking get and post overloads fetch the account cookie
 * map and delegate to the map-taking ones, which call the account SDK's SimpleRequest and turn any
 * I/O, access or authentication failure into a null result. Cookie helpers render a name-to-value
 * map as one header value or as separate name=value strings. postAsFile uploads one file through
 * HttpURLConnection, framing it with the private header helpers, and returns the response body.
 */
package com.miui.miuibbs.util;

import android.content.Context;
import android.net.Uri;

import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.BuildConfig;
import com.miui.miuibbs.utility.Util;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.SimpleRequest;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpUtil {
    public static final String COOKIE_SERVICE_TOKEN = "serviceToken";
    public static final String COOKIE_C_USER_ID = "cUserId";

    /**
     * Separator between cookie pairs inside one Cookie header value.
     */
    private static final String COOKIE_DELIMITER = "; ";
    public static final String KEY_COOKIE = "Cookie";

    /**
     * Size in bytes of the copy buffer used while streaming an upload.
     */
    public static final int BUFF = 1024;
    public static final String CONTENT_DISPOSITION = "Content-Disposition";
    public static final String CONTENT_TYPE = "Content-Type";
    /**
     * Multipart framing lines end in CRLF, as HTTP requires.
     */
    public static final String EOL = "\r\n";
    public static final String HYPHENS = "--";
    public static final String QUERY_KEY_FILENAME = "filename=";

    public static String getAsString(Context context, String url, Map<String, String> params) {
        Map<String, String> cookies = BbsAccountManager.getInstance(context).getAccountCookie();
        return getAsString(url, cookies, params);
    }

    /**
     * Returns the response body, or null when the request throws; the cause is only printed, so
     * callers cannot tell which failure occurred.
     */
    public static String getAsString(String url, Map<String, String> cookies, Map<String, String> params) {
        try {
            return SimpleRequest.getAsString(url, params, cookies, true).getBody();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AccessDeniedException e) {
            e.printStackTrace();
        } catch (AuthenticationFailureException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String postAsString(Context context, String url, Map<String, String> params) {
        Map<String, String> cookies = BbsAccountManager.getInstance(context).getAccountCookie();
        return postAsString(url, cookies, params);
    }

    /**
     * Same contract as the get variant, with params sent in a POST.
     */
    public static String postAsString(String url, Map<String, String> cookies, Map<String, String> params) {
        try {
            return SimpleRequest.postAsString(url, params, cookies, true).getBody();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AccessDeniedException e) {
            e.printStackTrace();
        } catch (AuthenticationFailureException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Headers every forum request carries: the app as user agent and the user's language. Entries
     * already present are kept.
     */
    public static void addDefaultHeader(Context context, Map<String, String> httpHeaders) {
        // User agent is the package name, a slash and the app version name; language is the
        // default locale's language tag.
        if (!httpHeaders.containsKey("User-Agent")) {
            httpHeaders.put("User-Agent", context.getPackageName() + "/" + BuildConfig.VERSION_NAME);
        }
        if (!httpHeaders.containsKey("Accept-Language")) {
            httpHeaders.put("Accept-Language", java.util.Locale.getDefault().toLanguageTag());
        }
    }

    /**
     * Appends to an existing Cookie entry rather than replacing it; e.g. an existing a=1 plus
     * {b=2} gives a=1; b=2. A null or empty appendCookies leaves the headers untouched.
     */
    public static void addCookie(Map<String, String> httpHeaders, Map<String, String> appendCookies) {
        if (appendCookies != null && appendCookies.size() != 0) {
            String previousCookie = "";
            if (httpHeaders.containsKey("Cookie")) {
                previousCookie = httpHeaders.get("Cookie") + COOKIE_DELIMITER;
            }
            httpHeaders.put("Cookie", previousCookie + buildCookie(appendCookies));
        }
    }

    /**
     * Pairs follow the map's iteration order with the delimiter only between them, so an empty map
     * gives an empty string.
     */
    public static String buildCookie(Map<String, String> appendCookies) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> cookie : appendCookies.entrySet()) {
            if (builder.length() > 0) {
                builder.append(COOKIE_DELIMITER);
            }
            builder.append(cookie.getKey()).append("=").append(cookie.getValue());
        }
        return builder.toString();
    }

    /**
     * One name=value string per entry in iteration order; the index check keeps writes inside the
     * array sized from the map, and a null map gives null.
     */
    public static String[] buildCookieArray(Map<String, String> appendCookies) {
        if (appendCookies != null) {
            int i = 0;
            String[] s1 = new String[appendCookies.size()];
            for (Map.Entry<String, String> cookie : appendCookies.entrySet()) {
                if (i < appendCookies.size()) {
                    s1[i++] = cookie.getKey() + "=" + cookie.getValue();
                } else {
                    break;
                }
            }
            return s1;
        } else {
            return null;
        }
    }

    /**
     * uri is first resolved to a local path, so it must name a readable file; connect and read
     * each time out after 5 s.
     */
    public static String postAsFile(Context context, String actionUrl, Uri uri) throws IOException {
        String fileName = UriUtil.resolveFilePath(context, uri);
        File file = new File(fileName);

        URL url = new URL(actionUrl);
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        http.setReadTimeout(5000);
        http.setConnectTimeout(5000);
        http.setDoInput(true);
        http.setDoOutput(true);
        http.setUseCaches(false);
        http.setRequestMethod("POST");

        Map<String, String> cookies = new HashMap<>();
        HttpUtil.addCookie(cookies, BbsAccountManager.getInstance(context).getAccountCookie());
        // addCookie runs on an empty map only to reuse its formatting, and the joined Cookie value
        // is read back from that map.
        http.setRequestProperty(HttpUtil.KEY_COOKIE, cookies.get(HttpUtil.KEY_COOKIE));

        http.setRequestProperty("Connection", "Keep-Alive");
        // The boundary is the hex form of the path's hash code, so the same path always yields the
        // same boundary.
        String boundary = HashUtils.byteToHex(file.getPath().hashCode());
        http.setRequestProperty(CONTENT_TYPE, "multipart/form-data; boundary=" + boundary);

        // Preamble: boundary line, a disposition naming the form field Filedata and the file's
        // name, a content type line, then the blank line before the raw bytes.
        StringBuilder fileInfoTextBuilder = new StringBuilder(getBoundary(boundary));
        fileInfoTextBuilder.append(getContentDisposition("Filedata", file.getName()));
        fileInfoTextBuilder.append(getContentType());
        fileInfoTextBuilder.append(EOL);
        // Trailer: CRLF ending the file data, then the closing boundary carrying two extra
        // hyphens.
        StringBuilder endInfoTextBuilder = new StringBuilder(EOL);
        endInfoTextBuilder.append(getBoundary(boundary + HYPHENS));

        // Fixed-length mode needs the exact body size before writing: preamble and trailer lengths
        // in chars plus the file length in bytes. writeBytes emits one byte per char, so these
        // char counts equal the bytes sent.
        http.setFixedLengthStreamingMode(fileInfoTextBuilder.length() + file.length() + endInfoTextBuilder.length());
        DataOutputStream out = new DataOutputStream(http.getOutputStream());
        try {
            out.writeBytes(fileInfoTextBuilder.toString());
            byte[] buf = new byte[BUFF];
            int len = 0;
            // Copied in BUFF-sized chunks so the file is never held whole in memory; the inner
            // finally closes it even if a write fails.
            InputStream input = new FileInputStream(file);
            try {
                while ((len = input.read(buf, 0, BUFF)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                input.close();
            }
            out.writeBytes(endInfoTextBuilder.toString());
            out.flush();
        } finally {
            out.close();
        }

        // Reading the input stream completes the exchange; an HTTP error status surfaces here as
        // an IOException from getInputStream.
        return Util.readStream(http.getInputStream());
    }

    private static String getContentType() {
        return CONTENT_TYPE + ": file" + EOL;
    }

    private static String getContentDisposition(String field, String name) {
        return CONTENT_DISPOSITION + ": form-data; name=\"" + field + "\"; filename=\"" + name + "\"" + EOL;
    }

    /**
     * Passing boundary plus HYPHENS yields the closing delimiter form.
     */
    private static String getBoundary(String boundary) {
        return HYPHENS + boundary + EOL;
    }
}
