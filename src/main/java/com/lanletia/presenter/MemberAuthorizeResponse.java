/*
 * An authorisation reply holding a success flag, a message and a token, each readable only through
 * its getter.
 */
package com.lanletia.presenter;

public class MemberAuthorizeResponse {
    private boolean success;
    private String message;
    private String token;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }
}
