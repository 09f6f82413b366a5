/*
 * Keeps, for each service and for Wi-Fi versus other networks, a map from candidate host to a
 * failure count, and picks the host with the lowest count. Callers turn a HOST_TYPE into the right
 * map with getHostsFromType, choose with getPreferedHost, and after failures call
 * processFailedHost so those hosts rank lower next time. The maps are static ConcurrentHashMaps
 * seeded in the static block and shared across the process, and sHosts exposes them as well.
 */
package com.xiaomi.channel.common.network;

import android.content.Context;

import com.xiaomi.common.Network;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 接入主控的域名管理Http or Socket
 * 
 */
public class HostManager {

    /**
     * 接入主控的域名类型，是Http 或者 Socket 需要与主控端的类型相对应
     */
    public final static String[] HOST_TYPES = { "app", "api", "download", "upload", "mipush", "market.xiaomi.com",
            "smallfiles", "bigfiles" };

    /**
     * Host 类型，分 Wifi 与 Wap 两组
     */
    enum HOST_TYPE_ALL {
        /**
         * Each constant pairs one static host map with a name string. The first eight hold the
         * Wi-Fi maps and the last eight the matching wap ones.
         */
        HOST_APP(sAppHostsWifi, "xmpp_hosts"),
        HOST_API(sApiHostsWifi, "api_hosts"),
        HOST_DOWNLOAD(sFileDownloadHostsWifi, "file_dl_hosts"),
        HOST_UPLOAD(sFileUploadHostsWifi, "file_hosts"),
        HOST_MIPUSH(sMiPushHostsWifi, "mipush_hosts"),
        HOST_MARKET(sMarketHostsWifi, "market_hosts"),
        HOST_SMALL_FILE(sSmallFileHostsWifi, "small_file_hosts"),
        HOST_BIG_FILE(sBigFileHostsWifi, "big_file_hosts"),
        HOST_APP_WAP(sAppHostsWap, "xmpp_hosts_wap"),
        HOST_API_WAP(sApiHostsWap, "api_hosts_wap"),
        HOST_DOWNLOAD_WAP(sFileDownloadHostsWap, "file_dl_hosts_wap"),
        HOST_UPLOAD_WAP(sFileUploadHostsWap, "file_hosts_wap"),
        HOST_MIPUSH_WAP(sMiPushHostsWap, "mipush_hosts_wap"),
        HOST_MARKET_WAP(sMarketHostsWap, "market_hosts_wap"),
        HOST_SMALL_FILE_WAP(sSmallFileHostsWap, "small_file_hosts_wap"),
        HOST_BIG_FILE_WAP(sBigFileHostsWap, "big_file_hosts_wap");

        /**
         * Holds the same map object, not a copy, so counts raised through it are what
         * getPreferedHost later reads and compares by identity.
         */
        Map<String, Integer> hosts = null;
        String prefName = null;

        HOST_TYPE_ALL(Map<String, Integer> own_host_list, String pref_name) {
            hosts = own_host_list;
            prefName = pref_name;
        }

        Map<String, Integer> getHosts() {
            return hosts;
        }
    }

    /**
     * 接入主控的域名类型，是Http 或者 Socket 上层参考这个类，不用关心host类型细节
     */
    public enum HOST_TYPE {
        /**
         * Each service pairs its Wi-Fi and wap constants; getHosts chooses between them by current
         * connectivity.
         */
        XMPP(HOST_TYPE_ALL.HOST_APP, HOST_TYPE_ALL.HOST_APP_WAP),
        API(HOST_TYPE_ALL.HOST_API, HOST_TYPE_ALL.HOST_API_WAP),
        UPLOAD_FILE(HOST_TYPE_ALL.HOST_UPLOAD, HOST_TYPE_ALL.HOST_UPLOAD_WAP),
        DOWNLOAD_FILE(HOST_TYPE_ALL.HOST_DOWNLOAD, HOST_TYPE_ALL.HOST_DOWNLOAD_WAP),
        MIPUSH(HOST_TYPE_ALL.HOST_MIPUSH, HOST_TYPE_ALL.HOST_MIPUSH_WAP),
        MARKET(HOST_TYPE_ALL.HOST_MARKET, HOST_TYPE_ALL.HOST_MARKET_WAP),
        SMALL_FILES(HOST_TYPE_ALL.HOST_SMALL_FILE, HOST_TYPE_ALL.HOST_SMALL_FILE_WAP),
        BIG_FILES(HOST_TYPE_ALL.HOST_BIG_FILE, HOST_TYPE_ALL.HOST_BIG_FILE_WAP);

