/*
 * Response result that carries two TabBean values, small and normal, beyond what BBSBaseResult
 * already holds.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.askeverybody;

import com.miui.miuibbs.base.BBSBaseResult;
import com.miui.miuibbs.business.maintab.newtablayout.TabBean;

public class AnswerTabBean extends BBSBaseResult {
    public TabBean small;
    public TabBean normal;
}
