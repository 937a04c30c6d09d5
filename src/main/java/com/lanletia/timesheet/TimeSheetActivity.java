/*
 * Hosts the timekeeping screens and holds the state they share: the timekeeping record, a sheet id
 * to open once, the sheet being viewed, the Room-backed view model and a flag passed between the
 * card and sheet screens. Fragments reach it through the static getInstance, which onCreate sets
 * and onDestroy clears. syncTimeSheet sends local entries through TimeSheetPresenter, saves their
 * new sync flags on the Room executor and reports through syncingTimeResponse on the main thread.
 * The remaining methods reload the record and show dialogs.
 */
package com.lanletia.timesheet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lanletia.R;
import com.lanletia.database.room_db.RoomDb;
import com.lanletia.helpers.Commons;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.models.TimeSheet;
import com.lanletia.timesheet.dao.TimeSheetEntry;
import com.lanletia.timesheet.dao.TimeSheetViewModel;
import com.lanletia.timesheet.presenter.BodyCoordinate;
import com.lanletia.timesheet.presenter.BodyUpdateTimeCard;
import com.lanletia.timesheet.presenter.TimeSheetPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hosts nav_timekeeping: the user's time sheets, one sheet's cards, a card and the submission.
 * Extras: "time_sheet" (the user's timekeeping record, may be null) and "time_sheet_id" (a sheet
 * to open at once).
 */
public class TimeSheetActivity extends AppCompatActivity {

    /**
     * Null before onCreate and after onDestroy, so fragments may only call getInstance while this
     * activity is alive.
     */
    private static TimeSheetActivity instance;
    public TimeSheet timeSheet;
    /**
     * The list fragment clears this once it opens that sheet, so the sheet opens by itself only
     * once.
     */
    public String timeSheetId;
    /**
     * Set by the sheet screens; the card screen reads and changes this same object.
     */
    public GetTimeSheetData currentTsData;
    public boolean isHelp;
    /**
     * The card screen sets this to true; opening a sheet from the list sets it to false.
     */
    public boolean isTimeCardFragmentBackPress;
    public TimeSheetViewModel timeSheetViewModel;
    /** Gets {true: ""} or {false: message} when a syncTimeSheet call ends. */
    public MutableLiveData<HashMap<Boolean, String>> syncingTimeResponse = new MutableLiveData<>();

    public static TimeSheetActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // May be null; the list fragment then fetches the record itself.
        timeSheet = (TimeSheet) getIntent().getSerializableExtra("time_sheet");
        timeSheetId = getIntent().getStringExtra("time_sheet_id");
        // Created before setContentView, because the fragments in the layout use it through this
        // instance.
        timeSheetViewModel = new ViewModelProvider(this).get(TimeSheetViewModel.class);
        setContentView(R.layout.activity_time_sheet);
    }

    /**
     * Sends the unsynced entries and resets the server's times of the locked (synced, then
     * deleted) entries; then marks the sent entries synced and the reset ones unsynced, so they
     * are dropped from later syncs.
     */
    public void syncTimeSheet(List<TimeSheetEntry> entries, List<TimeSheetEntry> lockedEntries, boolean showProgress) {
        // unsynced keeps the entry objects so they can be marked after success; entered holds
        // their request bodies.
        List<TimeSheetEntry> unsynced = new ArrayList<>();
        List<BodyUpdateTimeCard> entered = new ArrayList<>();
        for (TimeSheetEntry entry : entries) {
            // Skips entries already synced (1) and entries with action 2; for example, sync flags
            // 0, 1, 0 with actions 1, 1, 2 send only the first entry.
            if (entry.getIsSynced() == 0 && entry.getAction() != 2) {
                unsynced.add(entry);
                entered.add(body(entry));
            }
        }
        List<BodyUpdateTimeCard> removed = new ArrayList<>();
        // Each locked entry is sent as a removal, whatever its sync flag.
        for (TimeSheetEntry entry : lockedEntries) removed.add(body(entry));
        if (showProgress) Commons.showProgressDialog(this, getString(R.string.please_wait));
        new TimeSheetPresenter(this).syncTimeCards(entered, removed, new TimeSheetPresenter.OnTimeSheetRequestListener() {
            @Override
            public void onSuccess(String message) {
                // Flags change on the same objects that are written below, so memory and database
                // agree.
                for (TimeSheetEntry entry : unsynced) entry.setIsSynced(1);
                for (TimeSheetEntry entry : lockedEntries) entry.setIsSynced(0);
                List<TimeSheetEntry> changed = new ArrayList<>(unsynced);
                changed.addAll(lockedEntries);
                // The Room update runs off the main thread, and the result is posted only after it
                // finishes.
                RoomDb.databaseWriteExecutor.execute(() -> {
                    RoomDb.getDatabase(TimeSheetActivity.this).timeSheetEntriesDao().updateTimeSheetEntries(changed);
                    postSyncResult(true, "");
                });
            }

            @Override
            public void onFailed(String message) {
                // Nothing is marked on failure, so the same entries are sent again on the next
                // call.
                postSyncResult(false, message);
            }
        });
    }

    /**
     * Puts one entry's card id, type, time and coordinates into the request shape used for both
     * sent and removed entries.
     */
    private static BodyUpdateTimeCard body(TimeSheetEntry entry) {
        return new BodyUpdateTimeCard(entry.getTimeCardId(), entry.getType(), entry.getTime(),
                new BodyCoordinate(entry.getLatitude(), entry.getLongitude()));
    }

    /** Posted, never run at once, so a holder the caller puts in after syncTimeSheet gets it. */
    private void postSyncResult(boolean isSuccess, String message) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Commons.hideProgressDialog();
            HashMap<Boolean, String> result = new HashMap<>();
            // The map has a single key: true with "" or false with the message.
            result.put(isSuccess, message);
            // LiveData.setValue must run on the main thread, which the post guarantees even when
            // this is called from the Room executor.
            syncingTimeResponse.setValue(result);
        });
    }

    /** Reloads the user's timekeeping record (location settings, user and manager flags). */
    public void refreshTimeSheetLocation(boolean showProgress) {
        if (showProgress) Commons.showProgressDialog(this, getString(R.string.please_wait));
        new TimeSheetPresenter(this).getTimeSheetCompanyLocation(new TimeSheetPresenter.OnGetTimeRecordListener() {
            @Override
            public void onSuccessGetTimeRecord(TimeSheet sheet) {
                if (showProgress) Commons.hideProgressDialog();
                // A null record, like a failure, keeps the previous one.
                if (sheet != null) timeSheet = sheet;
            }

            @Override
            public void onFailedGetTimeRecord(String errorMessage) {
                if (showProgress) Commons.hideProgressDialog();
            }
        });
    }

    public void showMsgDialog(String msg) {
        Commons.displayMaterialAlertDialog(this, "", msg, true, () -> {
        });
    }

    public void showMaterialDialog(String msg) {
        new MaterialAlertDialogBuilder(this).setIcon(R.drawable.ic_alert_yellow).setTitle(R.string.time_keeping)
                .setMessage(msg).setPositiveButton(R.string.ok, null).show();
    }

    public void showMaterialDialogNoAlertIcon(String msg) {
        new MaterialAlertDialogBuilder(this).setMessage(msg).setPositiveButton(R.string.ok, null).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears only while the field still points here, so a newer activity created first stays
        // reachable.
        if (instance == this) instance = null;
    }
}