        HOST_TYPE_ALL wifi;
        HOST_TYPE_ALL wap;

        HOST_TYPE(HOST_TYPE_ALL wifi, HOST_TYPE_ALL wap) {
            this.wifi = wifi;
            this.wap = wap;
        }

        private Map<String, Integer> getHosts(Context ctx) {
            // When Network.isWifi reports false, the wap map is used.
            if (Network.isWifi(ctx)) {
                return wifi.getHosts();
            } else {
                return wap.getHosts();
            }
        }
    }

    /**
     * Returns the live shared map, so failures recorded through processFailedHost change later
     * choices.
     */
    public static Map<String, Integer> getHostsFromType(Context ctx, HOST_TYPE type) {
        return type.getHosts(ctx);
    }

    /**
     * Last host chosen from the API, download and upload maps, set by getPreferedHost.
     */
    private static String sLastApiHost;
    private static String sLastDownloadHost;
    private static String sLastUploadHost;

    /**
     * 从host列表中选择失败次数最少的host
     * 
     * @param blackList
     *            黑名单, 不选择黑名单上的host
     */
    public static String getPreferedHost(Map<String, Integer> list, List<String> blackList) {
        // An empty result means nothing was eligible: the map is empty or every host is
        // blacklisted.
        String returnVal = "";
        int maxSucceesCount = Integer.MAX_VALUE;
        for (Map.Entry<String, Integer> entry : list.entrySet()) {
            if (blackList != null && blackList.contains(entry.getKey())) {
                continue;
            }
            // Strict greater-than keeps the first host seen on a tie, and ConcurrentHashMap
            // iteration does not follow insertion order. E.g. with counts cdn 0 and app 1, cdn
            // wins; after cdn fails once both are 1 and either may win.
            if (maxSucceesCount > entry.getValue()) {
                maxSucceesCount = entry.getValue();
                returnVal = entry.getKey();
            }
        }
        // remember the last chosen host
        if (list == sApiHostsWap || list == sApiHostsWifi) {
            sLastApiHost = returnVal;
        } else if (list == sFileDownloadHostsWap || list == sFileDownloadHostsWifi) {
            sLastDownloadHost = returnVal;
        } else if (list == sFileUploadHostsWap || list == sFileUploadHostsWifi) {
            sLastUploadHost = returnVal;
        }
        return returnVal;
    }

    /**
     * 根据返回结果，降低失败的host权值
     */
    public static void processFailedHost(Map<String, Integer> list, List<String> blackList) {
        // Nothing happens when either the map or the blacklist is null or empty.
        if (list == null || list.size() == 0) {
            return;
        }

        if (blackList == null || blackList.size() == 0) {
            return;
        }

        for (String removeHost : blackList) {
            // Hosts not already in the map are skipped, so the blacklist never adds entries.
            if (list.containsKey(removeHost)) {
                // The lock makes read-then-increment one step against other calls of this method.
                // The cap keeps counts below Integer.MAX_VALUE, the starting minimum in
                // getPreferedHost, so a host at MAX_VALUE-2 becomes MAX_VALUE-1, then stays there
                // and can still be chosen.
                synchronized (list) {
                    Integer count = list.get(removeHost);
                    if (count != null && count < Integer.MAX_VALUE - 1) {
                        list.put(removeHost, count + 1);
                    }
                }
            }
        }
    }

