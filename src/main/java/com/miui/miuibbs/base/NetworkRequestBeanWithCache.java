/*
 * A request bean with prompt type None that always reports caching as on and builds its cache key
 * the same way as the parent's cached branch, without checking the parent's cache flag.
 */
package com.miui.miuibbs.base;

import android.support.annotation.NonNull;

import com.miui.miuibbs.BbsAccountManager;
import com.miui.miuibbs.provider.AccountInfo;
import com.miui.miuibbs.util.MD5Utils;
import com.miui.miuibbs.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NetworkRequestBeanWithCache extends NetworkRequestBean{
    protected NetworkRequestBeanWithCache(String url) {
        // The argument goes to the parent's path-key constructor, so it is resolved through
        // ApiManager as a path key.
        super(url);

        setPromptType(PromptType.None);
    }

    public static NetworkRequestBeanWithCache create(@NonNull String url) {
        NetworkRequestBeanWithCache request = new NetworkRequestBeanWithCache(url);
        request.setUrlRequestType(1);

        return request;
    }

    @Override
    public boolean isShouldCache() {
        // The parent's mIsShouldCache field stays false, which is why getCacheKey is overridden as
        // well.
        return true;
    }

    @Override
    public String getCacheKey() {

        StringBuilder encodedParams = new StringBuilder(mUrl);

        try {
            AccountInfo accountInfo = BbsAccountManager.getInstance().getMyInfo();

            if (accountInfo != null && StringUtils.notEmpty(accountInfo.getXiaomiAccount())) {
                encodedParams.append('&');
                encodedParams.append(URLEncoder.encode(accountInfo.getXiaomiAccount(), "UTF-8"));
            }

            return MD5Utils.toUTF8MD5(encodedParams.toString());

        } catch (UnsupportedEncodingException e) {
            return MD5Utils.toMD5(mUrl);
        }
    }
}
