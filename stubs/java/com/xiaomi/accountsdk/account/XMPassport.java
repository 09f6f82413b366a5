// Stand-in for the account SDK's XMPassport: bodies in this stand-in carry no prefix, so the body is returned as is.
package com.xiaomi.accountsdk.account;

import com.xiaomi.accountsdk.request.SimpleRequest;

public class XMPassport {
    public static String removeSafePrefixAndGetRealBody(SimpleRequest.StringContent content) {
        return content == null ? null : content.getBody();
    }
}
