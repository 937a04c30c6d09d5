/*
 * Gson shape of the registration reply; the new account's id comes in the top-level userID key,
 * not inside a data object.
 */
package com.lanletia.fragments.rapid_deployment.response;

import com.google.gson.annotations.SerializedName;

public class RegisterUserResponse {
    private boolean success;
    private String message;
    @SerializedName("userID")
    private String userId;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getUserId() {
        return userId;
    }
}
