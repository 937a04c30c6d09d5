/*
 * Passes the Room DAO's LiveData reads to screens unchanged and sends note upserts and card
 * deletions to RoomDb's write executor. Callers on the main thread therefore return at once and
 * get no result or completion signal.
 */
package com.lanletia.timesheet.dao;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.lanletia.database.room_db.RoomDb;

import java.util.List;

/**
 * The timekeeping screens read the device's time entries and notes through this; writes run on
 * RoomDb's write executor.
 */
public class TimeSheetViewModel extends AndroidViewModel {

    private final TimeSheetEntriesDao dao;

    public TimeSheetViewModel(@NonNull Application application) {
        super(application);
        // Built from the Application, so the DAO holds no screen context.
        dao = RoomDb.getDatabase(application).timeSheetEntriesDao();
    }

    public LiveData<List<TimeSheetEntry>> getAllTimeSheetEntries() {
        return dao.getAllTimeSheetEntries();
    }

    public LiveData<List<TimeSheetEntry>> getTimeSheetEntryList(String timeSheetId) {
        return dao.getTimeSheetEntryList(timeSheetId);
    }

    public LiveData<List<BulkTimeKeepingNote>> getBulkTimeKeepingNote(String timeSheetId) {
        return dao.getBulkTimeKeepingNote(timeSheetId);
    }

    public void insertUpdateBulkTimeKeepingNote(String timeSheetId, String timeCardId, String note) {
        // The upsert's transaction runs on the executor thread, and the note LiveData reflects it
        // once it commits.
        RoomDb.databaseWriteExecutor.execute(() -> dao.insertUpdateBulkTimeKeepingNote(timeSheetId, timeCardId, note));
    }

    public void deleteTimeCard(String timeCardId) {
        RoomDb.databaseWriteExecutor.execute(() -> dao.deleteTimeCard(timeCardId));
    }
}
