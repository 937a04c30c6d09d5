/*
 * A mutable, Serializable holder for the shift id, URL and time sheet id that a tapped
 * notification carries, so all three can be passed on as one value. Any of them may stay null when
 * the notification does not include it.
 */
package com.lanletia.models;

import java.io.Serializable;

/**
 * What a tapped push notification carries to the screen it opens.
 */
public class NotificationPayload implements Serializable {
    private String shiftId;
    private String url;
    private String timeSheetId;

    public String getShiftId() {
        return shiftId;
    }

    public void setShiftId(String shiftId) {
        this.shiftId = shiftId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTimeSheetId() {
        return timeSheetId;
    }

    public void setTimeSheetId(String timeSheetId) {
        this.timeSheetId = timeSheetId;
    }
}
