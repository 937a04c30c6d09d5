/*
 * A reply holding only a success flag and a message, readable through getters.
 */
package com.lanletia.presenter;

public class GroupOfficeNotificationResponse {
    private boolean success;
    private String message;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
