// Stand-in for the system UI SDK's miui.accounts.ExtraAccountManager: the first "com.xiaomi" account in Android's AccountManager.
package miui.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class ExtraAccountManager {
    public static Account getXiaomiAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.xiaomi");
        return accounts.length > 0 ? accounts[0] : null;
    }
}
