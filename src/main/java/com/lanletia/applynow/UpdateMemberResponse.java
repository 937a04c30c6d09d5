/*
 * A reply carrying only a success flag and a message, both read through getters.
 */
package com.lanletia.applynow;

public class UpdateMemberResponse {
    private boolean success;
    private String message;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
