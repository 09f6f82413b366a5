/*
 * Gson fills these two fields by matching JSON key names in the daily-credit response.
 */
package com.miui.miuibbs.business.qanda.askquestion;

import com.miui.miuibbs.api.BizResult;

public class AskQuestionDailyCreditResult extends BizResult {

    public int usercredit;
    public int rewardleft;
}
