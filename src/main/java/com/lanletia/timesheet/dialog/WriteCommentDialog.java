/*
 * Shows an EditText prefilled with a comment and, on Save, passes the edited text to a listener;
 * both come from setWriteCommentDialogListener. That setter must run before the dialog is created,
 * because onCreateDialog reads both fields. Save is the only button.
 */
package com.lanletia.timesheet.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lanletia.R;

/** A note for a day or for the whole sheet; the caller dismisses it once the note is kept. */
public class WriteCommentDialog extends DialogFragment {

    public interface WriteCommentDialogListener {
        void onSaveComment(String comment);
    }

    private String comment;
    private WriteCommentDialogListener listener;

    public void setWriteCommentDialogListener(String comment, WriteCommentDialogListener listener) {
        this.comment = comment;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText etComment = new EditText(requireContext());
        // A view id lets the framework save and restore the typed text with the view hierarchy,
        // and lets the field be found by R.id.et_comment.
        etComment.setId(R.id.et_comment);
        etComment.setHint(R.string.comment);
        // A null comment leaves the field empty, so the hint shows.
        etComment.setText(comment);
        return new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.write_comment)
                .setView(etComment)
                .setPositiveButton(R.string.save, (d, w) -> listener.onSaveComment(etComment.getText().toString()))
                .create();
    }
}
