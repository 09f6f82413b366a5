// Stand-in for the system SDK's miui.accounts.ExtraAccountManager: the device's Xiaomi account is the one
// the account stand-in (MiAccountManager) keeps in Android's AccountManager, or null.
package miui.accounts;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.passport.accountmanager.MiAccountManager;

public class ExtraAccountManager {
    public static Account getXiaomiAccount(Context context) {
        return MiAccountManager.get(context).getXiaomiAccount();
    }
}
