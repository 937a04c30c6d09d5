package com.lanletia.timesheet.dao;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.lanletia.database.room_db.RoomDb;

/**
 * A recorded time that was deleted on this device, kept until the reset is synced to the server.
 */
@Entity(tableName = RoomDb.DELETED_TIME_CARD_TABLE)
public class DeletedTimeCard {

    @PrimaryKey(autoGenerate = true)
    public int id;
    @ColumnInfo(name = "time_sheet_id")
    private String timeSheetId;
    @ColumnInfo(name = "time_card_id")
    private String timeCardId;
    /** The type of the deleted time, as in TimeSheetEntry. */
    @ColumnInfo(name = "type")
    private String type;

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
}
