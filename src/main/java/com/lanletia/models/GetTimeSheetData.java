/*
 * One time sheet as the backend sends it, read by field name or by the SerializedName key. Only
 * the bulk timekeeping comment has a setter. Because the class is Serializable, its location,
 * user, cards and comments must be Serializable too when it is serialized.
 */
package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One time sheet with its cards. status is "new", "submitted", "approved" or "denied"; dates are
 * epoch milliseconds.
 */
public class GetTimeSheetData implements Serializable {
    private String id;
    private String status;
    @SerializedName("start_date")
    private long startDate;
    @SerializedName("end_date")
    private long endDate;
    /**
     * Reads false and account_type reads 0 when the reply leaves them out.
     */
    @SerializedName("is_manager")
    private boolean manager;
    @SerializedName("account_type")
    private int accountType;
    private TimeSheetLocation location;
    /**
     * May be null when the reply has no cards; getTotalWorkingHours treats a null list as zero
     * time.
     */
    private List<TimeCard> timecards;
    @SerializedName("timesheet_user")
    private TimeSheetUser timeSheetUser;
    private List<Comment> comments;
    @SerializedName("bulk_time_keeping_comment")
    private Comment bulkTimeKeepingComment;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public boolean isManager() {
        return manager;
    }

    public int getAccountType() {
        return accountType;
    }

    public TimeSheetLocation getLocation() {
        return location;
    }

    public List<TimeCard> getTimecards() {
        return timecards;
    }

    public TimeSheetUser getTimeSheetUser() {
        return timeSheetUser;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public Comment getBulkTimeKeepingComment() {
        return bulkTimeKeepingComment;
    }

    /**
     * Replaces the comment on this object itself, so every holder of the same GetTimeSheetData
     * sees the change.
     */
    public void setBulkTimeKeepingComment(Comment bulkTimeKeepingComment) {
        this.bulkTimeKeepingComment = bulkTimeKeepingComment;
    }
}
