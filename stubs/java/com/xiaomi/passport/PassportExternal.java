// Stand-in for the account SDK's PassportExternal: there is no environment to set up.
package com.xiaomi.passport;

import android.content.Context;

public class PassportExternal {
    public static void initEnvironmentWithDefaultEnv(Context context) {
    }
}
