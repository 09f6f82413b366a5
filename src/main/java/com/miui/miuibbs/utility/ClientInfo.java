package com.miui.miuibbs.utility;

/**
 * Client facts sent with ad requests as JSON: {"imeiMd5":"...","networkType":"wifi"}.
 */
public class ClientInfo {
    private String imeiMd5;
    private String networkType;

    public ClientInfo(String imeiMd5, String networkType) {
        this.imeiMd5 = imeiMd5;
        this.networkType = networkType;
    }
}
