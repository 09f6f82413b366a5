/*
 * Wraps a single AdData as the data field of a BBSBaseResult response.
 */
package com.miui.miuibbs.business.advertisement;

import com.miui.miuibbs.base.BBSBaseResult;

public class AdInfo extends BBSBaseResult {

    private AdData data;

    public AdData getData() {
        return data;
    }
}