    /**
     * ConcurrentHashMap allows reads and updates from several threads and rejects null keys and
     * values.
     */
    private static Map<String, Integer> sAppHostsWifi = new ConcurrentHashMap<String, Integer>();
    private static Map<String, Integer> sApiHostsWifi = new ConcurrentHashMap<String, Integer>();
    private static Map<String, Integer> sFileDownloadHostsWifi = new ConcurrentHashMap<String, Integer>();
    private static Map<String, Integer> sFileUploadHostsWifi = new ConcurrentHashMap<String, Integer>();
    private static Map<String, Integer> sAppHostsWap = new ConcurrentHashMap<String, Integer>();
    private static Map<String, Integer> sApiHostsWap = new ConcurrentHashMap<String, Integer>();
    private static Map<String, Integer> sFileDownloadHostsWap = new ConcurrentHashMap<String, Integer>();
    private static Map<String, Integer> sFileUploadHostsWap = new ConcurrentHashMap<String, Integer>();
    private static Map<String, Integer> sMiPushHostsWifi = new ConcurrentHashMap<String, Integer>();
    private static Map<String, Integer> sMiPushHostsWap = new ConcurrentHashMap<String, Integer>();
    private static Map<String, Integer> sMarketHostsWifi = new ConcurrentHashMap<String, Integer>();
    private static Map<String, Integer> sMarketHostsWap = new ConcurrentHashMap<String, Integer>();
    private static Map<String, Integer> sBigFileHostsWifi = new ConcurrentHashMap<String, Integer>();
    private static Map<String, Integer> sBigFileHostsWap = new ConcurrentHashMap<String, Integer>();
    private static Map<String, Integer> sSmallFileHostsWifi = new ConcurrentHashMap<String, Integer>();
    private static Map<String, Integer> sSmallFileHostsWap = new ConcurrentHashMap<String, Integer>();

    static {
        // Seeded counts set the first ranking: 0 first, then 1, then 2. Wi-Fi and wap lists start
        // alike, and the market, small-file and big-file maps start empty, so getPreferedHost
        // returns "" for them.
        sAppHostsWifi.put("cdn.app.chat.example", 0);
        sAppHostsWifi.put("app.chat.example", 1);
        sAppHostsWifi.put("203.0.113.10", 2);
        sApiHostsWifi.put("cdn.api.chat.example", 0);
        sApiHostsWifi.put("api.chat.example", 1);
        sFileDownloadHostsWifi.put("cdn.dl.files.example", 0);
        sFileDownloadHostsWifi.put("dl2.files.example", 1);
        sFileUploadHostsWifi.put("cdn2.api.files.example", 0);
        sFileUploadHostsWifi.put("api.files.example", 1);

        sAppHostsWap.put("cdn.app.chat.example", 0);
        sAppHostsWap.put("app.chat.example", 1);
        sAppHostsWap.put("203.0.113.10", 2);
        sApiHostsWap.put("cdn.api.chat.example", 0);
        sApiHostsWap.put("api.chat.example", 1);
        sFileDownloadHostsWap.put("cdn.dl.files.example", 0);
        sFileDownloadHostsWap.put("dl2.files.example", 1);
        sFileUploadHostsWap.put("cdn2.api.files.example", 0);
        sFileUploadHostsWap.put("api.files.example", 1);

        sMiPushHostsWifi.put("203.0.113.20", 0);
        sMiPushHostsWap.put("203.0.113.20", 0);
    }

    /**
     * 主控参数
     */
    public static Map[] sHosts = { sAppHostsWifi, sApiHostsWifi, sFileDownloadHostsWifi, sFileUploadHostsWifi,
            sMiPushHostsWifi, sMarketHostsWifi, sBigFileHostsWifi, sSmallFileHostsWifi,

            sAppHostsWap, sApiHostsWap, sFileDownloadHostsWap, sFileUploadHostsWap, sMiPushHostsWap, sMarketHostsWap,
            sSmallFileHostsWap, sBigFileHostsWap };
}
