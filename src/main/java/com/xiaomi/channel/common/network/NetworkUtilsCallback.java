/*
 * Callback through which network code reports estimated traffic amounts for a context.
 */
package com.xiaomi.channel.common.network;

import android.content.Context;

public interface NetworkUtilsCallback {
    
    // 统计网络流量，供外部调用
    void recordNewTraffic(Context context, long paramLong);
}
