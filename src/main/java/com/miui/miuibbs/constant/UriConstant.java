/*
 * Collects URI schemes, hosts, MIME types and fixed forum URLs, plus one prebuilt Intent for a
 * traffic purchase action. The Intent is built once by the private helper when the class is
 * initialised, then shared through a static field.
 */
package com.miui.miuibbs.constant;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class UriConstant {
    public static class Scheme {
        public static final String HTTP = "http";
        public static final String HTTPS = "https";
        public static final String SECRET_CODE = "android_secret_code";
    }

    public static class Authority {
        public static final String MI_MARKET = "app.mi.com";
        public static final String XIAOMI_MARKET = "app.xiaomi.com";
        public static final String SECRET_CODE_BUGREPORT = "284";
        public static final String AD_HOST = "api.ad.xiaomi.com";
    }

    public static class MIME {
        public static final String TEXT_PLAIN = "text/plain";
        public static final String IMAGE_JPEG = "image/jpeg";
        public static final String IMAGE_PNG = "image/png";
        public static final String IMAGE = "image/*";
        public static final String HTML = "text/html";
    }

    /**
     * Double-brace initialisation makes an anonymous ArrayList subclass; the field reference is
     * final, but the list itself can still be changed by callers.
     */
    public static final List<String> MAIN_PAGE_URL =new ArrayList<String>() {{
        add("http://www.forum.example/forum.php");
        add("http://www.forum.example/index.php");
        add("http://www.forum.example/index.html");
        add("http://www.forum.example");
        add("http://www.forum.example/forum.php?mobile=2");
    }};

    public static final String PHONE_URL = "http://www.forum.example/forum-";
    public static final String PHONE_ICON_URL = "http://attach.forum.example/album/201607/25/163641rhur5z242d9xz357.png";
    public static final String ATTACHMENT_URL = "http://www.forum.example/forum.php?mod=attachment";

    /**
     * Every reader gets this same Intent object, so extras one caller adds to it stay on it for
     * the next caller.
     */
    public final static Intent TRAFFIC_RECHARGE_INTENT = getTrafficRechargeIntent();
    public static final String MAIN_PAGE_FALLBACK_URL = "http://www.forum.example/forum.php";

    /**
     * Puts the purchase source in its own Bundle and attaches that Bundle as a single extra, so
     * the receiver must read "bundle_key_com" first and then the inner key.
     */
    private static Intent getTrafficRechargeIntent() {
        Bundle comBundle = new Bundle();
        comBundle.putString("bundle_key_purchase_from", "100028");
        return new Intent("miui.intent.action.NETWORKASSISTANT_TRAFFIC_PURCHASE").putExtra("bundle_key_com", comBundle);
    }

}
