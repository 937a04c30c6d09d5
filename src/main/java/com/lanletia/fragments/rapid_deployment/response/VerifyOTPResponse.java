/*
 * Gson shape of the OTP check reply. Its data object reuses ReAuthTokenResponse.Token, so the
 * issued token and its message are read with that class's getters.
 */
package com.lanletia.fragments.rapid_deployment.response;

import com.google.gson.annotations.SerializedName;
import com.lanletia.fragments.rapid_deployment.model.ReAuthTokenResponse;

public class VerifyOTPResponse {
    private boolean success;
    private String message;
    @SerializedName("data")
    private ReAuthTokenResponse.Token tokenResponse;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ReAuthTokenResponse.Token getTokenResponse() {
        return tokenResponse;
    }
}
