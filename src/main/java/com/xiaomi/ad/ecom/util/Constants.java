package com.xiaomi.ad.ecom.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Constants of the ecom module.
 */
public class Constants {

    /**
     * Maps a media channel id (cid) to the analytics config key its events are tracked under.
     * A channel without its own key uses the default one.
     */
    public static class ChannelConfigKeyMap {
        public static final String DEFAULT_CONFIG_KEY = "ecom_miuibbs";

        private static final Map<String, String> sConfigKeys = new HashMap<String, String>();

        static {
            // "1000" is ServerConfig's default cid.
            sConfigKeys.put("1000", DEFAULT_CONFIG_KEY);
        }

        public static String get(String cid) {
            String key = cid != null ? sConfigKeys.get(cid) : null;
            return key != null ? key : DEFAULT_CONFIG_KEY;
        }
    }
}
