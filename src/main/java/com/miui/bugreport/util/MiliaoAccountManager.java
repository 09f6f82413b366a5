/*
 * Keeps one process-wide login session, obtained with a stored pass token, and exposes its
 * identifiers. login reuses an existing session and calls refreshSidToken only when none exists;
 * refreshSidToken replaces the session. The getters read whatever session is current, so callers
 * should log in first or accept the fallback values.
 */
package com.miui.bugreport.util;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.channel.account.LoginSession;
import com.xiaomi.channel.account.MLAccountHelper;
import com.xiaomi.channel.account.exception.AccessDeniedException;
import com.xiaomi.channel.account.exception.InvalidCredentialException;
import com.xiaomi.channel.account.exception.InvalidResponseException;

import java.io.IOException;

public class MiliaoAccountManager {

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static MiliaoAccountManager mInstance = null;
    /**
     * Null until a pass-token login succeeds. If a later refresh throws, the assignment is skipped
     * and the old session stays.
     */
    private LoginSession mSession = null;

    public static MiliaoAccountManager getInstance() {
        if (mInstance == null) {
            mInstance = new MiliaoAccountManager();
        }
        return mInstance;
    }

    public boolean login(Context context) {
        return (mSession == null) ? refreshSidToken(context) : true;
    }

    public boolean refreshSidToken(Context context) {
        Account account;
        // Stays false when no account matches, the pass token is empty, or any caught exception is
        // thrown; exceptions are only printed.
        boolean result = false;
        try {
            account = Utils.getAccountByAuthToken(context, "micloud");
            if (account != null) {
                String userId = account.name;
                String passToken = Utils.getMiliaoPassToken(context);
                if (!TextUtils.isEmpty(passToken)) {
                    MLAccountHelper accountHelper = new MLAccountHelper(context);
                    mSession = accountHelper.loginUsingPassToken(userId, passToken);
                    result = true;
                }
            }
        } catch (InvalidResponseException e) {
            e.printStackTrace();
        } catch (InvalidCredentialException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AccessDeniedException e) {
            e.printStackTrace();
        }

        return result;
    }

    public String getUuid() {
        // Falls back to "0" rather than null when there is no session, unlike getSid and getToken.
        return (mSession == null) ? "0" : mSession.miid;
    }

    public String getSid() {
        return (mSession == null) ? null : mSession.sid;
    }

    public String getToken() {
        return (mSession == null) ? null : mSession.tokenV3;
    }
}
