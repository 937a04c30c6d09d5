package com.lanletia.fragments.rapid_deployment.response;

import com.google.gson.annotations.SerializedName;

/**
 * success is true when an account with the email exists.
 */
public class CheckProfileResponse {
    private boolean success;
    private String message;
    @SerializedName("data")
    private CheckProfileData profileData;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public CheckProfileData getProfileData() {
        return profileData;
    }
}
