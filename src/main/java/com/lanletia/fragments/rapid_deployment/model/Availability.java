/*
 * Plain serializable bean for a worker's availability window. It holds two time strings and a list
 * of day names, read and written only through getters and setters, with no checks on format or
 * order.
 */
package com.lanletia.fragments.rapid_deployment.model;

import java.io.Serializable;
import java.util.List;

/**
 * The days and hours a shift worker is available, e.g. start "08:00 AM", end "05:00 PM".
 */
public class Availability implements Serializable {
    private String startTime;
    private String endTime;
    private List<String> days;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public List<String> getDays() {
        return days;
    }

    public void setDays(List<String> days) {
        // The caller's list is stored as given, with no copy, so later changes to that list show
        // here.
        this.days = days;
    }
}
