// Stand-in for the Alibaba Baichuan SDK's Page: a shop page by URL.
package com.alibaba.sdk.android.trade.page;

import java.util.Map;

public class Page {
    private final String mUrl;

    public Page(String url, Map<String, ?> exParams) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
