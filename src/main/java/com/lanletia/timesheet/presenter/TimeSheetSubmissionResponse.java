/*
 * Reply body of submitTimeSheet: a success flag and the message passed to the listener.
 */
package com.lanletia.timesheet.presenter;

public class TimeSheetSubmissionResponse {
    private boolean success;
    private String message;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
