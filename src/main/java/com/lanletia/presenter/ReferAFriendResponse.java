/*
 * Reply to a referral request: a success flag and a message, getters only.
 */
package com.lanletia.presenter;

public class ReferAFriendResponse {
    private boolean success;
    private String message;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
