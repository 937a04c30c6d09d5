package com.lanletia.timesheet.dao;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.lanletia.database.room_db.RoomDb;

/**
 * A note written in bulk timekeeping: for one time card's day, or, without a time card id, for
 * the whole time sheet.
 */
@Entity(tableName = RoomDb.BULK_TIME_KEEPING_NOTE_TABLE)
public class BulkTimeKeepingNote {

    @PrimaryKey(autoGenerate = true)
    public int id;
    @ColumnInfo(name = "time_sheet_id")
    private String timeSheetId;
    @ColumnInfo(name = "note")
    private String note;
    @ColumnInfo(name = "time_card_id")
    private String timeCardId;

    public String getTimeSheetId() {
        return timeSheetId;
    }

    public void setTimeSheetId(String timeSheetId) {
        this.timeSheetId = timeSheetId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTimeCardId() {
        return timeCardId;
    }

    public void setTimeCardId(String timeCardId) {
        this.timeCardId = timeCardId;
    }
}
