/*
 * Read-only, Serializable settings for a time sheet's location, filled from snake_case JSON keys:
 * its name, time zone, bulk-entry permission, break options, working days and strict rules. The
 * nested Strict class only wraps the strict_work_week object. The work-week mode is therefore
 * reached as getStrict().getStrictWorkWeek().getEnabled(), and each step in that chain is null
 * when its key is missing.
 */
package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The work location of a time sheet and its timekeeping rules; timeZone is an id such as
 * "America/Chicago".
 */
public class TimeSheetLocation implements Serializable {
    private String id;
    @SerializedName("location_name")
    private String locationName;
    @SerializedName("time_zone")
    private String timeZone;
    @SerializedName("allow_bulk_entries")
    private boolean allowBulkEntries;
    @SerializedName("break_options")
    private BreakOptions breakOptions;
    @SerializedName("work_week")
    private WorkWeek workWeek;
    private Strict strict;

    public String getId() {
        return id;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public boolean isAllowBulkEntries() {
        return allowBulkEntries;
    }

    public BreakOptions getBreakOptions() {
        return breakOptions;
    }

    public WorkWeek getWorkWeek() {
        return workWeek;
    }

    public Strict getStrict() {
        return strict;
    }

    public static class Strict implements Serializable {
        @SerializedName("strict_work_week")
        private StrictWorkWeek strictWorkWeek;

        public StrictWorkWeek getStrictWorkWeek() {
            return strictWorkWeek;
        }
    }
}
