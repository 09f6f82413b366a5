// Stand-in for the shop SDK's LoginManager: no shop account service, so login and logout do nothing.
package com.xiaomi.mishopsdk.account.lib;

public class LoginManager {
    private static LoginManager sInstance;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void login() {
    }

    public void logout() {
    }
}
