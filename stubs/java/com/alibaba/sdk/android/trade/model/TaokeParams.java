// Stand-in for the Alibaba Baichuan SDK's TaokeParams.
package com.alibaba.sdk.android.trade.model;

public class TaokeParams {
    public String pid;
}
