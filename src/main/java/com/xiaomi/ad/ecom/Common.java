/*
 * Static helpers that start the two shopping SDKs, open Taobao item and web pages in the Alibaba
 * trade view, and split URLs into parts. initialize starts the Kepler and Alibaba SDKs
 * asynchronously. showItemDetailById and showTaobaoUrl hand a page to TradeService and tag it with
 * an isv_code built from ChannelManager's channel ids and the encoded IMEI and Xiaomi id. When the
 * SDK reports a payment, they turn the TradeResult into a LogEvent and send it through an
 * Analytics tracker chosen by media channel. The URL helpers share no state and work only on
 * strings, while the constants fix the server that receives config and log requests.
 */
package com.xiaomi.ad.ecom;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.trade.TradeService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.alibaba.sdk.android.trade.page.ItemDetailPage;
import com.alibaba.sdk.android.trade.page.Page;
import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.login.KeplerApiManager;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;
import com.xiaomi.ad.ecom.config.ServerConfig;
import com.xiaomi.ad.ecom.model.Const;
import com.xiaomi.ad.ecom.model.LogEvent;
import com.xiaomi.ad.ecom.util.Constants;
import com.xiaomi.ad.ecom.util.EQCoder;
import com.xiaomi.ad.ecom.util.JsonUtil;
import com.xiaomi.ad.ecom.util.MLog;
import com.xiaomi.ad.ecom.util.Utils;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.Analytics;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class Common {

    private static final String TAG = "Common";

    /**
     * Compared with "release" here, in CommonWebViewActivity and in EcomSDK. With the value
     * "debug" those tests are false, so analytics debug mode and the session dump stay off, and
     * HOST_IN_USE resolves to HOST_PROD unless ecom.api.host is set.
     */
    public static final String DEBUG_MODE = "debug";

    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";
    public static final String HTTP_SCHEME = "http";
    public static final String HTTPS_SCHEME = "https";
    public static final String HOST_STAGING = "https://test.e.ad.xiaomi.com";
    public static final String HOST_PROD = "https://e.ad.xiaomi.com";
    // The system property ecom.api.host (host:port), when set, names the config and log server instead.
    public static final String HOST_IN_USE = System.getProperty("ecom.api.host") != null ? HTTP + System.getProperty("ecom.api.host")
            : DEBUG_MODE.equalsIgnoreCase("release")? HOST_STAGING:HOST_PROD;

    public static final String DETAIL_URL_PATH = "/d";

    public static final String COOKIE_NAME_IMEIMD5 = "imeimd5";
    /**
     * Cookie name that HybridWebViewClient writes for HOST_IN_USE, with the device account name as
     * its value.
     */
    public static final String COOKIE_NAME_XIAOMIID = "userName";

    /**
     * Both server URLs are built from HOST_IN_USE when the class is first initialised, so a later
     * change to the ecom.api.host property does not reach them.
     */
    public static final String ECOM_SERVER_URL_CONFIG = HOST_IN_USE + "/config?sdk=miuibbs";
    public static final String ECOM_SERVER_URL_LOG =  HOST_IN_USE + "/log";
    public static final String ECOM_SERVER_URL_PARAMNAME_CID = "cid";
    public static final String ECOM_SERVER_URL_PARAMNAME_SUBCID = "subcid";
    public static final String ECOM_SERVER_URL_PARAMNAME_URL = "url";

    public static final String TAOBAO_URL_PARAMNAME_NUMIID = "id";

    public static final String TAOBAO_URL_PARAMNAME_OPENIID = "open_iid";

    /**
     * Charset name passed to URLDecoder in getUrlParams.
     */
    public static final String ENCODE = "UTF-8";

    public static final String SDK = "miuibbs";

    /**
     * 初始化
     */
    public static void initialize(final Activity activity) {
        // Both inits below return at once and report only through callbacks that log. initialize
        // therefore finishes before either SDK is ready, and a failure is not passed back to the
        // caller.
        final ServerConfig serverConfig = ServerConfig.getInstance();

        //京东联盟SDK初始化
        KeplerApiManager.asyncInitSdk(activity, serverConfig.getJingdongAppKey(),
                serverConfig.getJingdongAppSecret(),
                new AsyncInitListener() {
                    @Override
                    public void onSuccess() {
                        MLog.w("Common","京东sdk初始化成功");
                    }

                    @Override
                    public void onFailure() {
                        MLog.e("Common","京东sdk初始化异常");
                    }
                });

        //打开调试日志
        AlibabaSDK.turnOnDebug();
        // SDK debug logging is switched on every time, whatever DEBUG_MODE holds.
        AlibabaSDK.setProperty("ut", "enableDebug", "true");

        AlibabaSDK.asyncInit(activity, new InitResultCallback() {
            @Override
            public void onSuccess() {
                MLog.w("Common","淘宝sdk初始化成功");
            }

            @Override
            public void onFailure(int code, String message) {
                MLog.e("Common","淘宝sdk初始化异常");
            }
        });
    }

    /**
     * 展示商品详情
     */
    public static void showItemDetailById(final Activity activity,final String productId) {
        // Logs the Alibaba session user id, which is null when nobody is logged in.
        MLog.d(TAG, "showItemDetailById loginId: " + EcomSDK.getHashedTaobaoUserId());

        //配置页面展示相关参数
        final TaeWebViewUiSettings taeWebViewUiSettings = new TaeWebViewUiSettings();
        taeWebViewUiSettings.title = "商品详情";

        Map<String, String> exParams = new HashMap<String, String>();
        //拼装透传参数（渠道、imei、小米id），供日志分析使用
        ChannelManager cm = ChannelManager.getInstance();
        // isv_code puts single underscores after cid and sub-cid and double underscores before
        // each encoded id. For example, cid "c1" and sub-cid "s2" give "c1_s2__<encoded
        // IMEI>__<encoded Xiaomi id>".
        String isvCode = cm.getMediaCid() + "_" + cm.getMediaSubCid() + "_" + "_" + EQCoder.encode(Utils.getIMEI(activity)) + "_" + "_"
                + EQCoder.encode(Utils.getXiaomiId(activity));
        exParams.put("isv_code", isvCode);
        final ItemDetailPage itemDetailPage = new ItemDetailPage(productId, exParams);

        //淘客参数
        final TaokeParams taokeParams = new TaokeParams();
        // The same pid is copied into the payment LogEvent, so the reported event names the pid
        // this page was opened with.
        taokeParams.pid = ChannelManager.getInstance().getAlimamaPid();

        TradeService tradeService = AlibabaSDK.getService(TradeService.class);

        // The callback runs after this method has returned, using the captured activity,
        // ChannelManager, taokeParams and productId.
        tradeService.show(itemDetailPage, taokeParams, activity, taeWebViewUiSettings, new TradeProcessCallback() {
            @Override
            public void onPaySuccess(TradeResult tradeResult) {
                // The whole reporting path sits in one try, so any failure, including a null
                // TradeResult, is logged instead of being thrown back into the SDK.
                try {
                    Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                    MLog.i(TAG, "showItemDetailById 支付成功");
                    //打点数据
                    LogEvent e = new LogEvent();
                    e.getUser().setImeimd5(Utils.getHashedImei(activity));
                    e.getUser().setMid(Utils.getXiaomiId(activity));
                    e.getMedia().setCid(cm.getMediaCid());
                    e.getMedia().setSubcid(cm.getMediaSubCid());
                    e.getAdvertiser().setAdvertiserName(Const.ADVERTISER_NAME_TAOBAO);
                    e.getAdvertiser().setAlimamaTaokePid(taokeParams.pid);
                    // Following isTaobaoNumIiid, a purely numeric id goes into productId and any
                    // other form goes into productId2.
                    if(isTaobaoNumIiid(productId)) {
                        e.getProduct().setProductId(productId);
                    }else {
                        e.getProduct().setProductId2(productId);
                    }
                    e.getAction().setActionType(Const.ACTION_TYPE_PAY);
                    e.getAction().setActionTime(Long.toString(System.currentTimeMillis()));
                    e.setExtra(tradeResult);

                    // Order ids are joined with commas: failed orders [7, 9] give "7,9", and a
                    // null or empty list leaves the string empty.
                    String unPaidOrders = "";
                    if(tradeResult.payFailedOrders!=null && tradeResult.payFailedOrders.size()>0) {
                        for (long i : tradeResult.payFailedOrders) {
                            if (unPaidOrders.length() > 0) {
                                unPaidOrders += ",";
                            }
                            unPaidOrders += Long.toString(i);
                        }
                    }
                    String paidOrders = "";
                    if(tradeResult.paySuccessOrders!=null && tradeResult.paySuccessOrders.size()>0) {
                        for (long i : tradeResult.paySuccessOrders) {
                            if (paidOrders.length() > 0) {
                                paidOrders += ",";
                            }
                            paidOrders += Long.toString(i);
                        }
                    }
                    e.getConversion().setPaidOrders(paidOrders);
                    e.getConversion().setUnPaidOrders(unPaidOrders);

                    //提交数据
                    String mediaChannelId = cm.getMediaCid();
                    // The tracker key is looked up by media channel id in
                    // Constants.ChannelConfigKeyMap, so each channel reports to its own tracker
                    // config.
                    String configKey = Constants.ChannelConfigKeyMap.get(mediaChannelId);
                    MLog.d(TAG, "showItemDetailById mediaChannelId:" + mediaChannelId + ",configKey:" + configKey);

                    Analytics analytics = Analytics.getInstance(activity.getApplicationContext());
                    if("release".equalsIgnoreCase(Common.DEBUG_MODE)) {
                        analytics.setDebugOn(true);
                    }
                    // The event goes out as JSON under "cl", with version "v1.0" and a millisecond
                    // timestamp "t", inside an ad action named "AdEcom".
                    analytics.getTracker(configKey).track(Actions.newAdAction("AdEcom")
                            .addParam("v", "v1.0")
                            .addParam("t", System.currentTimeMillis())
                            .addParam("cl", JsonUtil.toJsonString(e)));
                } catch (Exception e) {
                    MLog.e(TAG, "showItemDetailById onPaySuccess exception ",e);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Only a failure to query the real order result is shown to the user; every other
                // code is logged as a cancellation.
                if (code == ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code) {
                    //查询真实的支付结果异常
                    Toast.makeText(activity, "确认交易订单失败", Toast.LENGTH_SHORT).show();
                } else {
                    //用户取消支付宝支付
                    MLog.i(TAG, "showItemDetailById 交易取消");
                }
            }
        });
    }

    /**
     * 打开h5
     */
    public static void showTaobaoUrl(final Activity activity,final String url) {
        MLog.d(TAG, "showTaobaoUrl loginId: " + EcomSDK.getHashedTaobaoUserId());
        TradeService tradeService = AlibabaSDK.getService(TradeService.class);

        TaeWebViewUiSettings taeWebViewUiSettings = new TaeWebViewUiSettings();
        // Page takes Object-valued extra params, unlike the String map used for ItemDetailPage.
        Map<String, Object> exParams = new HashMap<String, Object>();
        ChannelManager cm = ChannelManager.getInstance();
        // Same isv_code layout as in showItemDetailById.
        String isvCode = cm.getMediaCid() + "_" + cm.getMediaSubCid() + "_" + "_" + EQCoder.encode(Utils.getIMEI(activity)) + "_" + "_"
                + EQCoder.encode(Utils.getXiaomiId(activity));
        exParams.put("isv_code", isvCode);
        // No TaokeParams are passed here. The payment event therefore records the page URL as its
        // product and carries no alimama pid.
        tradeService.show(new Page(url,exParams),null,activity,taeWebViewUiSettings,new TradeProcessCallback(){
            @Override
            public void onPaySuccess(TradeResult tradeResult) {
                try {
                    Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                    MLog.i(TAG, "showTaobaoUrl 支付成功");

                    //打点数据
                    LogEvent e = new LogEvent();
                    e.getUser().setImeimd5(Utils.getHashedImei(activity));
                    e.getUser().setMid(Utils.getXiaomiId(activity));
                    e.getMedia().setCid(cm.getMediaCid());
                    e.getMedia().setSubcid(cm.getMediaSubCid());
                    e.getProduct().setProductUrl(url);
                    e.getAdvertiser().setAdvertiserName(Const.ADVERTISER_NAME_TAOBAO);
                    e.getAction().setActionType(Const.ACTION_TYPE_PAY);
                    e.getAction().setActionTime(Long.toString(System.currentTimeMillis()));
                    e.setExtra(tradeResult);

                    // Order ids are comma-joined as in showItemDetailById; null or empty lists
                    // give empty strings.
                    String unPaidOrders = "";
                    if(tradeResult.payFailedOrders!=null && tradeResult.payFailedOrders.size()>0) {
                        for (long i : tradeResult.payFailedOrders) {
                            if (unPaidOrders.length() > 0) {
                                unPaidOrders += ",";
                            }
                            unPaidOrders += Long.toString(i);
                        }
                    }
                    String paidOrders = "";
                    if(tradeResult.paySuccessOrders!=null && tradeResult.paySuccessOrders.size()>0) {
                        for (long i : tradeResult.paySuccessOrders) {
                            if (paidOrders.length() > 0) {
                                paidOrders += ",";
                            }
                            paidOrders += Long.toString(i);
                        }
                    }
                    e.getConversion().setPaidOrders(paidOrders);
                    e.getConversion().setUnPaidOrders(unPaidOrders);

                    //提交数据
                    String mediaChannelId = cm.getMediaCid();
                    String configKey = Constants.ChannelConfigKeyMap.get(mediaChannelId);
                    MLog.d(TAG, "showTaobaoUrl mediaChannelId:" + mediaChannelId + ",configKey:" + configKey);

                    Analytics analytics = Analytics.getInstance(activity.getApplicationContext());
                    if("release".equalsIgnoreCase(Common.DEBUG_MODE)) {
                        analytics.setDebugOn(true);
                    }
                    analytics.getTracker(configKey).track(Actions.newAdAction("AdEcom")
                            .addParam("v", "v1.0")
                            .addParam("t", System.currentTimeMillis())
                            .addParam("cl", JsonUtil.toJsonString(e)));
                } catch (Exception e) {
                    MLog.e(TAG, "showTaobaoUrl onPaySuccess exception: ",e);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // As in showItemDetailById, only the order-query failure shows a toast.
                if (code == ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code) {
                    //查询真实的支付结果异常
                    Toast.makeText(activity, "确认交易订单失败", Toast.LENGTH_SHORT).show();
                } else {
                    //用户取消支付宝支付
                    MLog.i(TAG, "showTaobaoUrl 交易取消");
                }
            }
        });
    }

    /**
     * 获取url参数
     */
    public static Map<String, String> getUrlParams(String url) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            // Only the text between the first "?" and any second "?" is read, and nothing strips a
            // "#" fragment: "a?x=1#f" gives x = "1#f". A null url throws NullPointerException
            // here.
            String[] urlParts = url.split("\\?");

            if (urlParts.length > 1) {
                String query = urlParts[1];
                for (String param : query.split("&")) {
                    // Each pair is split on every "=". So "k=a=b" keeps only "a", and a bare "k"
                    // has length 1 and is skipped.
                    String[] pair = param.split("=");
                    // Keys and values are URL-decoded, so "q=a%20b" yields "a b". A repeated key
                    // keeps its last value.
                    String key = URLDecoder.decode(pair[0], ENCODE);
                    if (pair.length > 1) {
                        String value = URLDecoder.decode(pair[1], ENCODE);
                        params.put(key, value);
                    }
                }
            }
            return params;
        } catch (UnsupportedEncodingException ex) {
            // Every JVM must support UTF-8, so this branch is not expected to run.
            throw new AssertionError(ex);
        }
    }

    /**
     * 获取京东物料id
     */
    public static String getJingdongItemId(String url) {
        String itemId = "";
        if (url.startsWith(HTTP)) {
            url = url.substring(HTTP.length());
        } else if (url.startsWith(HTTPS)) {
            url = url.substring(HTTPS.length());
        }

        int firstSlash = url.indexOf("/");
        int indexDot = url.indexOf(".", firstSlash + 1);
        // With no slash, firstSlash is -1 and the dot search starts at 0, so the firstSlash test
        // is what rejects that case.
        if (firstSlash >= 0 && indexDot >= 0 && indexDot > firstSlash) {
            itemId = url.substring(firstSlash + 1, indexDot);
        }
        return itemId;
    }

    /**
     * 获取域名
     */
    public static String getUrlDomain(String url) {
        if (url.startsWith(HTTP)) {
            url = url.substring(HTTP.length());
        } else if (url.startsWith(HTTPS)) {
            url = url.substring(HTTPS.length());
        }
        int firstSlash = url.indexOf("/");
        if (firstSlash < 0) {
            return url;
        }
        return url.substring(0, firstSlash);
    }

    /**
     * 获取域名反转表示（a.b.c.d反转为d.c.b.a）
     */
    public static String getUrlReversedDomain(String url) {
        String s = getUrlDomain(url);
        // Splits the domain on literal dots: "e.ad.example.com" becomes ["e", "ad", "example",
        // "com"].
        String[] ss = s.split("\\.");
        StringBuffer buffer = new StringBuffer();
        if (ss != null) {
            // Walks the labels from last to first with a dot between them, giving
            // "com.example.ad.e".
            for (int i = ss.length - 1; i >= 0; i--) {
                buffer.append(ss[i]);
                if (i > 0) {
                    buffer.append(".");
                }
            }
        }
        // A trailing dot is always appended, so the result is "com.example.ad.e.", and an empty
        // domain gives ".".
        buffer.append(".");
        return buffer.toString();
    }

    /**
     * 判断是否是淘宝数字id
     */
    public static boolean isTaobaoNumIiid(String productId) {
        // Needs at least one digit and nothing else: "123" is true, while "", "12a" and null are
        // false.
        final String patternNum = "^\\d+$";
        return (productId != null) && (productId.matches(patternNum));
    }

}
