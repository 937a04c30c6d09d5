/*
 * Shows one card of the activity's current sheet, chosen by "time_card_position", through the bulk
 * table's row binding. Clock and break actions go to TimeKeepingSteps, which calls show() again to
 * redraw the card when it reports back. The note action (5) opens a comment dialog and writes the
 * comment to the backend straight away. Editability follows the table's rule, and the delete
 * control is hidden.
 */
package com.lanletia.timesheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanletia.R;
import com.lanletia.helpers.Commons;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.models.TimeCard;
import com.lanletia.timesheet.bulk_timekeeping.BulkTimeKeepingAdapter;
import com.lanletia.timesheet.bulk_timekeeping.TimeKeepingSteps;
import com.lanletia.timesheet.dialog.WriteCommentDialog;
import com.lanletia.timesheet.presenter.TimeSheetPresenter;

/**
 * One time card ("time_card_position" in currentTsData): its day, clock in, break, clock out and
 * note, recorded the way the bulk table records them; the note goes to the backend at once.
 */
public class TimeCardFragment extends Fragment {

    /**
     * The same object the activity holds, so changes made here are visible to the sheet screens.
     */
    private GetTimeSheetData timeSheetData;
    private int position;
    private boolean isEditable;
    private TimeKeepingSteps timeKeepingSteps;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_time_card, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The sheet screen shown again after this one does not merge the local entries twice.
        TimeSheetActivity.getInstance().isTimeCardFragmentBackPress = true;
        timeSheetData = TimeSheetActivity.getInstance().currentTsData;
        // The fragment must be opened with arguments holding this position.
        position = getArguments().getInt("time_card_position");
        isEditable = BulkTimeKeepingAdapter.isEditable(timeSheetData.isManager(), timeSheetData.getStatus());
        // The callback ignores its arguments and only redraws this card.
        timeKeepingSteps = new TimeKeepingSteps(this, timeSheetData, (p, action, isDeleted) -> show());
        // Delete (action 4) is hidden on this single-card screen.
        view.findViewById(R.id.tv_delete).setVisibility(View.GONE);
        show();
    }

    private void show() {
        // Looked up on every call, so a redraw reflects the card now in the list.
        TimeCard timeCard = timeSheetData.getTimecards().get(position);
        BulkTimeKeepingAdapter.bind(requireView(), timeCard, timeSheetData.getLocation().getTimeZone(), isEditable, action -> {
            // Action 5 is the note; actions 0 to 4 go to TimeKeepingSteps.
            if (action == 5) {
                showWriteCommentDialog(timeCard);
            } else {
                timeKeepingSteps.onAction(timeCard, position, action);
            }
        });
    }

    private void showWriteCommentDialog(TimeCard timeCard) {
        WriteCommentDialog writeCommentDialog = new WriteCommentDialog();
        // The dialog opens with the current comment and is dismissed before the request, so only
        // the progress dialog remains.
        writeCommentDialog.setWriteCommentDialogListener(timeCard.getComment(), comment -> {
            writeCommentDialog.dismiss();
            Commons.showProgressDialog(requireContext(), getString(R.string.please_wait));
            new TimeSheetPresenter(requireContext()).writeComment(timeCard.getId(), comment, new TimeSheetPresenter.OnTimeSheetRequestListener() {
                @Override
                public void onSuccess(String message) {
                    Commons.hideProgressDialog();
                    // The local comment changes only after the backend accepts it.
                    timeCard.setComment(comment);
                    // The reply can arrive after the fragment has left, when requireView would
                    // fail, so the redraw is skipped then.
                    if (isAdded()) show();
                }

                @Override
                public void onFailed(String message) {
                    Commons.hideProgressDialog();
                    if (isAdded()) TimeSheetActivity.getInstance().showMsgDialog(message);
                }
            });
        });
        writeCommentDialog.show(getChildFragmentManager(), "write_comment_dialog");
    }
}
