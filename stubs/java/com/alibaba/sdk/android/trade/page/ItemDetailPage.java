// Stand-in for the Alibaba Baichuan SDK's ItemDetailPage: a shop item page by item id.
package com.alibaba.sdk.android.trade.page;

import java.util.Map;

public class ItemDetailPage extends Page {
    public ItemDetailPage(String itemId, Map<String, String> exParams) {
        super(itemId, exParams);
    }
}
