/*
 * Answers each passport callback with a fixed value: account removal returns false, SIM and slot
 * counts are zero, the operator name and both intents are null, email and uplink registration are
 * off, and the network policy check does nothing.
 */
package com.xiaomi.mishopsdk.account.shop;

import android.accounts.Account;
import android.content.Intent;

import com.xiaomi.passport.interfaces.PassportInterface;

public class ShopPassportInterface implements PassportInterface {
    public boolean onGetRemoveAccountAllowed(Account account) {
        return false;
    }

    public void checkNetworkPolicy() {
    }

    public int getSimCount() {
        return 0;
    }

    public int getSlotCount() {
        return 0;
    }

    public boolean useUplinkRegister() {
        return false;
    }

    public String getSimOperatorName(int slotId) {
        return null;
    }

    public boolean isSimInserted(int slotId) {
        return false;
    }

    public boolean supportEmailRegistration() {
        return false;
    }

    public Intent getUserAgreementIntent() {
        return null;
    }

    public Intent getPrivacyPolicyIntent() {
        return null;
    }
}
