/*
 * Callback interface with two notifications, one for the head edge of scrolling and one for the
 * foot edge.
 */
package com.miui.miuibbs.widget;

public interface OnScrollEdgeListener {
    void onScrollHead();
    void onScrollFoot();
}
