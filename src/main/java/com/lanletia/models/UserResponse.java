/*
 * The response to the user info call: a success flag, a message, and the MemberItem, which is null
 * when the JSON has no data. checkIfAccountDeleted reads only the flag and the message.
 */
package com.lanletia.models;

public class UserResponse {
    private boolean success;
    private String message;
    private MemberItem data;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public MemberItem getData() {
        return data;
    }
}
