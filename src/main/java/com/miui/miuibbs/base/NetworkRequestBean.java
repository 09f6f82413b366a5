/*
 * Describes one request: URL, HTTP method, headers, cookie, params, timeout, retry count, and
 * flags for caching, list paging, refresh and error display, set through chained setters after
 * create. The path-key constructor resolves its URL through ApiManager and UriUtil. NetworkCall
 * reads these values to choose the URL and attach data, and NetworkModel clones the bean for each
 * call and uses getCacheKey for offline lookups.
 */
package com.miui.miuibbs.base;

import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.api.ApiManager;
import com.miui.miuibbs.provider.AccountInfo;
import com.miui.miuibbs.util.GsonUtil;
import com.miui.miuibbs.util.MD5Utils;
import com.miui.miuibbs.util.StringUtils;
import com.miui.miuibbs.util.UriUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class NetworkRequestBean implements IRequest, Cloneable{
    /**
     * Two unequal literals are compared, so the default evaluates to 10 * 1000.
     */
    private static final int DEFAULT_TIMEOUT = "mi_market".equals("english") ? 20 * 1000 : 10 * 1000;

    private int mRequestTimeout = DEFAULT_TIMEOUT;
    /**
     * Set to 1 by the constructors and stored here, only to be returned by the getter.
     */
    private int mUrlRequestType = 1;
    private PromptType mPromptType = PromptType.Toast;
    private int mRequestMethod = Request.Method.GET;
    private int mRetryCount = 0;

    /**
     * Insertion-ordered maps; clone copies them as LinkedHashMaps, so the order is kept.
     */
    private Map<String, String> mHeaders = new LinkedHashMap<>();
    private Map<String, String> mCookie = new LinkedHashMap<>();
    private Map<String, String> mParams = new LinkedHashMap<>();

    private boolean mIsShouldCache = false;
    private boolean mIsShowErrorPage = true;
    private boolean mIsListRequest = false;
    /**
     * Defaults to true, so a list request follows mNextPageUrl only after setIsRefresh(false).
     */
    private boolean mIsRefresh = true;
    private boolean mIsUseSelfListUrl = false;

    protected String mUrl;
    private String mPathKey;


    private NetworkRequestBean() {}

    /**
     * Copies the URL, path key, timeout, retry count, the cache, list and refresh flags, and each
     * non-empty map into a HashMap; all other fields keep their defaults.
     */
    private NetworkRequestBean(NetworkRequestBean aRequest) {
        if (aRequest != null) {
            mUrl = aRequest.mUrl;
            mPathKey = aRequest.mPathKey;

            mRequestTimeout = aRequest.getRequestTimeout();
            mRetryCount = aRequest.getRetryCount();
            mIsShouldCache = aRequest.mIsShouldCache;
            mIsListRequest = aRequest.mIsListRequest;
            mIsRefresh = aRequest.mIsRefresh;
            if (aRequest.mHeaders != null && !aRequest.mHeaders.isEmpty()) {
                mHeaders = new HashMap<>(aRequest.mHeaders);
            }

            if (aRequest.mCookie != null && !aRequest.mCookie.isEmpty()) {
                mCookie = new HashMap<>(aRequest.mCookie);
            }

            if (aRequest.mParams != null && !aRequest.mParams.isEmpty()) {
                mParams = new HashMap<>(aRequest.mParams);
            }
        }
    }

    protected NetworkRequestBean(String pathKey, String url) {
        mPathKey = pathKey;
        mUrl = url;
        mUrlRequestType = 1;
    }

    protected NetworkRequestBean(String pathKey) {
        // The path key is looked up in ApiManager and the resulting path is built into a full URI.
        this(pathKey, UriUtil.buildUri(ApiManager.getInstance().getPath(pathKey)).toString());
    }

    public static NetworkRequestBean create(@NonNull String pathKey) {
        return new NetworkRequestBean(pathKey);
    }

    public static NetworkRequestBean create(@NonNull String pathKey, @NonNull String url) {
        return new NetworkRequestBean(pathKey, url);
    }

    /**
     * super.clone() shares the maps, so each one is replaced with a copy before the
     * clone is handed out.
     */
    @Override
    public NetworkRequestBean clone() {
        NetworkRequestBean bean;
        try {
            bean = (NetworkRequestBean) super.clone();

            if (mHeaders != null) {
                bean.mHeaders = new LinkedHashMap<>(mHeaders);
            }

            if (mCookie != null) {
                bean.mCookie = new LinkedHashMap<>(mCookie);
            }

            if (mParams != null) {
                bean.mParams = new LinkedHashMap<>(mParams);
            }
        } catch (CloneNotSupportedException e) {
            // The copy constructor is the fallback if super.clone() throws.
            bean = new NetworkRequestBean(this);
        }

        return bean;
    }

    public NetworkRequestBean setPromptType(PromptType defaultPromptType) {
        mPromptType = defaultPromptType;
        return this;
    }

    public PromptType getPromptType() {
        return mPromptType;
    }

    public NetworkRequestBean setUrlRequestType(int type) {
        mUrlRequestType = type;
        return this;
    }

    public int getUrlRequestType() {
        return mUrlRequestType;
    }

    public NetworkRequestBean setRequestTimeout(int requestTimeout) {
        mRequestTimeout = requestTimeout;
        return this;
    }

    public int getRequestTimeout() {
        return mRequestTimeout;
    }

    public NetworkRequestBean setRetryCount(int retryMaxCount) {
        mRetryCount = retryMaxCount;
        return this;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public void setRequestMethod(int requestMethod) {
        mRequestMethod = requestMethod;
    }

    public int getRequestMethod() {
        return mRequestMethod;
    }

    public NetworkRequestBean setIsRefresh(boolean isRefresh) {
        mIsRefresh = isRefresh;
        return this;
    }

    public boolean isRefresh() {
        return mIsRefresh;
    }

    /**
     * This setter and the other should* setters only turn their flag one way; nothing here turns
     * them back.
     */
    public NetworkRequestBean shouldNotShowErrorPage() {
        mIsShowErrorPage = false;
        return this;
    }

    public boolean isShowErrorPage() {
        return mIsShowErrorPage;
    }

    public NetworkRequestBean shouldIsListRequest() {
        mIsListRequest = true;
        return this;
    }

    public boolean isListRequest() {
        return mIsListRequest;
    }

    public NetworkRequestBean shouldUseSelfListUrl() {
        mIsUseSelfListUrl = true;
        return this;
    }

    public boolean isUseSelfListUrl() {
        return mIsUseSelfListUrl;
    }

    public NetworkRequestBean addHeader(@NonNull Map<String, String> header) {
        // A null header map is treated as empty.
        Map tHeaders = (header == null) ? new LinkedHashMap<String, String>() : header;
        mHeaders.putAll(tHeaders);

        return this;
    }

    public NetworkRequestBean addCookie(@NonNull Map<String, String> cookie) {
        if (cookie != null) {
            mCookie.putAll(cookie);
        }

        return this;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public Map<String, String> getCookie() {
        return mCookie;
    }

    public NetworkRequestBean addParam(@NonNull String key, @NonNull String value) {
        // A repeated key overwrites the earlier value.
        mParams.put(key, value);

        return this;
    }

    public NetworkRequestBean addParams(@NonNull Map<String, String> params) {
        if (params != null) {
            mParams.putAll(params);
        }

        return this;
    }

    public NetworkRequestBean shouldCache() {
        mIsShouldCache = true;

        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    public Map<String, String> getParams() {
        // Recreated lazily so callers such as getRequestUrl's putAll never receive null.
        if (mParams == null) {
            mParams = new LinkedHashMap<>();
        }

        return mParams;
    }

    public String getPathKey() {
        return mPathKey;
    }

    public boolean isShouldCache() {
        return mIsShouldCache;
    }

    public boolean isNotShouldCache() {
        return !isShouldCache();
    }

    public String getCacheKey() {
        // No key when caching is off; NetworkModel asks for one only when isNotShouldCache() is
        // false.
        if (!mIsShouldCache) {
            return null;
        } else {
            // The key is the MD5 of the URL, plus '&' and the URL-encoded account name when logged
            // in, so accounts get separate entries; params are not part of it. For URL "/a" and
            // account "x y" the hashed text is "/a&x+y".
            StringBuilder encodedParams = new StringBuilder(mUrl);

            try {
                AccountInfo accountInfo = BbsAccountManager.getInstance().getMyInfo();

                if (accountInfo != null && StringUtils.notEmpty(accountInfo.getXiaomiAccount())) {
                    encodedParams.append('&');
                    encodedParams.append(URLEncoder.encode(accountInfo.getXiaomiAccount(), "UTF-8"));
                }

                return MD5Utils.toUTF8MD5(encodedParams.toString());

            } catch (UnsupportedEncodingException e) {
                // If UTF-8 is reported unsupported, only the URL is hashed, with toMD5.
                return MD5Utils.toMD5(mUrl);
            }
        }
    }

    public <T> ArrayList<T> parseList(String listJson, Class<T> dataItemClass) {
        // The type token carries ArrayList<T> with T unresolved, so the item class is passed to
        // GsonUtil separately.
        Type listType = new TypeToken<ArrayList<T>>() {}.getType();
        return GsonUtil.fromJsonToArrayList(listJson, listType, dataItemClass);
    }

}
