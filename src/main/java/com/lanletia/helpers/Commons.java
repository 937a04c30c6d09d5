package com.lanletia.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.TypedValue;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lanletia.R;
import com.lanletia.models.Break;
import com.lanletia.models.TimeCard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Commons {

    public interface DialogCallback {
        void onDone();
    }

    private static ProgressDialog progressDialog;

    public static float convertDpToPixel(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * An alert with one OK button; callback runs once when the alert closes, by OK or, when
     * cancelable, by back or an outside tap.
     */
    public static void displayMaterialAlertDialog(Context context, String title, String message,
                                                  boolean cancelable, DialogCallback callback) {
        new MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .setOnDismissListener(dialog -> callback.onDone())
                .show();
    }

    /**
     * One progress dialog at a time: a new one replaces the one showing.
     */
    public static void showProgressDialog(Context context, String message) {
        hideProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window is already gone with its activity
            }
        }
        progressDialog = null;
    }

    /**
     * Warns about time cards without clock out. With incomplete cards the user may still submit,
     * which runs onSubmit; otherwise the warning only has OK.
     */
    public static void getTimesheetNoClockOut(Context context, String message, boolean hasIncompleteTimeCard,
                                              DialogCallback onSubmit) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context).setMessage(message);
        if (hasIncompleteTimeCard) {
            builder.setPositiveButton(android.R.string.yes, (dialog, which) -> onSubmit.onDone())
                    .setNegativeButton(android.R.string.no, null);
        } else {
            builder.setPositiveButton(R.string.ok, null);
        }
        builder.show();
    }

    /**
     * The worked time of the cards with both clock in and out, less their finished breaks, as
     * hours and minutes, e.g. "7:30".
     */
    public static String getTotalWorkingHours(List<TimeCard> timeCards) {
        long millis = 0;
        if (timeCards != null) {
            for (TimeCard card : timeCards) {
                if (card.getTimeIn() == null || card.getTimeOut() == null)
                    continue;
                millis += card.getTimeOut().getTime() - card.getTimeIn().getTime();
                if (card.getBreaks() != null) {
                    for (Break b : card.getBreaks()) {
                        if (b.getBreakOut() != null && b.getBreakIn() != null)
                            millis -= b.getBreakIn().getTime() - b.getBreakOut().getTime();
                    }
                }
            }
        }
        long minutes = Math.max(0, millis / 60000);
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
    }

    public static String millisToMMMdd(long millis, String timeZone) {
        return format("MMM dd", TimeZone.getTimeZone(timeZone), new Date(millis));
    }

    public static String getCurrentTime24HrFormat(String timeZone) {
        return format("HH:mm", TimeZone.getTimeZone(timeZone), new Date());
    }

    /**
     * Today at the given time.
     */
    public static Date getDate(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * "9:5" or "21:30" gives "09:05 AM" or "09:30 PM".
     */
    public static String time24HrsTo12HrsFormatter(String time) {
        try {
            Date date = new SimpleDateFormat("H:m", Locale.US).parse(time);
            return new SimpleDateFormat("hh:mm a", Locale.US).format(date);
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * The day of a date as "MM/dd/yyyy", read in UTC so the device's time zone does not move it.
     */
    public static String millisToFullDateNoTimeZone(long millis) {
        return format("MM/dd/yyyy", TimeZone.getTimeZone("UTC"), new Date(millis));
    }

    /**
     * Reads "MM/dd/yyyy hh:mm a" as a time in the given zone; -1 when it cannot be read.
     */
    public static long fullDateTimeToMillisWith12HrTimeFormat(String dateTime, String timeZone) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(timeZone));
        try {
            return format.parse(dateTime).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /**
     * A date picker's selection (UTC midnight) as "MM/dd/yyyy".
     */
    public static String millisToDate(Long millis) {
        return millisToFullDateNoTimeZone(millis);
    }

    private static String format(String pattern, TimeZone timeZone, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timeZone);
        return format.format(date);
    }
}
