// Stand-in for the account SDK's PassportRequestException.
package com.xiaomi.accountsdk.request;

public class PassportRequestException extends Exception {
    public PassportRequestException(String message) {
        super(message);
    }
}
