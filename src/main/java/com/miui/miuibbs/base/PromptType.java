/*
 * Ways a request failure may be shown; the description string passed to each constant is not
 * stored.
 */
package com.miui.miuibbs.base;

public enum PromptType {
    Dialog("dialog"),
    Page("page"),
    Toast("toast"),
    None("none")
    ;

    PromptType(String typeDesc) {
    }
}
