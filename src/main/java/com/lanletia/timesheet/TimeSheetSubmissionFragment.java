/*
 * Sends the sheet from "time_sheet_data" with a status taken from the arguments and the typed
 * comment. Before that, it uploads any day notes kept locally for that sheet. The status picks the
 * button label, and the comment box starts with the sheet's stored bulk comment. On send, the
 * notes are read once from the view model, written through writeBulkTimeKeepingNotes, and only
 * then is the sheet submitted. Success returns to the sheet list; a failure at either step shows
 * its message.
 */
package com.lanletia.timesheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.lanletia.R;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.LiveDataUtil;
import com.lanletia.models.BulkTimeKeepingNotePerDay;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.timesheet.dao.BulkTimeKeepingNote;
import com.lanletia.timesheet.presenter.TimeSheetPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the sheet with a comment: "submitted" by its user, "approved" or "denied" by a manager
 * ("is_approve"), after the day notes kept on the device. Then the sheet list shows again.
 */
public class TimeSheetSubmissionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ts_submission, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GetTimeSheetData data = (GetTimeSheetData) getArguments().getSerializable("time_sheet_data");
        // Without "is_approve" the sheet's own user is submitting; true gives "approved" and false
        // gives "denied".
        String status = !getArguments().containsKey("is_approve") ? "submitted"
                : getArguments().getBoolean("is_approve") ? "approved" : "denied";
        Button btnSend = view.findViewById(R.id.btn_send);
        btnSend.setText(status.equals("submitted") ? R.string.submit : status.equals("approved") ? R.string.approve : R.string.reject);
        EditText etComment = view.findViewById(R.id.et_comment);
        if (data.getBulkTimeKeepingComment() != null) etComment.setText(data.getBulkTimeKeepingComment().getComment());
        btnSend.setOnClickListener(v -> {
            Commons.showProgressDialog(v.getContext(), getString(R.string.please_wait));
            // One presenter and one listener serve both the notes request and the submission.
            TimeSheetPresenter presenter = new TimeSheetPresenter(v.getContext());
            TimeSheetPresenter.OnTimeSheetRequestListener listener = new TimeSheetPresenter.OnTimeSheetRequestListener() {
                @Override
                public void onSuccess(String message) {
                    Commons.hideProgressDialog();
                    if (!isAdded()) return;
                    TimeSheetActivity.getInstance().showMsgDialog(getString(R.string.time_sheet_sent));
                    // Pops back to the list without removing it, so the list screen is the one
                    // shown.
                    Navigation.findNavController(view).popBackStack(R.id.timeSheetListFragment, false);
                }

                @Override
                public void onFailed(String message) {
                    Commons.hideProgressDialog();
                    if (isAdded()) TimeSheetActivity.getInstance().showMsgDialog(message);
                }
            };
            // The day notes of a bulk sheet, kept on the device, reach the backend before the sheet is sent.
            LiveDataUtil.observeOnce(TimeSheetActivity.getInstance().timeSheetViewModel.getBulkTimeKeepingNote(data.getId()), notes -> {
                List<BulkTimeKeepingNotePerDay> dayNotes = new ArrayList<>();
                for (BulkTimeKeepingNote note : notes)
                    if (note.getTimeCardId() != null) dayNotes.add(new BulkTimeKeepingNotePerDay(note.getTimeCardId(), note.getNote()));
                // The comment is read when submit runs, after any notes request has finished.
                Runnable submit = () -> presenter.submitTimeSheet(data, status, etComment.getText().toString(), null, listener);
                if (dayNotes.isEmpty()) {
                    submit.run();
                    return;
                }
                presenter.writeBulkTimeKeepingNotes(dayNotes, new TimeSheetPresenter.OnTimeSheetRequestListener() {
                    @Override
                    public void onSuccess(String message) {
                        submit.run();
                    }

                    @Override
                    public void onFailed(String message) {
                        // A notes failure goes through the shared listener, which hides progress
                        // and shows the message; the sheet is not submitted.
                        listener.onFailed(message);
                    }
                });
            });
        });
    }
}
