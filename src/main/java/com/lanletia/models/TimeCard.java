/*
 * A mutable, Serializable record of one day in a time sheet. It links to its sheet by timesheetId,
 * which is written through setTimesheetId and has no getter. It holds clock-in and clock-out as
 * TimeIn and TimeOut objects, a list of breaks and a note. Each part is set separately, so any
 * part can be missing.
 */
package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One day of a time sheet: its date, clock in and out, breaks and note.
 */
public class TimeCard implements Serializable {
    private String id;
    /**
     * This field is read from and written to the JSON key timesheet_id. With no getter, it is read
     * only by reflection-based serialization.
     */
    @SerializedName("timesheet_id")
    private String timesheetId;
    /**
     * Because date is a primitive long, an unset date reads as 0 rather than null.
     */
    private long date;
    @SerializedName("time_in")
    private TimeIn timeIn;
    @SerializedName("time_out")
    private TimeOut timeOut;
    /**
     * setBreaks stores the given list itself, not a copy, so later changes to that list also
     * change this card. The list stays null until it is set or filled.
     */
    private List<Break> breaks;
    private String comment;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTimesheetId(String timesheetId) {
        this.timesheetId = timesheetId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public TimeIn getTimeIn() {
        return timeIn;
    }

    public void setTimeIn(TimeIn timeIn) {
        this.timeIn = timeIn;
    }

    public TimeOut getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(TimeOut timeOut) {
        this.timeOut = timeOut;
    }

    public List<Break> getBreaks() {
        return breaks;
    }

    public void setBreaks(List<Break> breaks) {
        this.breaks = breaks;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
