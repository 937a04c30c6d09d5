package com.lanletia.applynow;

import com.lanletia.models.ApplyNowErrorResponse;

import java.util.List;

/**
 * A refused application has success false and the reasons in data.
 */
public class ApplyJobResponse {
    private boolean success;
    private String message;
    private List<ApplyNowErrorResponse> data;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<ApplyNowErrorResponse> getData() {
        return data;
    }
}
