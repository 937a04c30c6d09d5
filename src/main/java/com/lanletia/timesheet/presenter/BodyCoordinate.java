/*
 * Latitude and longitude pair with getters only, sent inside each BodyUpdateTimeCard; being
 * Serializable, it can also travel in an Intent or Bundle.
 */
package com.lanletia.timesheet.presenter;

import java.io.Serializable;

/**
 * Where a time was entered.
 */
public class BodyCoordinate implements Serializable {
    private double latitude;
    private double longitude;

    public BodyCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
