/*
 * Records or clears one time on a time card through a chain of dialogs. onAction checks whether
 * the card already holds the time for the action code: if so, it offers edit or delete; if not, it
 * opens a time picker. For a start break, the picker is preceded by a choice of break length when
 * the location defines fixed minutes. A confirmed time is turned into epoch milliseconds for the
 * card's day in the location's time zone and handed to TimeKeepingProcessor, and a delete goes to
 * its deleteTime. After either one succeeds, the card in timeSheetData at that position is
 * replaced and the listener is told.
 */
package com.lanletia.timesheet.bulk_timekeeping;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;
import com.lanletia.R;
import com.lanletia.helpers.Commons;
import com.lanletia.models.BreakOptions;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.models.TimeCard;
import com.lanletia.timesheet.TimeSheetActivity;
import com.lanletia.timesheet.dialog.BreakTimeChoicesDialog;
import com.lanletia.timesheet.dialog.EditDeleteTimeDialog;

/**
 * The steps that record a card's times, shared by the bulk table (TimeRecordsFragment) and the
 * time card screen: the dialogs open on the given fragment, and the picked time goes through
 * TimeKeepingProcessor on currentTsData's card at the position.
 */
public class TimeKeepingSteps {

    public interface OnTimeChangedListener {
        /** The card at position took (or, when isDeleted, lost) the time of the action. */
        void onTimeChanged(int position, int action, boolean isDeleted);
    }

    private static final String TAG = "TimeKeepingSteps";
    /**
     * Hosts every dialog through its child fragment manager and supplies strings and the context,
     * so it must still be attached when an action or a dialog callback runs; requireContext throws
     * otherwise.
     */
    private final Fragment fragment;
    /**
     * The sheet whose location gives the time zone and the break options, and whose timecards list
     * is overwritten at the position after each change.
     */
    private final GetTimeSheetData timeSheetData;
    private final OnTimeChangedListener listener;

    public TimeKeepingSteps(Fragment fragment, GetTimeSheetData timeSheetData, OnTimeChangedListener listener) {
        this.fragment = fragment;
        this.timeSheetData = timeSheetData;
        this.listener = listener;
    }

    /**
     * Action codes: 0 clock in, 1 start break, 2 end break, 3 clock out. An existing time opens
     * edit or delete, and a missing one opens the picker.
     */
    public void onAction(TimeCard timeCard, int position, int action) {
        // Each case opens edit or delete when the card already has that time, with isEdit true,
        // and opens the picker otherwise, with isEdit false. Codes other than 0 to 3, such as 4
        // and 5 from the bulk table, match no case and do nothing here.
        switch (action) {
            case 0: // clock in
                if (timeCard.getTimeIn() != null) {
                    showEditDeleteDialog(fragment.getString(R.string.clock_in)
                            , timeCard, true, position, action);
                } else {
                    initTimePicker(timeCard, false, position, action);
                }
                break;
            case 1: // start break
                // Only the first break in the list is looked at: a break start counts as recorded
                // when that break's break-out time is set.
                if (timeCard.getBreaks() != null
                        && timeCard.getBreaks().size() > 0
                        && timeCard.getBreaks().get(0).getBreakOut() != null) {
                    showEditDeleteDialog(fragment.getString(R.string.start_break)
                            , timeCard, true, position, action);
                } else {
                    initTimePicker(timeCard, false, position, action);
                }
                break;
            case 3: // clock out
                if (timeCard.getTimeOut() != null) {
                    showEditDeleteDialog(fragment.getString(R.string.clock_out)
                            , timeCard, true, position, action);
                } else {
                    initTimePicker(timeCard, false, position, action);
                }
                break;
            case 2: // end break
                // End break is judged the same way, by the first break's break-in time.
                if (timeCard.getBreaks() != null
                        && timeCard.getBreaks().size() > 0
                        && timeCard.getBreaks().get(0).getBreakIn() != null) {
                    showEditDeleteDialog(fragment.getString(R.string.end_break)
                            , timeCard, true, position, action);
                } else {
                    initTimePicker(timeCard, false, position, action);
                }
                break;
        }
    }

