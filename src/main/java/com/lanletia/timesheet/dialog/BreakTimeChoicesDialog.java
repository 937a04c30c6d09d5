/*
 * Builds a list dialog from the location's fixed break lengths with an open break added last. The
 * tapped row is reported to the listener as either a length in minutes or an open break.
 */
package com.lanletia.timesheet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lanletia.R;
import com.lanletia.models.BreakOptions;

import java.util.List;

/** Offers the location's fixed break lengths and an open break. */
public class BreakTimeChoicesDialog extends DialogFragment {

    public interface OnBreakTimeDialogListener {
        void breakTime(Integer minutes);

        void onOpenBreak();
    }

    private final Context context;
    private final BreakOptions breakOptions;
    private final OnBreakTimeDialogListener listener;

    public BreakTimeChoicesDialog(Context context, BreakOptions breakOptions, OnBreakTimeDialogListener listener) {
        this.context = context;
        this.breakOptions = breakOptions;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<Integer> minutes = breakOptions.getFixedMinutes();
        // There is one slot more than the number of lengths, for the open break entry. With
        // lengths 15 and 30, rows 0 and 1 show them and row 2 is the open break.
        String[] choices = new String[minutes.size() + 1];
        for (int i = 0; i < minutes.size(); i++) choices[i] = context.getString(R.string.minutes, minutes.get(i));
        choices[minutes.size()] = context.getString(R.string.open_break);
        return new MaterialAlertDialogBuilder(context)
                .setTitle(R.string.start_break)
                .setItems(choices, (d, which) -> {
                    // Rows below the count map straight to a length. With lengths 15 and 30,
                    // tapping row 1 sends 30, and tapping row 2 calls onOpenBreak.
                    if (which < minutes.size()) listener.breakTime(minutes.get(which));
                    else listener.onOpenBreak();
                })
                .create();
    }
}
