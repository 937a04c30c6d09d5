/*
 * The clock-in moment: a primitive long time, which reads 0 when unset, and the BodyCoordinate
 * where it happened, which stays null when none is given.
 */
package com.lanletia.models;

import com.lanletia.timesheet.presenter.BodyCoordinate;

import java.io.Serializable;

public class TimeIn implements Serializable {
    private long time;
    private BodyCoordinate coordinate;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public BodyCoordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(BodyCoordinate coordinate) {
        this.coordinate = coordinate;
    }
}