    private void initTimePicker(TimeCard timeCard, boolean isEdit, int position, int action) {

        // A start break with a non-empty list of fixed minutes first offers those lengths. Every
        // other case goes straight to the picker with a break duration of -1.
        BreakOptions breakOptions = timeSheetData.getLocation().getBreakOptions();

        // action 1 is start break
        if (action == 1
                && breakOptions.getFixedMinutes().size() > 0) {
            showBreakTimeChoicesDialog(timeCard, isEdit, position, action, breakOptions);
        } else {
            showTimePicker(timeCard, isEdit, position, action, -1);
        }


    }

    private void showEditDeleteDialog(String action, TimeCard timeCard,
                                      boolean isEdit, int position, int timeKeepingAction) {
        // Editing skips the break-length choice and reopens the picker with isEdit still true, so
        // an edited start break always carries -1 as its duration.
        new EditDeleteTimeDialog(action,
                new EditDeleteTimeDialog.EditDeleteTimeDialogListener() {
                    @Override
                    public void onEdit() {
                        showTimePicker(timeCard, isEdit, position, timeKeepingAction, -1);
                    }

                    @Override
                    public void onDelete() {
                        TimeKeepingProcessor t = new TimeKeepingProcessor();
                        t.deleteTime(timeSheetData, timeCard, position,
                                timeKeepingAction, (timeCard1, position1) -> {
                                    // The processor hands back the changed card, which replaces
                                    // the sheet's entry before the listener is told (with
                                    // isDeleted true), so the list and the shown rows agree.
                                    timeSheetData.getTimecards().set(position1, timeCard1);
                                    listener.onTimeChanged(position1, timeKeepingAction, true);
                                });
                    }
                }).show(fragment.getChildFragmentManager(), "edit_delete_time_dialog");
    }


    private void showBreakTimeChoicesDialog(TimeCard timeCard,
                                            boolean isEdit, int position, int timeKeepingAction
            , BreakOptions breakOptions) {
        new BreakTimeChoicesDialog(fragment.requireContext(), breakOptions,
                new BreakTimeChoicesDialog.OnBreakTimeDialogListener() {
                    // A picked length goes on as the break duration. An open break sends -1, the
                    // same value used when no choices were offered.
                    @Override
                    public void breakTime(Integer minutes) {
                        showTimePicker(timeCard, isEdit,
                                position, timeKeepingAction, minutes);
                    }

                    @Override
                    public void onOpenBreak() {
                        showTimePicker(timeCard, isEdit,
                                position, timeKeepingAction, -1);
                    }
                }).show(fragment.getChildFragmentManager(), "break_time_choice_dialog");
    }


