// Stand-in for the messenger account SDK's InvalidCredentialException.
package com.xiaomi.channel.account.exception;

public class InvalidCredentialException extends Exception {
    public InvalidCredentialException(String message) {
        super(message);
    }
}
