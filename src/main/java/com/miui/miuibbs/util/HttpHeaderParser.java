package com.miui.miuibbs.util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads file details from download response headers.
 */
public class HttpHeaderParser {
    private static final Pattern FILE_NAME = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?",
            Pattern.CASE_INSENSITIVE);

    /**
     * The filename of the Content-Disposition header, or null.
     */
    public static String parseFileName(Map<String, String> headers) {
        String disposition = getHeader(headers, "Content-Disposition");
        if (disposition != null) {
            Matcher matcher = FILE_NAME.matcher(disposition);
            if (matcher.find()) {
                return matcher.group(1).trim();
            }
        }
        return null;
    }

    /**
     * The media type of the Content-Type header without its parameters: "text/html;
     * charset=utf-8" gives "text/html". Null when the header is missing.
     */
    public static String parseMimeType(Map<String, String> headers) {
        String contentType = getHeader(headers, "Content-Type");
        if (contentType == null) {
            return null;
        }
        int semicolon = contentType.indexOf(';');
        return (semicolon >= 0 ? contentType.substring(0, semicolon) : contentType).trim();
    }

    private static String getHeader(Map<String, String> headers, String name) {
        if (headers == null) {
            return null;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }
}