    private void showTimePicker(TimeCard timeCard, boolean isEdit, int position, int action,
                                int breakDuration) {

        String mTitleText = "";

        switch (action) {
            case 0: // clock in
                mTitleText = fragment.getString(R.string.clock_in);
                break;
            case 1: // start break
                mTitleText = fragment.getString(R.string.start_break);
                break;
            case 3: // clock out
                mTitleText = fragment.getString(R.string.clock_out);
                break;
            case 2: // end break
                mTitleText = fragment.getString(R.string.end_break);
                break;
        }

        // The picker starts at the current time in the location's zone, not the device's. The
        // string is split on the colon and both parts are parsed as integers, so a value such as
        // "14:05" gives hr 14 and min 5.
        String currentTime = Commons.getCurrentTime24HrFormat(timeSheetData.getLocation().getTimeZone());

        Log.d(TAG, "TIME: " + currentTime);

        String[] strHour = currentTime.split(":");
        int hr = Integer.parseInt(strHour[0]);
        int min = Integer.parseInt(strHour[1]);


        // The dialog shows a 12-hour clock, but setHour takes and getHour returns 0 to 23, so the
        // 24-hour values pass through unchanged.
        MaterialTimePicker picker =
                new MaterialTimePicker.Builder()
                        .setTimeFormat(TimeFormat.CLOCK_12H)
                        .setInputMode(MaterialTimePicker.INPUT_MODE_KEYBOARD)
                        .setHour(hr)
                        .setMinute(min)
                        .setTitleText(mTitleText)
                        .build();

        picker.addOnPositiveButtonClickListener(v -> {
            int pickedHour = picker.getHour();
            int pickedMinute = picker.getMinute();
            // Minutes are not zero-padded: picking 2:05 PM gives hour 14 and minute 5, so the
            // string is "14:5" before it is turned into 12-hour text.
            String time = pickedHour + ":" + pickedMinute;

            Commons.getDate(pickedHour, pickedMinute);
            String meridian = Commons.time24HrsTo12HrsFormatter(time);

            // The card's date, formatted without a zone, is joined with the 12-hour time and
            // parsed back in the location's time zone. The resulting millis mean that wall-clock
            // time at the location on the card's day, wherever the device is.
            String selectedDateTime = Commons.millisToFullDateNoTimeZone(timeCard.getDate())
                    + " " + meridian;

            long selectedDateTimeMillisWith12HrFormat = Commons.fullDateTimeToMillisWith12HrTimeFormat(selectedDateTime, timeSheetData.getLocation().getTimeZone());

            Log.d(TAG, "selected date time: " + selectedDateTime);
            Log.d(TAG, "selectedDateTime: " + selectedDateTimeMillisWith12HrFormat);
            Log.d(TAG, "isEdit: " + isEdit);
            initTimeKeepingProcessor(selectedDateTimeMillisWith12HrFormat, isEdit, timeCard, position, action, breakDuration);
        });
        picker.show(fragment.getChildFragmentManager(), "time_picker");
    }

    private void initTimeKeepingProcessor(long selectedDateTime,
                                          boolean isEdit,
                                          TimeCard timeCard, int position
            , int action, int breakDuration) {


        // The processor does the update and answers through the listener. It is given the
        // fragment's view lifecycle owner, which throws if the fragment has no view, so the
        // fragment's view must exist when a time is confirmed.
        new TimeKeepingProcessor(fragment.requireContext(), isEdit, position,
                fragment.getViewLifecycleOwner(),
                timeSheetData.getAccountType() == 2,
                timeSheetData,
                timeCard, action, selectedDateTime,
                breakDuration,
                new TimeKeepingProcessor.TimeKeepingProcessorListener() {
            @Override
            public void onSuccessUpdatingTime() {

                switch (action) {
                    case 0:
                        Log.d(TAG, "SUCCESS CLOCK IN:");
                        break;
                    case 1:
                        Log.d(TAG, "SUCCESS START_BREAK:");
                        break;
                    case 2:
                        Log.d(TAG, "SUCCESS END_BREAK:");
                        break;
                    case 3:
                        Log.d(TAG, "SUCCESS CLOCK_OUT:");
                        break;
                }

                // The updated card is read from TimeSheetActivity's shared currentTsData, not
                // taken from the card passed in, and copied into this sheet's list at the same
                // position. That activity instance must therefore exist and its list must reach
                // this position.
                TimeCard timeCard = TimeSheetActivity.getInstance().currentTsData.getTimecards().get(position);

                timeSheetData.getTimecards().set(position, timeCard);
                listener.onTimeChanged(position, action, false);

            }

            @Override
            public void onFailedAddingTime(String msg) {
                // On failure, the processor's message is shown in the activity's dialog, and
                // neither the sheet's list nor the listener is touched.
                TimeSheetActivity.getInstance().showMaterialDialogNoAlertIcon(msg);
            }
        });
    }
}
