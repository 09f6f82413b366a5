// Stand-in for the Alibaba Baichuan SDK's LoginService: nobody is ever signed in.
package com.alibaba.sdk.android.login;

import com.alibaba.sdk.android.session.model.Session;

public class LoginService {
    private final Session mSession = new Session();

    public Session getSession() {
        return mSession;
    }
}
