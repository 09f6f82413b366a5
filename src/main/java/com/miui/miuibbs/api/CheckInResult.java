/*
 * Check-in result that counts both error codes 0 and 1 as success, where BizResult counts only 0.
 */
package com.miui.miuibbs.api;

public class CheckInResult extends BizResult {
    public static final int STATUS_CHECK_IN = 0;
    public static final int STATUS_CHECKED = 1;

    @Override
    public boolean isSuccess() {
        return getError() == STATUS_CHECK_IN || getError() == STATUS_CHECKED;
    }
}
