/*
 * Performs an HTTP GET against the API service, swapping the URL's host for each candidate from
 * HostManager in order of fewest failures until one returns a body. Hosts that fail collect in a
 * blacklist that is reported back to HostManager afterwards. Successful responses also report an
 * estimated traffic size to the optional static callback.
 */
package com.xiaomi.channel.common.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.common.Network;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class Utils {
    private static final String TAG = Utils.class.getName();
    /*
     * 流量统计回调
     */
    public static NetworkUtilsCallback networkCallback;

    /**
     * 给定URL执行 GET 请求。
     * 
     * @param url
     *            待请求的URL
     * @param params
     *            请求参数
     * @param context
     *            Android如果表示程序执行的环境
     * @param headers
     *            设置请求头
     * @return 返回响应内容的文本表示。
     * @throws IOException
     *             当网络请求出现问题时抛出异常。
     * @throws MalformedURLException
     *             当URL不合法时抛出异常。
     */
    public static String doGetV1(Uri url, List<NameValuePair> params, Context context, HashMap<String, String> headers)
            throws MalformedURLException, IOException {
        // Keeps an I/O failure and is cleared only on success, so a success after failed hosts
        // still returns normally.
        IOException exception = null;

        String xml = null;

        // pre-condition : check if there active network
        if (!CommonUtils.hasNetwork(context)) {
            // With no network this returns "" without trying a host, unlike the null and exception
            // outcomes below.
            return "";
        }

        Map<String, Integer> hostsMap = HostManager.getHostsFromType(context, HostManager.HOST_TYPE.API);
        String hostName = HostManager.getPreferedHost(hostsMap, null);
        List<String> blackList = new ArrayList<String>();

        // Each pass tries one host. getPreferedHost skips blacklisted hosts and returns "" when
        // none remain, which ends the loop; an empty map never enters it and gives null.
        for (; !TextUtils.isEmpty(hostName); hostName = HostManager.getPreferedHost(hostsMap, blackList)) {
            try {
                // do request
                String curUrl = replaceHost(url.toString(), hostName);

                // headers are passed in both branches.
                if (params == null || params.size() == 0) {
                    xml = Network.downloadXml(context, new URL(curUrl), null, null, headers);
                } else {
                    // Parameters are added to the rewritten URL, so the traffic estimate counts
                    // the full query length.
                    Uri.Builder builder = Uri.parse(curUrl).buildUpon();
                    for (NameValuePair param : params) {
                        builder.appendQueryParameter(param.getName(), param.getValue());
                    }
                    curUrl = builder.build().toString();
                    xml = Network.downloadXml(context, new URL(curUrl), "miliao_android", null, headers);
                }
                // count traffic
                if (xml != null && networkCallback != null) {
                    // E.g. a 100-character URL and a 1000-byte body give ((1000+243)/1448)*132 +
                    // 1080 + 100 + 1000 = 0 + 2180 = 2180.
                    int up = Utils.getHttpGetTxtTraffic(curUrl.length(), CommonUtils.getStringUTF8Length(xml));
                    networkCallback.recordNewTraffic(context, up);
                }

                // check response
                if (xml != null) {
                    exception = null;
                    break;
                }
            } catch (IOException e) {
                // record the exception
                exception = e;
            }
            // Reached on a null body or an IOException; this host is then left out of later picks.
            blackList.add(hostName);
        }

        // This also runs after a success, so every host tried before the working one gets its
        // count raised.
        HostManager.processFailedHost(hostsMap, blackList);

        // Rethrown when some host threw and none succeeded. If every host returned null without
        // throwing, null is returned.
        if (exception != null) {
            // I/O err
            throw exception;
        }

        return xml;
    }

    public static String replaceHost(String oriUrl, String newHost) {
        int start = oriUrl.indexOf("://");
        int end = oriUrl.indexOf("/", start + 3);
        // a URL without a path ends right after the host
        if (end < 0) {
            end = oriUrl.length();
        }
        return oriUrl.substring(0, start + 3) + newHost + oriUrl.substring(end);
    }

    public static int getHttpGetTxtTraffic(int urlLen, int dataLen) {
        // Adds a fixed 1080 to the URL and body lengths, plus 132 for each whole 1448 in
        // dataLen+243. E.g. dataLen 1205 gives 2653/1448 = 1, so 132 is added.
        return ((dataLen + 243) / 1448) * 132 + 1080 + urlLen + dataLen;
    }

}
