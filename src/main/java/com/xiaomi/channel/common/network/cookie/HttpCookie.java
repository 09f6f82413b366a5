package com.xiaomi.channel.common.network.cookie;

/**
 * A cookie kept by a CookieStore: a name and its value.
 */
public class HttpCookie {
    private final String mName;
    private final String mValue;

    public HttpCookie(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
