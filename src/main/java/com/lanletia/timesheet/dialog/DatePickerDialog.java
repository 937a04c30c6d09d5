/*
 * Shows a DatePicker preset to the day after lastDate, or to today when lastDate is -1, and
 * reports the chosen day as epoch milliseconds at midnight in the given time zone. One Calendar
 * built in onCreateDialog serves both the preset and the OK click. The OK button's click listener
 * is attached in the show listener, replacing the builder's default handler, which would close the
 * dialog on every click.
 */
package com.lanletia.timesheet.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lanletia.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Picks a day, starting at the day after lastDate (-1: today), and gives its midnight in the
 * location's time zone. It stays open until the caller dismisses it, so a refused day can be
 * picked again.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnSelectDateListener {
        void onSelectDate(long millis);
    }

    private final String timeZone;
    private final long lastDate;
    private final OnSelectDateListener listener;

    public DatePickerDialog(String timeZone, long lastDate, OnSelectDateListener listener) {
        this.timeZone = timeZone;
        this.lastDate = lastDate;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An unknown zone id makes TimeZone.getTimeZone fall back to GMT, so both the preset day
        // and the reported midnight are then GMT.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        if (lastDate != -1) {
            calendar.setTimeInMillis(lastDate);
            // Adding one day rolls over the month and year as needed, e.g. 31 December becomes 1
            // January of the next year.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        DatePicker picker = new DatePicker(requireContext());
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        AlertDialog dialog = new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.select_date)
                .setView(picker)
                .setPositiveButton(R.string.ok, null)
                .create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // clear() drops the time of day and every other field, so set() yields 00:00:00.000 of
            // the picked day in the calendar's zone. Without it, the time left from the preset
            // would leak into the result; both DatePicker and Calendar count months from 0, so the
            // values pass straight through.
            calendar.clear();
            calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            listener.onSelectDate(calendar.getTimeInMillis());
        }));
        return dialog;
    }
}
