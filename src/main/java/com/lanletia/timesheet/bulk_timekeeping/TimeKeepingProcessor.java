/*
 * Validates and records a picked time against the card that TimeSheetActivity's currentTsData
 * holds at the given position, changing that card in memory before the matching entries are
 * written to Room on its write executor. Once the write finishes, work returns to the main thread,
 * the sheet's stored entries are read once through the activity's view model, and sync hands them
 * to the activity along with the subset flagged as removals held on the server. deleteTime follows
 * the same path for removals. The time and apply helpers read and write only the card's first
 * break, so a break's start and end always refer to the same Break.
 */
package com.lanletia.timesheet.bulk_timekeeping;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.lanletia.R;
import com.lanletia.database.room_db.RoomDb;
import com.lanletia.helpers.LiveDataUtil;
import com.lanletia.models.Break;
import com.lanletia.models.BreakIn;
import com.lanletia.models.BreakOut;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.models.TimeCard;
import com.lanletia.models.TimeIn;
import com.lanletia.models.TimeOut;
import com.lanletia.timesheet.TimeSheetActivity;
import com.lanletia.timesheet.dao.TimeSheetEntriesDao;
import com.lanletia.timesheet.dao.TimeSheetEntry;
import com.lanletia.timesheet.presenter.BodyCoordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * Bulk timekeeping: a clock in (action 0), start break (1), end break (2) or clock out (3) is put on
 * the card and kept as a local entry ("time_in", "break_out", "break_in", "time_out"), then the
 * sheet's entries are synced through TimeSheetActivity.syncTimeSheet. A deleted time marks its
 * entries with action 2; the synced ones then reset the time on the server.
 */
public class TimeKeepingProcessor {

    /**
     * Indexed by action code, so TYPES[1] is "break_out", the start of a break. An action outside
     * 0 to 3 makes entry and deleteTime throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] TYPES = {"time_in", "break_out", "break_in", "time_out"};

    /**
     * onSuccessUpdatingTime runs on the main thread after the entries are stored.
     * onFailedAddingTime runs on the caller's thread before anything is changed or written.
     */
    public interface TimeKeepingProcessorListener {
        void onSuccessUpdatingTime();

        void onFailedAddingTime(String msg);
    }

    public interface OnDeleteTimeListener {
        void onDeletedTime(TimeCard timeCard, int position);
    }

    /**
     * Holds no state, so deleteTime can be called on an instance made this way.
     */
    public TimeKeepingProcessor() {
    }

    /** Records the time on currentTsData's card at position; a fixed break length also ends the break. */
    public TimeKeepingProcessor(Context context, boolean isEdit, int position, LifecycleOwner owner,
                                boolean isCustomUser, GetTimeSheetData data, TimeCard timeCard, int action,
                                long time, int breakDuration, TimeKeepingProcessorListener listener) {
        // The card is taken by position from the activity's data, not from the timeCard argument.
        // Since apply changes this object, callers read the result back from currentTsData.
        TimeCard card = TimeSheetActivity.getInstance().currentTsData.getTimecards().get(position);
        // Every action but clock in needs a clock in no later than the new time. For example, with
        // a clock in at 09:00, a break start at 08:30 is refused and nothing is stored.
        if (action != 0 && (card.getTimeIn() == null || time < card.getTimeIn().getTime())) {
            listener.onFailedAddingTime(context.getString(R.string.time_must_follow_clock_in));
            return;
        }
        // Ending a break only checks that the first break has a start.
        if (action == 2 && time(card, 1) == null) {
            listener.onFailedAddingTime(context.getString(R.string.start_break_first));
            return;
        }
        List<TimeSheetEntry> entries = new ArrayList<>();
        // The entry's action is 1 for an edit and 0 for a new time, and isSynced starts at 0.
        entries.add(entry(data.getId(), card.getId(), action, time, isEdit ? 1 : 0, 0));
        apply(card, action, time);
        // A fixed length adds a second entry that ends the break at once: 15 minutes from 12:00
        // adds 15 * 60000 = 900000 ms, giving an end at 12:15. The long literal keeps the product
        // from overflowing int.
        if (action == 1 && breakDuration > 0) {
            long end = time + breakDuration * 60000L;
            entries.add(entry(data.getId(), card.getId(), 2, end, isEdit ? 1 : 0, 0));
            apply(card, 2, end);
        }
        TimeSheetEntriesDao dao = RoomDb.getDatabase(context).timeSheetEntriesDao();
        // Inserts run off the main thread in list order, so a fixed break's start is stored before
        // its end.
        RoomDb.databaseWriteExecutor.execute(() -> {
            for (TimeSheetEntry entry : entries) dao.insertTimeSheetEntry(entry);
            // The listener and the LiveData observation must run on the main thread, hence the
            // post.
            new Handler(Looper.getMainLooper()).post(() -> {
                listener.onSuccessUpdatingTime();
                LiveData<List<TimeSheetEntry>> live = TimeSheetActivity.getInstance().timeSheetViewModel.getTimeSheetEntryList(data.getId());
                // Observing starts only after the inserts finish, so the first list Room delivers
                // already holds the new entries. The observer removes itself there so that sync
                // runs once, not on every later change to the table.
                live.observe(owner, new Observer<List<TimeSheetEntry>>() {
                    @Override
                    public void onChanged(List<TimeSheetEntry> list) {
                        live.removeObserver(this);
                        sync(list);
                    }
                });
            });
        });
    }

