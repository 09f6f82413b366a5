/*
 * Performs one GET of the whitelist through the passport request classes, strips the safety prefix
 * from the body with XMPassport and parses the rest with Gson into an AppWhiteListResponse.
 * Request and IO failures are wrapped in FetchException; a JSON parse error is not caught here.
 */
package com.xiaomi.passport.appwhitelist;

import com.google.gson.Gson;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.request.PassportRequestArguments;
import com.xiaomi.accountsdk.request.PassportRequestException;
import com.xiaomi.accountsdk.request.PassportSimpleRequest;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.passport.appwhitelist.pojo.AppWhiteListResponse;

import java.io.IOException;

/**
 * 获取线上的应用白名单列表
 */
class AppWhiteListOnlineFetcher {
    private static final String URL = "https://account.passport.example/appConf/getWhiteList";

    AppWhiteListResponse fetch() throws FetchException {
        try {
            PassportRequestArguments request = new PassportRequestArguments();
            request.setUrl(URL);
            final SimpleRequest.StringContent responseBody = new PassportSimpleRequest.GetAsString(request).execute();
            final String safeBody = XMPassport.removeSafePrefixAndGetRealBody(responseBody);
            // An empty body gives null, which AppWhiteListFetcherManager.badResponse treats as a
            // failed fetch.
            return new Gson().fromJson(safeBody, AppWhiteListResponse.class);
        } catch (PassportRequestException e) {
            throw new FetchException(e);
        } catch (IOException e) {
            throw new FetchException(e);
        }
    }

    static class FetchException extends Exception {
        public FetchException(Exception e) {
            super(e);
        }
    }
}
