package com.lanletia.timesheet.presenter;

import com.google.gson.annotations.SerializedName;

/**
 * One time entered on a card: type is "time_in", "time_out", "break_out" (break starts) or
 * "break_in" (break ends); time is epoch milliseconds.
 */
public class BodyUpdateTimeCard {
    @SerializedName("timecard_id")
    private final String timeCardId;
    private final String type;
    private final long time;
    private final BodyCoordinate coordinate;

    public BodyUpdateTimeCard(String timeCardId, String type, long time, BodyCoordinate coordinate) {
        this.timeCardId = timeCardId;
        this.type = type;
        this.time = time;
        this.coordinate = coordinate;
    }
}
