// Stand-in for the account SDK's AccessDeniedException.
package com.xiaomi.accountsdk.request;

public class AccessDeniedException extends Exception {
    public AccessDeniedException(String message) {
        super(message);
    }
}
