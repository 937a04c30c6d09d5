/*
 * Drives TimeSheetActivity under Robolectric with m1001 signed in. It clicks real views and
 * dialogs, then checks the result both on screen and in the local backend's timesheets JSON. open
 * and reopen lead to a sheet's records list. Clicks open dialogs that dialog() finds by fragment
 * tag; pickDate, pickTime and writeNote then fill them in and confirm. Changes reach the server
 * asynchronously, so tests wait with Await.until on the card JSON or on the current screen. Card
 * objects taken from the server db are live, so a later check on the same object sees the app's
 * updates.
 */
package com.lanletia.timesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanletia.R;
import com.lanletia.database.room_db.RoomDb;
import com.lanletia.testing.Await;
import com.lanletia.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

/** Timekeeping as a worker meets it: TimeSheetActivity's sheet list, one sheet, its cards, the submission. */
@RunWith(RobolectricTestRunner.class)
// The material time picker draws its shapes with Path.op, which legacy graphics takes half a minute for.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeRecordsFragmentTest {
    /**
     * One hour in milliseconds. For example, 08:00 to 16:30 is 8.5 * HOUR = 30,600,000.
     */
    private static final long HOUR = 3600_000L;
    @Rule
    public final Backend backend = new Backend();
    /**
     * Set by open. reopen goes back within this same activity and does not replace it.
     */
    private TimeSheetActivity activity;

    @Test
    public void workerAddsADateClocksInAndOutInBulkAndSubmits() {
        // tap matches by prefix; this opens sheet ts-302, whose cards are used below.
        open("Dallas");
        JsonObject sheet = backend.server.find("timesheets", "id", "ts-302");
        // Today's date in America/Chicago, so the new card is for the current day there.
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("America/Chicago"));
        activity.findViewById(R.id.iv_add).performClick();
        pickDate(today);
        // Waits for both the server card list and the RecyclerView to reach two entries, because
        // the row is bound only after the server reply.
        Await.until(() -> cards("ts-302").size() == 2 && rows().getAdapter().getItemCount() == 2);
        // A live object: the waits below see time_in and time_out appear on it as the app sends
        // them.
        JsonObject card = cards("ts-302").get(1).getAsJsonObject();
        row(1, R.id.tv_add_note).performClick();
        writeNote("Forklift training");

        // On this sheet clocking happens on the row itself, not on a separate time card screen.
        row(1, R.id.btn_clock_in).performClick();
        pickTime(8, 0);
        Await.until(() -> card.has("time_in"));
        row(1, R.id.btn_clock_out).performClick();
        pickTime(16, 30);
        Await.until(() -> card.has("time_out"));
        // A delta of 0 means the span must be exactly 8.5 hours.
        assertEquals(8.5 * HOUR, card.getAsJsonObject("time_out").get("time").getAsLong()
                - card.getAsJsonObject("time_in").get("time").getAsLong(), 0);
        assertEquals("08:00 AM", ((Button) row(1, R.id.btn_clock_in)).getText().toString());
        // The sheet total of 16:30 is more than this card's 8.5 hours, so the label covers more
        // than the new card.
        assertEquals("Total hours: 16:30", text(R.id.tv_total_hour));

        activity.findViewById(R.id.btn_submit).performClick();
        // Submitting opens the submission screen, where the comment is written and sent.
        Await.until(() -> screen() instanceof TimeSheetSubmissionFragment);
        ((EditText) activity.findViewById(R.id.et_comment)).setText("Break added");
        activity.findViewById(R.id.btn_send).performClick();
        Await.until(() -> screen() instanceof TimeSheetListFragment);
        // Checks the server: the sheet's status is submitted and its comments hold the text.
        assertEquals("submitted", sheet.get("status").getAsString());
        assertTrue(sheet.get("comments").toString().contains("Break added"));
        assertEquals("Forklift training", card.get("comment").getAsString());
    }

    /** A sheet without bulk entry: a new day's times and note are recorded on its time card screen. */
    @Test
    public void workerRecordsADayOnTheTimeCardScreen() {
        // The list entry for sheet ts-301 starts with this text.
        open("Austin Distribution Center (new");
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("America/Chicago"));
        // Starts from the date of the second card and moves to the next weekday. This avoids both
        // a duplicate date and a weekend, which adding a date would refuse.
        day.setTimeInMillis(cards("ts-301").get(1).getAsJsonObject().get("date").getAsLong());
        do day.add(Calendar.DAY_OF_MONTH, 1);
        while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        activity.findViewById(R.id.iv_add).performClick();
        pickDate(day);
        // Without bulk entry, a newly added date opens TimeCardFragment instead of a row in the
        // list.
        Await.until(() -> screen() instanceof TimeCardFragment);
        JsonObject card = cards("ts-301").get(2).getAsJsonObject();

        activity.findViewById(R.id.btn_clock_in).performClick();
        pickTime(8, 0);
        Await.until(() -> card.has("time_in"));
        activity.findViewById(R.id.btn_clock_out).performClick();
        // A clock out at 07:00 is before the 08:00 clock in, so the app shows an alert and records
        // no time_out.
        pickTime(7, 0);
        assertEquals("Clock in first; this time must come after the clock in.", alert());
        activity.findViewById(R.id.btn_start_break).performClick();
        ((AlertDialog) dialog("break_time_choice_dialog")).getListView().performItemClick(null, 1, 1);
        pickTime(12, 0);
        Await.until(() -> card.toString().contains("break_in"));
        activity.findViewById(R.id.btn_clock_out).performClick();
        pickTime(16, 30);
        Await.until(() -> card.has("time_out"));
        assertEquals("12:30 PM", text(R.id.btn_end_break));
        activity.findViewById(R.id.tv_add_note).performClick();
        writeNote("Left at 4:30");
        Await.until(() -> "Left at 4:30".equals(text(R.id.tv_note)));

        // Going back leaves the time card screen for the records list, where the new card is row
        // 2, the third on the sheet.
        activity.onBackPressed();
        Await.until(() -> screen() instanceof TimeRecordsFragment);
        assertEquals("08:00 AM - 04:30 PM", ((TextView) row(2, R.id.tv_times)).getText().toString());
        assertEquals(8.5 * HOUR, card.getAsJsonObject("time_out").get("time").getAsLong()
                - card.getAsJsonObject("time_in").get("time").getAsLong(), 0);
        assertEquals("Left at 4:30", card.get("comment").getAsString());
    }

    /** Complete cards go straight on; an incomplete card warns but may still submit; empty cards warn. */
    @Test
    public void submitChecksTheCards() {
        open("Austin Distribution Center (new");
        // Card 1 is incomplete as seeded, so submitting first asks for confirmation.
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("Some time cards are incomplete. Submit anyway?", alert());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> screen() instanceof TimeSheetSubmissionFragment);

        // Removes the incomplete card on the server and reopens, so the sheet reloads with only
        // complete cards.
        cards("ts-301").remove(1);
        reopen("Austin Distribution Center (new");
        // Keeps the latest dialog from before submitting. If it is still the latest afterwards,
        // submitting raised no warning.
        Dialog warning = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.btn_submit).performClick();
        Await.until(() -> screen() instanceof TimeSheetSubmissionFragment);
        assertTrue(warning == ShadowDialog.getLatestDialog());

        // Clearing both times of the only card leaves it empty. Submitting then warns, and the
        // screen stays on the records list.
        cards("ts-301").get(0).getAsJsonObject().remove("time_in");
        cards("ts-301").get(0).getAsJsonObject().remove("time_out");
        reopen("Austin Distribution Center (new");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("Some time cards are incomplete. Submit anyway?", alert());
        assertTrue(screen() instanceof TimeRecordsFragment);
    }

    @Test
    public void addingADateRefusesNonWorkingAndDuplicateDays() {
        open("Austin Distribution Center (new");
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("America/Chicago"));
        // Moves forward to the next Saturday, which the sheet treats as a non-working day.
        while (day.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY)
            day.add(Calendar.DAY_OF_MONTH, 1);
        activity.findViewById(R.id.iv_add).performClick();
        pickDate(day);
        assertEquals("The selected date is not a working day.", alert());
        // The first card's date is already on the sheet.
        day.setTimeInMillis(cards("ts-301").get(0).getAsJsonObject().get("date").getAsLong());
        pickDate(day);
        assertEquals("The time sheet already contains the selected date.", alert());
        // Neither refused date added a card, so the two seeded cards remain.
        assertEquals(2, cards("ts-301").size());
    }

    @Test
    public void deletingACardRemovesItButNeverTheLast() {
        open("Austin Distribution Center (new");
        // The server list and the adapter are waited on separately, because the adapter updates
        // only after the server call.
        row(1, R.id.tv_delete).performClick();
        Await.until(() -> cards("ts-301").size() == 1);
        Await.until(() -> rows().getAdapter().getItemCount() == 1);
        // The last remaining card cannot be deleted: an alert appears and the server keeps it.
        row(0, R.id.tv_delete).performClick();
        assertEquals("A time sheet must have at least one time entry.", alert());
        assertEquals(1, cards("ts-301").size());
    }

    /** Times kept on the device but not on the stand-in show again on reopening; deleted ones stay gone. */
    @Test
    public void localEntriesAreMergedBackIntoTheCards() {
        open("Dallas");
        JsonObject card = cards("ts-302").get(0).getAsJsonObject();
        // Adds a 12:00 break on row 0 through the first entry of the break choice list.
        row(0, R.id.btn_start_break).performClick();
        ((AlertDialog) dialog("break_time_choice_dialog")).getListView().performItemClick(null, 0, 0);
        pickTime(12, 0);
        Await.until(() -> card.getAsJsonArray("breaks").size() == 1 && card.toString().contains("break_in"));
        Await.until(() -> unsyncedEntries() == 0); // the device has marked the break sent
        row(0, R.id.btn_start_break).performClick();
        ((AlertDialog) dialog("edit_delete_time_dialog")).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Await.until(() -> card.getAsJsonArray("breaks").size() == 0);

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network, the edited clock out is kept only on the device.
        shadowOf(manager).setActiveNetworkInfo(null);
        row(0, R.id.btn_clock_out).performClick();
        ((AlertDialog) dialog("edit_delete_time_dialog")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pickTime(17, 0);
        Await.until(() -> "05:00 PM".equals(((Button) row(0, R.id.btn_clock_out)).getText().toString()));
        // Restores the network before reopening, so the reload reaches the server.
        shadowOf(manager).setActiveNetworkInfo(network);

        reopen("Dallas");
        // After reopening, the row shows the 05:00 PM from the device copy, while the deleted
        // break does not come back.
        Await.until(() -> "05:00 PM".equals(((Button) row(0, R.id.btn_clock_out)).getText().toString()));
        assertEquals("Start Break", ((Button) row(0, R.id.btn_start_break)).getText().toString());
        assertEquals("End Break", ((Button) row(0, R.id.btn_end_break)).getText().toString());
        assertEquals(0, card.getAsJsonArray("breaks").size());
        assertFalse(card.getAsJsonObject("time_out").has("coordinate"));
    }

    /**
     * Signs in m1001, builds the activity and runs it up to resumed with setup, then taps the
     * named sheet.
     */
    private void open(String sheet) {
        backend.signIn("m1001");
        activity = Robolectric.buildActivity(TimeSheetActivity.class).setup().get();
        tap(sheet);
    }

    /**
     * Presses back and runs the looper until the sheet list is showing, because how many screens
     * must be left depends on where the test is.
     */
    private void reopen(String sheet) {
        do {
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        } while (!(screen() instanceof TimeSheetListFragment));
        tap(sheet);
    }

    private void tap(String sheet) {
        ListView list = activity.findViewById(R.id.lv_time_sheets);
        Await.until(() -> list.getAdapter() != null);
        // Clicks each item whose text starts with the prefix. If none matches, the wait below
        // times out after ten seconds.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i).toString().startsWith(sheet))
                list.performItemClick(null, i, i);
        Await.until(() -> screen() instanceof TimeRecordsFragment);
        // row() needs the adapter set before it can bind rows.
        Await.until(() -> rows().getAdapter() != null);
    }

    private Fragment screen() {
        // The current destination is the primary navigation fragment of the nav host's child
        // fragment manager.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Counts rows not yet marked synced by running SQL directly on the Room database.
     */
    private int unsyncedEntries() {
        try (android.database.Cursor c = RoomDb.getDatabase(activity).getOpenHelper().getReadableDatabase()
                .query("SELECT COUNT(*) FROM time_sheet_entries_table WHERE is_synced = 0")) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private JsonArray cards(String sheet) {
        return backend.server.find("timesheets", "id", sheet).getAsJsonArray("timecards");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private RecyclerView rows() {
        return activity.findViewById(R.id.rv_date_time);
    }

    private View row(int position, int id) {
        RecyclerView list = rows();
        // Measures and lays out the list in a 1000 x 5000 box so the rows used by the tests are
        // bound. findViewHolderForAdapterPosition returns null for a position that is not bound.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private Dialog dialog(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        // Runs the looper first so a DialogFragment that was just shown is attached, then looks it
        // up by tag in the current screen's child fragment manager.
        return ((DialogFragment) screen().getChildFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private String alert() {
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the message of the most recently shown dialog, where alerts put their text.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void pickDate(Calendar day) {
        AlertDialog picker = (AlertDialog) dialog("date_picker_dialog");
        DatePicker date = (DatePicker) find(picker.getWindow().getDecorView(), DatePicker.class);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Confirming runs the screen's date checks and creates the card.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void writeNote(String note) {
        AlertDialog dialog = (AlertDialog) dialog("write_comment_dialog");
        ((EditText) dialog.findViewById(R.id.et_comment)).setText(note);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Types the time into the material time picker (keyboard mode, 12-hour clock) and confirms. */
    private void pickTime(int hour, int minute) {
        Dialog picker = dialog("time_picker");
        // Converts to the 12-hour field: 16 becomes "4" with PM, 8 becomes "8" with AM, and 0 or
        // 12 becomes "12".
        View hours = picker.findViewById(com.google.android.material.R.id.material_hour_text_input);
        ((EditText) find(hours, EditText.class)).setText(String.valueOf(hour % 12 == 0 ? 12 : hour % 12));
        ((EditText) find(picker.findViewById(com.google.android.material.R.id.material_minute_text_input), EditText.class))
                .setText(String.valueOf(minute));
        // the keyboard's own AM / PM toggle, not the hidden clock face's
        ViewGroup box = (ViewGroup) hours.getParent();
        // Walks up from the hour field until an ancestor contains the period toggle.
        while (box.findViewById(com.google.android.material.R.id.material_clock_period_toggle) == null)
            box = (ViewGroup) box.getParent();
        box.findViewById(hour < 12 ? com.google.android.material.R.id.material_clock_period_am_button
                : com.google.android.material.R.id.material_clock_period_pm_button).performClick();
        picker.findViewById(com.google.android.material.R.id.material_timepicker_ok_button).performClick();
    }

    /**
     * Searches depth-first, the view itself included, and returns the first view of the given
     * type, or null if there is none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }
}
