package com.lanletia.timesheet.dao;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.lanletia.database.room_db.RoomDb;

/**
 * One time recorded on this device (clock in / out, break out / in) for a time card, kept until it
 * is synced to the server.
 */
@Entity(tableName = RoomDb.TIME_SHEET_ENTRIES_TABLE)
public class TimeSheetEntry {

    @PrimaryKey(autoGenerate = true)
    public int id;
    @ColumnInfo(name = "time_sheet_id")
    private String timeSheetId;
    @ColumnInfo(name = "time_card_id")
    private String timeCardId;
    /** "time_in", "time_out", "break_out" or "break_in". */
    @ColumnInfo(name = "type")
    private String type;
    /** Epoch milliseconds. */
    @ColumnInfo(name = "time")
    private long time;
    @ColumnInfo(name = "latitude")
    private double latitude;
    @ColumnInfo(name = "longitude")
    private double longitude;
    /** 1 once the server holds this entry. */
    @ColumnInfo(name = "is_synced")
    private int isSynced;
    /** What the entry does to the card; 2 removes it. */
    @ColumnInfo(name = "action")
    private int action;

    public String getTimeSheetId() {
        return timeSheetId;
    }

    public void setTimeSheetId(String timeSheetId) {
        this.timeSheetId = timeSheetId;
    }

    public String getTimeCardId() {
        return timeCardId;
    }

    public void setTimeCardId(String timeCardId) {
        this.timeCardId = timeCardId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getIsSynced() {
        return isSynced;
    }

    public void setIsSynced(int isSynced) {
        this.isSynced = isSynced;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
