/*
 * Reply body of the add-card call: a success flag, a message, and the created TimeCard whose id
 * the presenter reports.
 */
package com.lanletia.timesheet.presenter;

import com.lanletia.models.TimeCard;

public class AddTimeCardResponse {
    private boolean success;
    private String message;
    private TimeCard data;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public TimeCard getData() {
        return data;
    }
}
