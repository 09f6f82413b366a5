// Stand-in for the messenger account SDK's InvalidResponseException.
package com.xiaomi.channel.account.exception;

public class InvalidResponseException extends Exception {
    public InvalidResponseException(String message) {
        super(message);
    }
}
