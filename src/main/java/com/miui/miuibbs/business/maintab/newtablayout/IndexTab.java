/*
 * Holds two tab configurations. IndexTabHandler picks small on small-resource screens and normal
 * otherwise, then falls back to small.
 */
package com.miui.miuibbs.business.maintab.newtablayout;

import com.miui.miuibbs.base.BBSBaseResult;

public class IndexTab extends BBSBaseResult {
    public TabBean normal;
    public TabBean small;
}
