/*
 * A response wrapper holding a success flag and a JobSubmission, which stays null when the JSON
 * has no data.
 */
package com.lanletia.models;

public class JobSubmissionResponse {
    private boolean success;
    private JobSubmission data;

    public boolean getSuccess() {
        return success;
    }

    public JobSubmission getData() {
        return data;
    }
}
