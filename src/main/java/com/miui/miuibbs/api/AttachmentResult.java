/*
 * Result type adding an aid string to BizResult's error and description.
 */
package com.miui.miuibbs.api;

public class AttachmentResult extends BizResult {
    private String aid;

    public String getAid() {
        return aid;
    }
}
