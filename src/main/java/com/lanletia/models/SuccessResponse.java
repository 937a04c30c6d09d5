/*
 * The general result of a call: a success flag, a message, and an error code read from the JSON
 * key error_code. All three are read-only and stay null or false when missing.
 */
package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

public class SuccessResponse {
    private boolean success;
    private String message;
    @SerializedName("error_code")
    private String errorCode;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
