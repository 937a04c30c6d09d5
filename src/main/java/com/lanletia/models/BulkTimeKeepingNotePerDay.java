package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

/**
 * The note of one time card in a bulk timekeeping sheet.
 */
public class BulkTimeKeepingNotePerDay {
    @SerializedName("timecard_id")
    private final String timeCardId;
    private final String comment;

    public BulkTimeKeepingNotePerDay(String timeCardId, String comment) {
        this.timeCardId = timeCardId;
        this.comment = comment;
    }
}
