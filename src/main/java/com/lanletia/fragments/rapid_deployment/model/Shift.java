package com.lanletia.fragments.rapid_deployment.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A shift, or a job offer for one. For an offer, id is the offer's own id and shiftID the shift's;
 * for a shift both hold the shift id. Dates are "yyyy-MM-dd", times "HH:mm".
 */
public class Shift implements Serializable {
    @SerializedName("_id")
    private String id;
    private String shiftID;
    private String title;
    private String location;
    @SerializedName("jobPositionID")
    private String jobPositionId;
    private String startDate;
    private String endDate;
    private String startTime;
    private String endTime;

    public String getId() {
        return id;
    }

    public String getShiftID() {
        return shiftID;
    }

    public String getTitle() {
        return title;
    }

    public String getLocation() {
        return location;
    }

    public String getJobPositionId() {
        return jobPositionId;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
