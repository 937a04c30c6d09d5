/*
 * Shows a dialog titled with the given action text whose positive button calls onEdit and negative
 * button calls onDelete on the constructor's listener. Each button closes the dialog after its
 * callback, and closing it any other way calls neither.
 */
package com.lanletia.timesheet.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lanletia.R;

/** Offers to edit or delete a recorded time; the title names the time (e.g. "Clock In"). */
public class EditDeleteTimeDialog extends DialogFragment {

    public interface EditDeleteTimeDialogListener {
        void onEdit();

        void onDelete();
    }

    private final String action;
    private final EditDeleteTimeDialogListener listener;

    public EditDeleteTimeDialog(String action, EditDeleteTimeDialogListener listener) {
        this.action = action;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialAlertDialogBuilder(requireContext())
                .setTitle(action)
                .setPositiveButton(R.string.edit, (d, w) -> listener.onEdit())
                .setNegativeButton(R.string.delete_time, (d, w) -> listener.onDelete())
                .create();
    }
}
