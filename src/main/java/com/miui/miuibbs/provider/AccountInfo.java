/*
 * Account fields of the signed-in user, all read-only except xiaomiAccount, which a caller can
 * fill in after the rest has been read.
 */
package com.miui.miuibbs.provider;

import com.miui.miuibbs.base.BBSBaseResult;

/**
 * The forum account of the signed-in user, stored as JSON by BbsAccountManager.
 */
public class AccountInfo extends BBSBaseResult {
    private String uid;
    private String username;
    private String groupid;
    private String credits;
    private String xiaomiAccount;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getGroupid() {
        return groupid;
    }

    public String getCredits() {
        return credits;
    }

    public String getXiaomiAccount() {
        return xiaomiAccount;
    }

    /**
     * The only setter; every other field keeps the value it was read with.
     */
    public void setXiaomiAccount(String xiaomiAccount) {
        this.xiaomiAccount = xiaomiAccount;
    }
}
