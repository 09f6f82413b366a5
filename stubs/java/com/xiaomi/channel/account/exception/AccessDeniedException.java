// Stand-in for the messenger account SDK's AccessDeniedException.
package com.xiaomi.channel.account.exception;

public class AccessDeniedException extends Exception {
    public AccessDeniedException(String message) {
        super(message);
    }
}
