// Stand-in for the Alibaba Baichuan SDK's ResultCode: result codes handed to callbacks.
package com.alibaba.sdk.android;

public class ResultCode {
    public static final ResultCode SDK_NOT_AVAILABLE = new ResultCode(1, "shop SDK not available");
    public static final ResultCode QUERY_ORDER_RESULT_EXCEPTION = new ResultCode(2, "order query failed");

    public final int code;
    public final String message;

    public ResultCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
