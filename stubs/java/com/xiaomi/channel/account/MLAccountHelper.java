// Stand-in for the messenger account SDK's MLAccountHelper: no network in this stand-in.
package com.xiaomi.channel.account;

import android.content.Context;

import com.xiaomi.channel.account.exception.AccessDeniedException;
import com.xiaomi.channel.account.exception.InvalidCredentialException;
import com.xiaomi.channel.account.exception.InvalidResponseException;

import java.io.IOException;

public class MLAccountHelper {
    public MLAccountHelper(Context context) {
    }

    public LoginSession loginUsingPassToken(String userId, String passToken) throws IOException,
            InvalidResponseException, InvalidCredentialException, AccessDeniedException {
        // Always throws, where the real helper signs in and returns a session.
        throw new IOException("no network in this stand-in");
    }
}
