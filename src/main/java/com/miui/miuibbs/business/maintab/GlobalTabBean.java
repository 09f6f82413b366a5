/*
 * Result object holding two TabBean groups, one normal and one small.
 */
package com.miui.miuibbs.business.maintab;

import com.miui.miuibbs.base.BBSBaseResult;
import com.miui.miuibbs.business.maintab.newtablayout.TabBean;

public class GlobalTabBean extends BBSBaseResult {
    public TabBean normal;
    public TabBean small;
}
