// Stand-in for the app-store update SDK's Constants.
package com.xiaomi.market.sdk;

public class Constants {
    public enum UpdateMethod {
        MARKET, DOWNLOAD_MANAGER
    }
}
