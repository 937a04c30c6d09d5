package com.lanletia.timesheet.presenter;

import com.lanletia.models.TimeSheet;

/**
 * data is null when the member has no time sheet account.
 */
public class TimeSheetTimeRecordResponse {
    private boolean success;
    private String message;
    private TimeSheet data;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public TimeSheet getData() {
        return data;
    }
}
