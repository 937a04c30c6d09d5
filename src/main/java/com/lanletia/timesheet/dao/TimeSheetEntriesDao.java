/*
 * Room DAO for the device's time entries and bulk notes. The list queries return LiveData that
 * Room refreshes when their table changes, and the abstract insert, update and delete methods each
 * run as one statement. insertUpdateBulkTimeKeepingNote combines a lookup with an insert or an
 * update.
 */
package com.lanletia.timesheet.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import java.util.List;

/**
 * Timekeeping kept on the device: recorded times and bulk notes.
 */
@Dao
public abstract class TimeSheetEntriesDao {

    @Query("SELECT * FROM time_sheet_entries_table ORDER BY id")
    public abstract LiveData<List<TimeSheetEntry>> getAllTimeSheetEntries();

    @Query("SELECT * FROM time_sheet_entries_table WHERE time_sheet_id = :timeSheetId ORDER BY id")
    public abstract LiveData<List<TimeSheetEntry>> getTimeSheetEntryList(String timeSheetId);

    @Insert
    public abstract long insertTimeSheetEntry(TimeSheetEntry entry);

    @Update
    public abstract void updateTimeSheetEntries(List<TimeSheetEntry> entries);

    /**
     * Removes the card's entries whatever sheet they belong to.
     */
    @Query("DELETE FROM time_sheet_entries_table WHERE time_card_id = :timeCardId")
    public abstract void deleteTimeCard(String timeCardId);

    @Query("SELECT * FROM bulk_time_keeping_note WHERE time_sheet_id = :timeSheetId ORDER BY id")
    public abstract LiveData<List<BulkTimeKeepingNote>> getBulkTimeKeepingNote(String timeSheetId);

    /**
     * IS instead of = lets a null timeCardId match the sheet-wide note, since = never matches NULL
     * in SQL.
     */
    @Query("SELECT * FROM bulk_time_keeping_note WHERE time_sheet_id = :timeSheetId AND time_card_id IS :timeCardId LIMIT 1")
    abstract BulkTimeKeepingNote findBulkTimeKeepingNote(String timeSheetId, String timeCardId);

    @Insert
    abstract void insertBulkTimeKeepingNote(BulkTimeKeepingNote note);

    @Update
    abstract void updateBulkTimeKeepingNote(BulkTimeKeepingNote note);

    /**
     * Keeps one note per time card, or one for the sheet when timeCardId is null.
     */
    @Transaction
    public void insertUpdateBulkTimeKeepingNote(String timeSheetId, String timeCardId, String note) {
        // The lookup and the write run inside one transaction, so the check and the insert or
        // update commit together.
        BulkTimeKeepingNote existing = findBulkTimeKeepingNote(timeSheetId, timeCardId);
        if (existing != null) {
            existing.setNote(note);
            updateBulkTimeKeepingNote(existing);
        } else {
            BulkTimeKeepingNote created = new BulkTimeKeepingNote();
            created.setTimeSheetId(timeSheetId);
            created.setTimeCardId(timeCardId);
            created.setNote(note);
            insertBulkTimeKeepingNote(created);
        }
    }
}
