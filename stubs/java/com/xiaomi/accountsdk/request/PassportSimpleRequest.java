// Stand-in for the account SDK's PassportSimpleRequest (requests to the account service): no network in this stand-in.
package com.xiaomi.accountsdk.request;

import java.io.IOException;

public class PassportSimpleRequest {
    public static class GetAsString {
        private final PassportRequestArguments mArguments;

        public GetAsString(PassportRequestArguments arguments) {
            mArguments = arguments;
        }

        public SimpleRequest.StringContent execute() throws IOException, PassportRequestException {
            throw new IOException("no network in this stand-in: " + mArguments.getUrl());
        }
    }
}