    /**
     * Clears the time of the action on the card and marks it deleted locally (or, if it came from the server, to be reset).
     * A break's start goes with its end, as the server drops the whole break; the end is never reset on its own.
     */
    public void deleteTime(GetTimeSheetData data, TimeCard timeCard, int position, int action, OnDeleteTimeListener listener) {
        TimeSheetActivity activity = TimeSheetActivity.getInstance();
        // The callback gets the sheet's stored entries, and only those of this card are looked at.
        LiveDataUtil.observeOnce(activity.timeSheetViewModel.getTimeSheetEntryList(data.getId()), list -> {
            List<TimeSheetEntry> changed = new ArrayList<>();
            boolean local = false;
            for (TimeSheetEntry entry : list) {
                if (!entry.getTimeCardId().equals(timeCard.getId()))
                    continue;
                // A stored entry of the deleted type means the time was recorded on this device,
                // so it is marked with action 2 and no reset entry is added for the server.
                if (entry.getType().equals(TYPES[action])) {
                    entry.setAction(2);
                    changed.add(entry);
                    local = true;
                } else if (action == 1 && entry.getType().equals(TYPES[2])) {
                    entry.setAction(2);
                    entry.setIsSynced(0);
                    changed.add(entry);
                }
            }
            // Read before apply clears it. When no stored entry matched, this time becomes a new
            // entry with action 2 and isSynced 1, which sync flags. For example, a clock in of
            // 08:00 held only on the card yields a time_in entry at 08:00.
            Long old = time(timeCard, action);
            TimeSheetEntry serverTime = !local && old != null ? entry(data.getId(), timeCard.getId(), action, old, 2, 1) : null;
            // Clearing a break start also clears its end, so the first break never keeps an end
            // without a start.
            apply(timeCard, action, null);
            if (action == 1)
                apply(timeCard, 2, null);
            TimeSheetEntriesDao dao = RoomDb.getDatabase(activity).timeSheetEntriesDao();
            RoomDb.databaseWriteExecutor.execute(() -> {
                dao.updateTimeSheetEntries(changed);
                if (serverTime != null) {
                    dao.insertTimeSheetEntry(serverTime);
                    // Added to the list read earlier so the sync below sees it without another
                    // query. The post follows, so the add happens before sync reads the list.
                    list.add(serverTime);
                }
                new Handler(Looper.getMainLooper()).post(() -> {
                    listener.onDeletedTime(timeCard, position);
                    sync(list);
                });
            });
        });
    }

    /**
     * An entry is flagged only when it both removes a time (action 2) and is marked as held on the
     * server (isSynced 1). The full list is passed as well.
     */
    private static void sync(List<TimeSheetEntry> list) {
        List<TimeSheetEntry> locked = new ArrayList<>();
        for (TimeSheetEntry entry : list) {
            if (entry.getAction() == 2 && entry.getIsSynced() == 1) locked.add(entry);
        }
        TimeSheetActivity.getInstance().syncTimeSheet(list, locked, false);
    }

    /**
     * Latitude and longitude stay at 0.0, and the type comes from the action code.
     */
    private static TimeSheetEntry entry(String sheetId, String cardId, int action, long time, int entryAction, int isSynced) {
        TimeSheetEntry entry = new TimeSheetEntry();
        entry.setTimeSheetId(sheetId);
        entry.setTimeCardId(cardId);
        entry.setType(TYPES[action]);
        entry.setTime(time);
        entry.setAction(entryAction);
        entry.setIsSynced(isSynced);
        return entry;
    }

    /** The card's time of the action (0 clock in, 1 start break, 2 end break, 3 clock out), or null. */
    public static Long time(TimeCard card, int action) {
        // Only the first break is read, and a null or empty break list yields null for actions 1
        // and 2.
        Break first = card.getBreaks() != null && card.getBreaks().size() > 0 ? card.getBreaks().get(0) : null;
        switch (action) {
            case 0:
                return card.getTimeIn() == null ? null : card.getTimeIn().getTime();
            case 1:
                return first == null || first.getBreakOut() == null ? null : first.getBreakOut().getTime();
            case 2:
                return first == null || first.getBreakIn() == null ? null : first.getBreakIn().getTime();
            // Any action other than 0 to 2 reads the clock out.
            default:
                return card.getTimeOut() == null ? null : card.getTimeOut().getTime();
        }
    }

    /** Sets (or with null clears) the action's time on the card; breaks use the card's first break. */
    private static void apply(TimeCard card, int action, Long time) {
        // Every new time gets a BodyCoordinate of 0, 0.
        BodyCoordinate coordinate = new BodyCoordinate(0, 0);
        if (action == 0 || action == 3) {
            if (action == 0) {
                TimeIn timeIn = time == null ? null : new TimeIn();
                if (timeIn != null) {
                    timeIn.setTime(time);
                    timeIn.setCoordinate(coordinate);
                }
                card.setTimeIn(timeIn);
            } else {
                TimeOut timeOut = time == null ? null : new TimeOut();
                if (timeOut != null) {
                    timeOut.setTime(time);
                    timeOut.setCoordinate(coordinate);
                }
                card.setTimeOut(timeOut);
            }
            return;
        }
        // Breaks are created on demand, so even clearing a break time leaves the card with one
        // empty Break.
        if (card.getBreaks() == null) card.setBreaks(new ArrayList<>());
        if (card.getBreaks().isEmpty()) card.getBreaks().add(new Break());
        Break first = card.getBreaks().get(0);
        if (action == 1) {
            BreakOut breakOut = time == null ? null : new BreakOut();
            if (breakOut != null) {
                breakOut.setTime(time);
                breakOut.setCoordinate(coordinate);
            }
            first.setBreakOut(breakOut);
        } else {
            BreakIn breakIn = time == null ? null : new BreakIn();
            if (breakIn != null) {
                breakIn.setTime(time);
                breakIn.setCoordinate(coordinate);
            }
            first.setBreakIn(breakIn);
        }
    }
}
