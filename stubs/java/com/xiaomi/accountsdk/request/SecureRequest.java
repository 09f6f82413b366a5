// Stand-in for the account SDK's SecureRequest (encrypted requests to the account services): no network in this stand-in.
package com.xiaomi.accountsdk.request;

import java.io.IOException;
import java.util.Map;

public class SecureRequest {
    public static SimpleRequest.MapContent getAsMap(String url, Map<String, String> params,
            Map<String, String> cookies, boolean readBody, String security)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        throw new IOException("no network in this stand-in");
    }

    public static SimpleRequest.MapContent postAsMap(String url, Map<String, String> params,
            Map<String, String> cookies, boolean readBody, String security)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        throw new IOException("no network in this stand-in");
    }
}
