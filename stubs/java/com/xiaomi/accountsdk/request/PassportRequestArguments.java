// Stand-in for the account SDK's PassportRequestArguments: holds the request URL.
package com.xiaomi.accountsdk.request;

public class PassportRequestArguments {
    private String mUrl;

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
