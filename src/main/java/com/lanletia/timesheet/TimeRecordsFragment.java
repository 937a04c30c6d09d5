/*
 * Shows one timesheet's days as a list and handles adding, deleting, commenting on and submitting
 * its time cards. The timesheet arrives serialized in the fragment arguments and is also stored on
 * the host activity's singleton, which supplies helper mode, the view model, sync and dialogs.
 * Both list adapters are given the timesheet's card list; the fragment changes that list in place
 * and then notifies whichever adapter is in use. onViewCreated picks one of two lists: a per-day
 * list whose rows open a detail screen, or a bulk list where clock actions happen inline. It then
 * sets the header and buttons from status and role, and overlays unsynced local entries onto the
 * cards. Submitting checks how complete the cards are, may ask for confirmation, syncs pending
 * local entries and then navigates to the submission screen.
 */
package com.lanletia.timesheet;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.LiveDataUtil;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.Break;
import com.lanletia.models.BreakIn;
import com.lanletia.models.BreakOut;
import com.lanletia.models.Comment;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.models.StrictWorkWeek;
import com.lanletia.models.TimeCard;
import com.lanletia.models.TimeIn;
import com.lanletia.models.TimeOut;
import com.lanletia.models.TimeRecord;
import com.lanletia.models.TimeSheet;
import com.lanletia.models.WorkWeek;
import com.lanletia.timesheet.adapter.DatesAdapter;
import com.lanletia.timesheet.bulk_timekeeping.BulkTimeKeepingAdapter;
import com.lanletia.timesheet.bulk_timekeeping.TimeKeepingSteps;
import com.lanletia.timesheet.dao.BulkTimeKeepingNote;
import com.lanletia.timesheet.dao.TimeSheetEntry;
import com.lanletia.timesheet.dialog.DatePickerDialog;
import com.lanletia.timesheet.dialog.WriteCommentDialog;
import com.lanletia.timesheet.presenter.BodyCoordinate;
import com.lanletia.timesheet.presenter.TimeSheetPresenter;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds the state of one timesheet screen. Almost every field is filled in onViewCreated and is
 * tied to the view created there.
 */
public class TimeRecordsFragment extends Fragment {

    public static final String FRAG_TAG = "com.lanletia.timesheet.TimeRecordsFragment";
    private static final String TAG = "TimeRecordsFragment";
    /**
     * Root view from onCreateView. Every view lookup and every Context in this class goes through
     * it, so these methods only work after the view exists.
     */
    private View v;
    private RecyclerView rvDateTime, rvHelperDateTime;
    /**
     * Copied from the timesheet data. It chooses approve and reject over submit, and it keeps
     * managers off the bulk list even when bulk mode is on.
     */
    boolean isManager;
    private TextView tvCompanyName, tvTotalHour, tvWorkerName,
            tvWorkerEmail, tvComment, tvRejectTitle, tvHelperCompanyName, tvHelperTotalHour,
            tvHelperWorkerName, tvHelperWorkerEmail;
    private Button btnSubmit, btnApprove, btnReject, btnAddNotes;
    private DatesAdapter datesAdapter;
    /**
     * Deserialized from the arguments and shared with the activity as currentTsData. Its card list
     * is edited in place by add, delete, comment and local-entry merging.
     */
    private GetTimeSheetData timeSheetData;
    private LinearLayout llApproveReject, llRejectionMessage, llCompanyDetail, llUserDetail;
    private NavController navController;
    private TimeSheet timeSheet;
    private ImageView ivAdd, ivBack;
    DatePickerDialog datePickerDialog;
    /**
     * Read once from the activity when the view is created. It decides whether the per-day list
     * goes into the helper layout's recycler.
     */
    private boolean isHelper = false;
    /**
     * Starts from the location's bulk-entry setting and can be forced on by the stored preference.
     * It can stay true for a manager, whose list still uses the dates adapter. The submit
     * completeness rules follow this flag.
     */
    private boolean isBulkTimeKeeping = false;
    private BulkTimeKeepingAdapter bulkTimeKeepingAdapter;
    private TimeKeepingSteps timeKeepingSteps;
    /**
     * Text of the general note, with no time card. It is loaded from stored notes and seeds the
     * general comment dialog.
     */
    String dialogComment;
    WriteCommentDialog writeCommentDialog;
    private List<BulkTimeKeepingNote> bulkTimeKeepingNoteList;
    /**
     * completeCounter, isAllDataClockedOut and hasIncompleteTime are scratch results of submit and
     * are reset at the start of every call.
     */
    private int completeCounter = 0;
    private boolean isAllDataClockedOut;
    private boolean hasIncompleteTime = false;
    private RelativeLayout llHelperParent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_ts_update, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be found here because the submit, add and card-selection paths all navigate through
        // it.
        navController = Navigation.findNavController(view);

        // The fragment must be created with arguments holding the serialized timesheet under
        // "time_sheet_data"; without them this line throws.
        timeSheetData = (GetTimeSheetData) getArguments().getSerializable("time_sheet_data");
        isHelper = TimeSheetActivity.getInstance().isHelp;
        timeSheet = TimeSheetActivity.getInstance().timeSheet;
        isManager = timeSheetData.isManager();

        // currentTsData is this same object. TimeKeepingSteps reads updated cards back
        // from it, as the time card screen does.
        TimeSheetActivity.getInstance().currentTsData = timeSheetData;

        initView();

        // Binds the helper views, which initData writes to later, so it has to run before
        // initData.
        initHelper();

        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(v.getContext());

        // The location's bulk-entry setting is only the starting value; the stored flag below can
        // turn it on.
        isBulkTimeKeeping = timeSheetData.getLocation().isAllowBulkEntries();

        Log.d(TAG, "timeSheet Allow Bulk: " + isBulkTimeKeeping);

        // Flag saved by an earlier visit to this screen.
        boolean isFromBulkTimeKeeping = preferenceHelper.getBoolean("com.lanletia.sourceology_bulk_time_keeping");
        Log.d(TAG, "isFromBulkTimeKeeping: " + isFromBulkTimeKeeping);

        // The stored bulk mode is kept only when no card is half finished. For example, one card
        // with a time in but no time out makes hasCompleteTimeCard false, so only the location
        // setting decides.
        if (isFromBulkTimeKeeping && !hasCompleteTimeCard()) {
            isBulkTimeKeeping = true;
        }

        Log.d(TAG, "isDisplayBulkTimeKeeping: " + isBulkTimeKeeping);

        // Saves the final decision so the next opening of this screen starts from it.
        preferenceHelper.save("com.lanletia.sourceology_bulk_time_keeping", isBulkTimeKeeping);

        // The bulk list with inline clock actions is built only for the worker. A manager gets the
        // dates list even when bulk mode is on.
        if (isBulkTimeKeeping && !isManager) {

            btnAddNotes.setVisibility(View.VISIBLE);

            initBulkTimeKeepingAdapter();

            // Loads the stored notes once and copies them onto the in-memory timesheet. The
            // general note becomes the bulk comment, and each per-card note becomes that card's
            // comment.
            LiveDataUtil.observeOnce(TimeSheetActivity.getInstance()
                    .timeSheetViewModel.getBulkTimeKeepingNote(timeSheetData.getId()), bulkTimeKeepingNotes -> {
                // With no stored notes, the card comments stay as loaded and the location refresh
                // is skipped.
                if (bulkTimeKeepingNotes != null && bulkTimeKeepingNotes.size() > 0) {

                    if (timeSheetData.getTimecards() != null &&
                            timeSheetData.getTimecards().size() > 0) {

                        for (BulkTimeKeepingNote bulkTimeKeepingNote :
                                bulkTimeKeepingNotes) {
                            // A note without a card id is the general note written from the notes
                            // button, not a note for one day.
                            if (bulkTimeKeepingNote.getTimeCardId() == null) {
                                btnAddNotes.setText(getString(R.string.edit_notes));
                                dialogComment = bulkTimeKeepingNote.getNote();
                                Comment bulkTimeKeepingComment = new Comment();
                                bulkTimeKeepingComment.setComment(dialogComment);
                                timeSheetData.setBulkTimeKeepingComment(bulkTimeKeepingComment);
                            } else {
                                for (TimeCard timeCard : timeSheetData.getTimecards()) {
                                    Log.d(TAG, "timeCardId: " + timeCard.getId());
                                    // Matches by card id, and only the first card with that id
                                    // gets the note.
                                    if (bulkTimeKeepingNote.getTimeCardId()
                                            .equals(timeCard.getId())) {
                                        timeCard.setComment(bulkTimeKeepingNote.getNote());
                                        break;
                                    }
                                }
                            }
                        }

                        // One full refresh after all notes are applied, since several rows may
                        // have changed.
                        bulkTimeKeepingAdapter.notifyDataSetChanged();
                    }

                    TimeSheetActivity.getInstance().refreshTimeSheetLocation(false);
                }

                // The listener is attached only inside this callback, so the notes button does
                // nothing until the stored notes have loaded.
                btnAddNotes.setOnClickListener(b ->
                        showWriteGeneralCommentDialog()
                );
            });

            // Bulk mode hides the helper layout and clears the activity's helper flag, so helper
            // mode is off from here on.
            llHelperParent.setVisibility(View.GONE);
            TimeSheetActivity.getInstance().isHelp = false;
        } else {
            initAdapter();
        }

        // Runs after the adapter branch, so hiding the notes button for submitted or approved
        // sheets overrides the VISIBLE set above.
        initData();

        // After a back press from the time card screen, the local-entry merge is skipped; on any
        // other creation, unsynced entries are overlaid on the cards again.
        if (!TimeSheetActivity.getInstance().isTimeCardFragmentBackPress) {
            addTimeSheetLocalEntryToTimeSheetData();
        }
    }

    private void initHelper() {
        llHelperParent = v.findViewById(R.id.ll_helper_parent);
        rvHelperDateTime = v.findViewById(R.id.rv_helper_date_time);
        tvHelperCompanyName = v.findViewById(R.id.tv_helper_company_name);
        tvHelperWorkerName = v.findViewById(R.id.tv_helper_worker_name);
        tvHelperWorkerEmail = v.findViewById(R.id.tv_helper_worker_email);
        tvHelperTotalHour = v.findViewById(R.id.tv_helper_total_hour);

        // The helper layout is only shown here; the bulk path in onViewCreated hides it again
        // afterwards.
        if(isHelper){
            llHelperParent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads this timesheet's locally stored entries once and replaces server cards with rebuilt
     * local ones where those are still open.
     */
    private void addTimeSheetLocalEntryToTimeSheetData() {
        String timesheetId = timeSheetData.getId();

        LiveDataUtil.observeOnce(TimeSheetActivity.getInstance().timeSheetViewModel.getTimeSheetEntryList(timesheetId), list -> {
            for (TimeSheetEntry ts : list) {
                // The rebuild and replacement run once for each unsynced entry in the list, and
                // never when every entry is synced.
                if (ts.getIsSynced() == 0) {
                    for (TimeCard localTimeCard : getLocalTimeCardList(list)) {
                        // Days are compared as text from Commons.millisToMMMdd in the location's
                        // time zone, so cards match by their date label, not their exact instant.
                        String localEntryDate = Commons.millisToMMMdd(localTimeCard.getDate(), timeSheetData.getLocation().getTimeZone());
                        for (int position = 0; position < timeSheetData.getTimecards().size(); position++) {
                            String tsDateTime = Commons.millisToMMMdd(timeSheetData.getTimecards().get(position).getDate(), timeSheetData.getLocation().getTimeZone());
                            Log.d(TAG, "position: " + position
                                    + "\nlocalEntryDate: " + tsDateTime
                                    + "\nlocalTimeCardTimeOut: " + localTimeCard.getTimeOut());
                            // Only a local card still missing its time out replaces the server
                            // card at that position; finished local cards leave the list as it is.
                            if (localEntryDate.equals(tsDateTime) && localTimeCard.getTimeOut() == null) {
                                timeSheetData.getTimecards().set(position, localTimeCard);
                            }
                        }
                    }
                    (datesAdapter != null ? datesAdapter : bulkTimeKeepingAdapter).notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Binds the main views and wires the buttons. Inside these lambdas the parameter named v
     * shadows the root-view field.
     */
    private void initView() {

        tvRejectTitle = v.findViewById(R.id.tv_reject_title);
        ivAdd = v.findViewById(R.id.iv_add);
        ivBack = v.findViewById(R.id.iv_back);
        tvCompanyName = v.findViewById(R.id.tv_company_name);
        tvTotalHour = v.findViewById(R.id.tv_total_hour);
        rvDateTime = v.findViewById(R.id.rv_date_time);
        btnSubmit = v.findViewById(R.id.btn_submit);
        btnApprove = v.findViewById(R.id.btn_approve);
        btnReject = v.findViewById(R.id.btn_reject);
        llApproveReject = v.findViewById(R.id.ll_approve_reject);
        tvWorkerEmail = v.findViewById(R.id.tv_worker_email);
        tvWorkerName = v.findViewById(R.id.tv_worker_name);
        tvComment = v.findViewById(R.id.tv_comment);
        llRejectionMessage = v.findViewById(R.id.ll_rejection_message);
        btnAddNotes = v.findViewById(R.id.btn_add_notes);


        ivAdd.setOnClickListener(v -> {
            showDatePicker();
        });

        ivBack.setOnClickListener(v -> {
            TimeSheetActivity.getInstance().onBackPressed();
        });

        // The two flags mean user submit and approve. Reject is a manager action without approval,
        // approve is a manager action with approval, and submit is the worker action.
        btnReject.setOnClickListener(v -> {
            submit(false, false);
        });
        btnApprove.setOnClickListener(v -> {
            submit(false, true);
        });

        btnSubmit.setOnClickListener(v -> {
            submit(true, false);
        });


    }

    /**
     * Builds the per-day list. The card list is sorted in place by date first, so adapter
     * positions, the last card used by the date picker and the timesheet list all agree.
     */
    private void initAdapter() {
        // sort time cards by date
        Collections.sort(timeSheetData.getTimecards(),
                (o1, o2) -> Long.compare(o1.getDate(), o2.getDate()));

        datesAdapter = new DatesAdapter(v.getContext(),
                timeSheetData.getLocation(), isManager, timeSheetData.getStatus(),
                timeSheetData.getTimecards(), new DatesAdapter.OnSelectDateListener() {
            @Override
            public void onSelectDate(TimeCard timeCard, List<TimeRecord> timeRecords, int position) {
                // Only sheets that are new, denied or submitted open the card detail screen; rows
                // of any other status, such as approved, do nothing on tap.
                if (timeSheetData.getStatus().equals("new")
                        || timeSheetData.getStatus().equals("denied")
                        || timeSheetData.getStatus().equals("submitted")) {
                    openTimeCardsFrag(timeCard, timeRecords, position);
                }
            }

            @Override
            public void onDeleteItem(TimeCard timeCard, int position) {
                // A timesheet has to keep at least one card, so deleting the only one shows a
                // message instead of calling the server.
                if (timeSheetData.getTimecards().size() == 1) {
                    TimeSheetActivity.getInstance().showMsgDialog(getString(R.string.time_sheet_must_have_at_least_one_time_entry));
                } else {
                    callDeleteTimeCardPresenter(timeCard.getId(), position);
                }
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(v.getContext());
        // In helper mode the list goes into the helper layout's recycler instead of the main one.
        if(isHelper){
            rvHelperDateTime.setLayoutManager(linearLayoutManager);
            rvHelperDateTime.setAdapter(datesAdapter);
        } else {
            rvDateTime.setLayoutManager(linearLayoutManager);
            rvDateTime.setAdapter(datesAdapter);
        }
    }

    /**
     * Builds the inline clock-in list. Unlike initAdapter it does not sort, so rows keep the order
     * the cards arrived in.
     */
    private void initBulkTimeKeepingAdapter() {

        isBulkTimeKeeping = true;

        // TimeKeepingSteps performs the clock actions on the shared timesheet and reports back a
        // position, an action code and whether the action was a delete.
        timeKeepingSteps = new TimeKeepingSteps(this, timeSheetData, (position, action, isDeleted) -> {
            bulkTimeKeepingAdapter.notifyItemChanged(position);

            // action 3 is clock out
            if(action == 3 && !isDeleted){
                // The total is recomputed only after a clock out that was not a delete, because
                // that is when a day gets a complete span.
                String format = getString(R.string.total_hours);
                String totalHour = Commons.getTotalWorkingHours(timeSheetData.getTimecards());
                tvTotalHour.setText(String.format(format, totalHour));
            }
        });

        bulkTimeKeepingAdapter = new BulkTimeKeepingAdapter(
                timeSheetData.getTimecards(),
                timeSheetData.getStatus(),
                timeSheetData.getLocation().getTimeZone(),
                timeSheetData.isManager(), (timeCard, position, action) -> {
            // Codes 0 to 3 all go to TimeKeepingSteps, which tells them apart; 4 and 5 are handled
            // here, and any other code is ignored.
            switch (action) {
                case 0: // clock in
                case 1: // start break
                case 2: // end break
                case 3: // clock out
                    timeKeepingSteps.onAction(timeCard, position, action);
                    break;
                case 4: // delete
                    if (timeSheetData.getTimecards().size() == 1) {
                        TimeSheetActivity.getInstance().showMsgDialog(getString(R.string.time_sheet_must_have_at_least_one_time_entry));
                    } else {
                        callDeleteTimeCardPresenter(timeCard.getId(), position);
                    }
                    break;
                case 5: // write comment
                    showWriteCommentPerDayDialog(timeCard, position);
                    break;
            }
        });

        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(v.getContext());
        rvDateTime.setLayoutManager(linearLayoutManager);
        rvDateTime.setAdapter(bulkTimeKeepingAdapter);
    }

    /**
     * Opens the note editor for one day. Any note dialog still showing is dismissed first, so only
     * one is open and the field points to it.
     */
    private void showWriteCommentPerDayDialog(TimeCard timeCard, final int position) {
        if (writeCommentDialog != null && writeCommentDialog.getDialog() != null) {
            if (writeCommentDialog.getDialog().isShowing()) {
                writeCommentDialog.dismiss();
            }
        }

        writeCommentDialog = new WriteCommentDialog();
        writeCommentDialog.setWriteCommentDialogListener(timeCard.getComment(), comment -> {
            timeCard.setComment(comment);

            // Stored locally under the timesheet id and card id; onViewCreated reads these back
            // and reattaches them to the matching card.
            TimeSheetActivity.getInstance().timeSheetViewModel
                    .insertUpdateBulkTimeKeepingNote(timeSheetData.getId(), timeCard.getId(), comment);

            // Writes the card back at the position captured when the dialog opened, then refreshes
            // only that row with the card as payload.
            timeSheetData.getTimecards().set(position, timeCard);
            bulkTimeKeepingAdapter.notifyItemChanged(position, timeCard);
            writeCommentDialog.dismiss();
        });
        writeCommentDialog.show(getChildFragmentManager(), "write_comment_dialog");
    }


    /**
     * Fills the header, worker details and latest comment on both the main and helper layouts, and
     * sets which buttons show for the role, status and work-week rules.
     */
    private void initData() {
        String companyName = timeSheetData.getLocation().getLocationName();
        String format = getString(R.string.total_hours);
        // The total covers every card, so it must be recomputed whenever cards are added, removed
        // or clocked out.
        String totalWorkingHours = Commons.getTotalWorkingHours(timeSheetData.getTimecards());

        tvCompanyName.setText(companyName);
        tvTotalHour.setText(String.format(format, totalWorkingHours));

        tvHelperCompanyName.setText(companyName);
        tvHelperTotalHour.setText(String.format(format, totalWorkingHours));

        if (timeSheetData.getTimeSheetUser() != null) {
            tvWorkerName.setVisibility(View.VISIBLE);
            tvWorkerEmail.setVisibility(View.VISIBLE);

            tvHelperWorkerName.setVisibility(View.VISIBLE);
            tvHelperWorkerEmail.setVisibility(View.VISIBLE);

            String userFN = timeSheetData.getTimeSheetUser().getFullName();
            String userEmail = timeSheetData.getTimeSheetUser().getEmail();

            tvWorkerName.setText(userFN);
            tvWorkerEmail.setText(userEmail);

            tvHelperWorkerName.setText(userFN);
            tvHelperWorkerEmail.setText(userEmail);
        }

        // Only the newest comment, the last one in the list, is shown in the rejection area.
        if (timeSheetData.getComments() != null && timeSheetData.getComments().size() > 0) {
            llRejectionMessage.setVisibility(View.VISIBLE);
            tvComment.setText(timeSheetData.getComments().get(timeSheetData.getComments().size() - 1).getComment());
        }

        // Managers never submit or add days; the add icon is greyed out and disabled, not hidden.
        if (timeSheetData.isManager()) {
            btnSubmit.setVisibility(View.GONE);
            ivAdd.setColorFilter(ContextCompat.getColor(v.getContext(), R.color.grey_light));
            ivAdd.setEnabled(false);

            // Approve and reject are only offered while the sheet is waiting in the submitted
            // state.
            if (timeSheetData.getStatus().equals("submitted")) {
                llApproveReject.setVisibility(View.VISIBLE);
            } else {
                llApproveReject.setVisibility(View.GONE);
            }
        } else {
            // Workers see submit by default; the status switch below hides it when the sheet is
            // locked. A status not listed there keeps the defaults.
            btnSubmit.setVisibility(View.VISIBLE);
            // for user side

            switch (timeSheetData.getStatus()) {
                case "new":
                    break;
                // A submitted or approved sheet is read-only for the worker: no new days, no
                // submit, no notes.
                case "submitted":
                case "approved":
                    ivAdd.setVisibility(View.GONE);
                    btnSubmit.setVisibility(View.GONE);
                    btnAddNotes.setVisibility(View.GONE);
                    break;
                case "denied":
                    tvRejectTitle.setVisibility(View.VISIBLE);
                    break;
            }

        }

        // When a strict work week is configured and its mode is anything other than
        // "user-defined", days cannot be added by hand.
        StrictWorkWeek strictWorkWeek = timeSheetData.getLocation().getStrict().getStrictWorkWeek();
        if (strictWorkWeek != null) {
            if (!strictWorkWeek.getEnabled().equals("user-defined")) {
                ivAdd.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Opens the date picker and adds a card for the picked date if the date is a working day that
     * the sheet does not already hold.
     */
    private void showDatePicker() {


        if (datePickerDialog != null && datePickerDialog.getDialog() != null) {
            if (datePickerDialog.getDialog().isShowing()) {
                datePickerDialog.dismiss();
            }
        }

        // The last card's day start is passed to the picker, and -1 when there are no cards. The
        // last card is the latest only after initAdapter's sort, because bulk mode and newly added
        // cards leave the list unsorted.
        long lastDate = -1;
        if (timeSheetData.getTimecards() != null && timeSheetData.getTimecards().size() > 0) {
            lastDate = millisToDateOnlyMillis(timeSheetData.getTimecards().get(timeSheetData.getTimecards().size() - 1).getDate());

        }
        datePickerDialog = new DatePickerDialog(timeSheetData.getLocation().getTimeZone(), lastDate, millis -> {

            WorkWeek workWeek = timeSheetData.getLocation().getWorkWeek();
            // The weekday comes out in English from millisToDay, so the cases below match on any
            // device language.
            String day = millisToDay(millis);
            boolean isAllow = true;

            // Each weekday reads its flag from the location's work week; isAllow stays true only
            // if no case matches.
            switch (day) {

                case "Monday":
                    isAllow = workWeek.getM();
                    break;
                case "Tuesday":
                    isAllow = workWeek.getTu();
                    break;
                case "Wednesday":
                    isAllow = workWeek.getW();
                    break;
                case "Thursday":
                    isAllow = workWeek.getTh();
                    break;
                case "Friday":
                    isAllow = workWeek.getF();
                    break;
                case "Saturday":
                    isAllow = workWeek.getSa();
                    break;
                case "Sunday":
                    isAllow = workWeek.getSu();
                    break;
            }

            // On a non-working day only a message is shown, and the picker stays open.
            if (!isAllow) {
                TimeSheetActivity.getInstance().showMaterialDialog(getString(R.string.selected_date_is_not_working_day));
            } else {

                boolean isAlreadyExist = false;

                if (timeSheetData.getTimecards() != null && timeSheetData.getTimecards().size() > 0) {
                    for (TimeCard tr : timeSheetData.getTimecards()) {
                        // Compares calendar days in the location's time zone, so two cards on the
                        // same day at different hours count as duplicates.
                        if (millisToDateOnlyMillis(tr.getDate()) == millisToDateOnlyMillis(millis)) {
                            isAlreadyExist = true;
                            break;
                        }
                    }
                }

                if (isAlreadyExist) {
                    TimeSheetActivity.getInstance().showMsgDialog(getString(R.string.timesheet_already_contain_selected_date));
                } else {
                    // The picker is closed only when a card is actually requested; after either
                    // error message it stays open for another choice.
                    datePickerDialog.dismiss();
                    callAddTimePresenter(millis);
                }
            }

        });
        datePickerDialog.show(getChildFragmentManager(), "date_picker_dialog");
    }

    /**
     * Returns the start of the day for an instant in the location's time zone by formatting to
     * day, month and two-digit year and parsing back. For example, in UTC, 1000000000000 formats
     * to "09/09/01" and parses to 999993600000, midnight of that day.
     */
    private long millisToDateOnlyMillis(long millis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yy", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeSheetData.getLocation().getTimeZone()));
        Date date = new Date(millis);
        String dateOnlyStr = simpleDateFormat.format(date);


        try {
            date = simpleDateFormat.parse(dateOnlyStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Asks the server to create a card for the given date and appends it locally when the server
     * answers with its id.
     */
    private void callAddTimePresenter(long dateInMillis) {

        Commons.showProgressDialog(v.getContext(), getString(R.string.please_wait));

        TimeSheetPresenter timeSheetPresenter = new TimeSheetPresenter(v.getContext());
        timeSheetPresenter.addTimeCardPresenter(timeSheetData.getId(), dateInMillis, new TimeSheetPresenter.OnAddTimeCardListener() {
            @Override
            public void onSuccessAddTimeCard(String timeCardId) {
                // Does nothing if the fragment has been detached by the time the server answers.
                if (isAdded()) {
                    Commons.hideProgressDialog();
                    TimeCard timeCard = new TimeCard();
                    timeCard.setId(timeCardId);
                    timeCard.setTimesheetId(timeSheetData.getId());
                    timeCard.setDate(dateInMillis);
                    // The new card goes at the end of the list regardless of its date.
                    timeSheetData.getTimecards().add(timeCard);

                    if (!isBulkTimeKeeping) {
                        // The per-day list then opens the new card's detail screen straight away;
                        // its position is found again by id.
                        datesAdapter.notifyItemInserted(timeSheetData.getTimecards().size() - 1);
                        for (int i = 0; i < timeSheetData.getTimecards().size(); i++) {
                            if (timeSheetData.getTimecards().get(i).getId().equals(timeCardId)) {
                                openTimeCardsFrag(timeSheetData.getTimecards().get(i), null, i);
                                break;
                            }
                        }
                    } else {
                        // The bulk list only shows the new row, which is then clocked inline.
                        bulkTimeKeepingAdapter.notifyItemInserted(timeSheetData.getTimecards().size() - 1);
                    }
                }
            }

            @Override
            public void onFailedAddTimeCard(String userMessage) {
                if (isAdded()) {
                    Commons.hideProgressDialog();
                    TimeSheetActivity.getInstance().showMsgDialog(userMessage);
                }
            }
        });
    }

    /**
     * Deletes a card on the server and, on success, removes it from the local store, the list and
     * the total.
     */
    private void callDeleteTimeCardPresenter(String timeCardId, int position) {
        Log.d(TAG, "Deleting time record with TimeCardId: " + timeCardId);
        Commons.showProgressDialog(v.getContext(), getString(R.string.please_wait));
        new TimeSheetPresenter(v.getContext()).deleteTimeCardPresenter(timeCardId, new TimeSheetPresenter.OnDeleteTimeCardListener() {
            @Override
            public void onSuccessDeletingTimeCard() {
                if (isAdded()) {
                    // Local records of the card are removed only after the server confirms, so a
                    // failed delete keeps them.
                    TimeSheetActivity.getInstance().timeSheetViewModel.deleteTimeCard(timeCardId);
                    Commons.hideProgressDialog();
                    // position is the row index from the moment of the click and must still match
                    // the card in the list.
                    timeSheetData.getTimecards().remove(position);

                    if (isBulkTimeKeeping) {
                        bulkTimeKeepingAdapter.notifyItemRemoved(position);
                        // Refreshing the range after the removal gives later rows their shifted
                        // positions for their click callbacks.
                        bulkTimeKeepingAdapter.notifyItemRangeChanged(position, timeSheetData.getTimecards().size());
                    } else {
                        datesAdapter.notifyItemRemoved(position);
                        datesAdapter.notifyItemRangeChanged(position, timeSheetData.getTimecards().size());
                    }

                    String format = getString(R.string.total_hours);
                    String totalWorkingHours = Commons.getTotalWorkingHours(timeSheetData.getTimecards());
                    tvTotalHour.setText(String.format(format, totalWorkingHours));
                }
            }

            @Override
            public void onFailedDeletingTimeCard(String userMessage) {
                if (isAdded()) {
                    Commons.hideProgressDialog();
                    TimeSheetActivity.getInstance().showMsgDialog(userMessage);
                }
            }
        });
    }

    /**
     * Checks how complete the cards are before submitting, approving or rejecting. Submitting goes
     * straight ahead when every touched card is finished; otherwise a confirmation dialog is
     * shown.
     */
    private void submit(boolean isUser, boolean isApprove) {

        // Without a network connection only a message is shown and nothing is checked or sent.
        if (!BasicUtils.isNetworkAvailable(v.getContext())) {
            TimeSheetActivity.getInstance().showMaterialDialogNoAlertIcon(getString(R.string.submit_request_timeout_error_msg));
            return;
        }

        // Resetting here keeps the results of a previous tap from leaking into this one.
        isAllDataClockedOut = false;
        completeCounter = 0;
        hasIncompleteTime = false;

        for (TimeCard t : timeSheetData.getTimecards()) {

            Log.d(TAG, "timeCardId: " + t.getId());

            // Only the first break of a card is examined by the break checks below.
            boolean hasBreak = t.getBreaks() != null && t.getBreaks().size() > 0;

            boolean hasClockInOnly = t.getTimeIn() != null && t.getTimeOut() == null;
            boolean hasClockOutOnly = t.getTimeIn() == null && t.getTimeOut() != null;
            boolean hasBreakOutOnly = hasBreak && t.getBreaks().get(0).getBreakIn()
                    == null && t.getBreaks().get(0).getBreakOut() != null;
            boolean hasBreakInOnly = hasBreak && t.getBreaks().get(0).getBreakIn()
                    != null && t.getBreaks().get(0).getBreakOut() == null;

            if (isBulkTimeKeeping) {

                // Bulk rules: a card with only a time in or only a time out, or whose first break
                // has only a break out, is incomplete and stops the scan.
                if (!hasClockInOnly && !hasClockOutOnly) {
                    if (hasBreakOutOnly && hasBreakInOnly) {
                        hasIncompleteTime = true;
                        break;
                    } else {
                        if (!hasBreakOutOnly) {
                            // A card with neither time in nor time out is skipped and counts
                            // neither way.
                            if (t.getTimeIn() == null && t.getTimeOut() == null) {
                                hasIncompleteTime = false;
                                continue;
                            } else {
                                completeCounter += 1;
                                isAllDataClockedOut = true;
                            }
                        } else {
                            hasIncompleteTime = true;
                            break;
                        }
                    }
                } else {
                    hasIncompleteTime = true;
                    break;
                }


            } else {
                // Per-day rules: only a time in without a time out is incomplete; a time out
                // without a time in is counted as complete here.
                if (!hasClockInOnly) {
                    if (t.getTimeIn() == null && t.getTimeOut() == null) {
                        hasIncompleteTime = false;
                        continue;
                    } else {
                        completeCounter += 1;
                        isAllDataClockedOut = true;
                    }
                } else {
                    hasIncompleteTime = true;
                    break;
                }

            }
        }


        // For example, cards with [in and out, empty, in only] give a count of 1 with an
        // incomplete card, so the dialog is shown. If every touched card is finished, the sheet is
        // submitted directly.
        if (isAllDataClockedOut || completeCounter > 0) {
            if (hasIncompleteTime) {
                showTimeKeepingMsgDialog(true, isUser, isApprove);
            } else {
                submitTimeSheet(isUser, isApprove);
            }
        } else {
            // No finished card at all, for example all empty, is treated as incomplete, so the
            // dialog is always shown in this branch.
            if (completeCounter == 0) {
                hasIncompleteTime = true;
            }

            showTimeKeepingMsgDialog(hasIncompleteTime, isUser, isApprove);
        }


    }

    /**
     * Shows the warning built by Commons.getTimesheetNoClockOut; its callback submits anyway, so
     * the user can still go ahead.
     */
    private void showTimeKeepingMsgDialog(boolean hasIncompleteTimeCard, boolean isUser
            , boolean isApprove) {

        String incompleteTimesheet = getString(R.string.incomplete_timesheet);
        String incompleteTimeSheetMsg1 = getString(R.string.incomplete_timesheet_2);
        String msg = hasIncompleteTimeCard ? incompleteTimeSheetMsg1 : incompleteTimesheet;
        Commons.getTimesheetNoClockOut(v.getContext(), msg, hasIncompleteTimeCard,
                () -> {
                    // submit timesheet
                    submitTimeSheet(isUser, isApprove);
                });
    }

    /**
     * Classifies a card from its clock and first-break marks. It is true when there is only a time
     * in, only a time out, or only a break out. Any card with both time in and out gives false. A
     * card with a complete break but no complete clock span gives true. A card with no marks gives
     * false.
     */
    private boolean isHideSubmitAnyWay(TimeCard timeCard) {

        boolean hasBreak = timeCard.getBreaks() != null
                && timeCard.getBreaks().size() > 0;
        boolean hasCompleteClockInOut = timeCard.getTimeIn() != null && timeCard.getTimeOut() != null;
        boolean hasCompleteBreakTime = hasBreak &&
                timeCard.getBreaks().get(0).getBreakIn() != null &&
                timeCard.getBreaks().get(0).getBreakOut() != null;
        boolean hasClockInOnly = timeCard.getTimeIn() != null && timeCard.getTimeOut() == null;
        boolean hasClockOutOnly = timeCard.getTimeIn() == null && timeCard.getTimeOut() != null;
        boolean hasBreakOutOnly = hasBreak &&
                timeCard.getBreaks().get(0).getBreakIn()
                        == null && timeCard.getBreaks().get(0).getBreakOut() != null;
        boolean hasBreakInOnly = hasBreak &&
                timeCard.getBreaks().get(0).getBreakIn()
                        != null && timeCard.getBreaks().get(0).getBreakOut() == null;

        Log.d(TAG, "hasCompleteClockInOut: " + hasCompleteClockInOut);
        Log.d(TAG, "hasCompleteBreakTime: " + hasCompleteBreakTime);
        Log.d(TAG, "hasClockInOnly: " + hasClockInOnly);
        Log.d(TAG, "hasClockOutOnly: " + hasClockOutOnly);
        Log.d(TAG, "hasBreakOutOnly: " + hasBreakOutOnly);
        Log.d(TAG, "hasBreakInOnly: " + hasBreakInOnly);

        if (hasBreakOutOnly && hasBreakInOnly) {
            return true;
        } else if (hasClockInOnly || hasClockOutOnly) {
            return true;
        } else if (hasBreakOutOnly) {
            return true;
        } else {
            if (hasCompleteClockInOut && !hasCompleteBreakTime) {
                return !hasCompleteClockInOut;
            }

            if (hasCompleteClockInOut && hasCompleteBreakTime) {
                return false;
            }


        }

        return hasCompleteBreakTime && !hasCompleteClockInOut;
    }


    /**
     * True when every card is either empty or has both time in and time out. A first break with
     * any mark also requires both clock marks. An empty list gives true.
     */
    private boolean hasCompleteTimeCard() {
        boolean hasCompleteTimeCard = true;
        for (TimeCard timeCard : timeSheetData.getTimecards()) {
            if ((timeCard.getTimeIn() != null || timeCard.getTimeOut() != null)
                    && (timeCard.getTimeIn() == null || timeCard.getTimeOut() == null)) {
                hasCompleteTimeCard = false;
                break;
            }

            if (timeCard.getBreaks() != null
                    && timeCard.getBreaks().size() > 0 &&
                    (timeCard.getBreaks().get(0).getBreakOut() != null ||
                            timeCard.getBreaks().get(0).getBreakIn() != null) &&
                    (timeCard.getTimeIn() == null || timeCard.getTimeOut() == null)) {
                hasCompleteTimeCard = false;
                break;
            }
        }


        return hasCompleteTimeCard;
    }

    /**
     * Syncs the pending local entries of all timesheets, not only this one, and moves on to the
     * submission screen once that succeeds or when nothing is pending.
     */
    private void submitTimeSheet(boolean isUser, boolean isApprove) {

        LiveDataUtil.observeOnce(TimeSheetActivity
                .getInstance().timeSheetViewModel.getAllTimeSheetEntries(), list -> {
            List<TimeSheetEntry> lockedTimeEntries = new ArrayList<>();
            List<TimeSheetEntry> unLockedTimeEntries = new ArrayList<>();
            for (TimeSheetEntry entry : list) {
                // Among action 2 entries, synced ones stay in the list and are also passed
                // separately as locked; unsynced ones are dropped from the sync.
                if (entry.getAction() == 2) {
                    if (entry.getIsSynced() == 1) {
                        lockedTimeEntries.add(entry);
                    } else {
                        unLockedTimeEntries.add(entry);
                    }
                }
            }

            list.removeAll(unLockedTimeEntries);

            Log.d(TAG, "time entries: " + list.size());

            if (list.size() > 0) {
                TimeSheetActivity.getInstance().syncTimeSheet(list, lockedTimeEntries, false);

                // A fresh holder has no value, so the observer below reacts only to a result
                // posted after this point, and only to the first one.
                TimeSheetActivity.getInstance().syncingTimeResponse = new MutableLiveData<>();
                LiveDataUtil.observeOnce(TimeSheetActivity.getInstance().syncingTimeResponse, booleanStringMap -> {
                    if (isAdded()) {
                        // The map key tells success; a false key carries the message to show. Each
                        // key present is handled, so a map holding both keys would navigate and
                        // also show the message.
                        for (boolean isSuccess : booleanStringMap.keySet()) {
                            if (isSuccess) {
                                if (isUser) {
                                    openNxtPage();
                                } else {
                                    managerApproveReject(isApprove);
                                }
                            } else {
                                // The failure message is read from the false key of the same map.
                                String failedSyncingMsg = booleanStringMap.get(false);
                                TimeSheetActivity.getInstance().showMaterialDialog(failedSyncingMsg);
                            }
                        }
                    }
                });
            } else {
                if (isUser) {
                    openNxtPage();
                } else {
                    managerApproveReject(isApprove);
                }
            }

        });


    }

    /**
     * Worker path: passes the timesheet to the submission screen.
     */
    private void openNxtPage() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("time_sheet_data", timeSheetData);

        navController.navigate(R.id.action_timeRecordsFragment_to_timeSheetSubmissionFragment, bundle);
    }

    /**
     * Manager path: same destination as the worker path, with is_approve telling approve from
     * reject.
     */
    private void managerApproveReject(boolean isApprove) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_approve", isApprove);
        bundle.putSerializable("time_sheet_data", timeSheetData);

        navController.navigate(R.id.action_timeRecordsFragment_to_timeSheetSubmissionFragment, bundle);
    }


    /**
     * Opens the detail screen for one card with the whole timesheet and the card's position. The
     * add path passes null records, so that key is then absent.
     */
    private void openTimeCardsFrag(TimeCard timeCard,
                                   List<TimeRecord> timeRecords,
                                   int timeCardPosition) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("time_sheet_data", timeSheetData);
        bundle.putSerializable("time_card", timeCard);
        bundle.putInt("time_card_position", timeCardPosition);
        if (timeRecords != null) {
            bundle.putSerializable("time_record_list", (Serializable) timeRecords);
        }
        bundle.putBoolean("is_helper",isHelper);
        navController.navigate(R.id.action_timeRecordsFragment_to_timeCardFragment, bundle);
    }

    /**
     * Full weekday name in English for the location's time zone, such as "Monday", matching the
     * cases in showDatePicker.
     */
    private String millisToDay(long dateMillis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeSheetData.getLocation().getTimeZone()));
        Date date = new Date(dateMillis);
        return simpleDateFormat.format(date);
    }

    /**
     * Rebuilds cards from local entries by replaying, in list order, each entry of a server card
     * except action 2 entries. The server card objects themselves are changed, not copies of them.
     */
    private List<TimeCard> getLocalTimeCardList(List<TimeSheetEntry> list) {
        List<TimeCard> localTimeCards = new ArrayList<>();
        for (int index = 0; index < timeSheetData.getTimecards().size(); index++) {

            TimeCard tc = timeSheetData.getTimecards().get(index);
            List<Break> breaks = new ArrayList<>();
            for (TimeSheetEntry ts : list) {

                // Entries are tied to cards by card id; action 2 entries are left to
                // submitTimeSheet.
                if (tc.getId().equals(ts.getTimeCardId()) && ts.getAction() != 2) {

                    TimeCard localTimeCard = null;

                    // If this card was already collected, its break list is reused so new breaks
                    // are added to it.
                    for (TimeCard tcGroup : localTimeCards) {
                        if (tcGroup.getId().equals(tc.getId())) {
                            localTimeCard = tcGroup;
                            breaks = tcGroup.getBreaks() != null ? tcGroup.getBreaks() : new ArrayList<>();
                            break;
                        }
                    }

                    if (localTimeCard == null) {
                        // The live card from the timesheet is edited directly, so the changes
                        // below are visible to the adapters even before any replacement.
                        localTimeCard = tc;
                    }

                    BodyCoordinate coordinate = new BodyCoordinate(ts.getLatitude(), ts.getLongitude());
                    Break aBreak = new Break();

                    switch (ts.getType()) {
                        case "time_in":
                            TimeIn timeIn = new TimeIn();
                            timeIn.setTime(ts.getTime());
                            timeIn.setCoordinate(coordinate);

                            localTimeCard.setTimeIn(timeIn);
                            break;
                        case "time_out":
                            TimeOut timeOut = new TimeOut();
                            timeOut.setTime(ts.getTime());
                            timeOut.setCoordinate(coordinate);

                            localTimeCard.setTimeOut(timeOut);

                            // A time out also writes the card back at its original index in the
                            // timesheet list.
                            timeSheetData.getTimecards().set(index, localTimeCard);
                            break;
                        case "break_in":
                            BreakIn breakIn = new BreakIn();
                            breakIn.setTime(ts.getTime());
                            breakIn.setCoordinate(coordinate);
                            // A break_in closes the last open break, so an earlier break_out for
                            // this card must have been replayed into breaks; an empty list here
                            // throws.
                            breaks.get(breaks.size() - 1).setBreakIn(breakIn);

                            localTimeCard.setBreaks(breaks);
                            break;
                        case "break_out":
                            BreakOut breakOut = new BreakOut();
                            breakOut.setTime(ts.getTime());
                            breakOut.setCoordinate(coordinate);
                            // break_out opens a new break entry with only its break out set, and a
                            // later break_in completes it.
                            aBreak.setBreakOut(breakOut);
                            breaks.add(aBreak);
                            localTimeCard.setBreaks(breaks);
                            break;
                    }

                    // If the last collected card has no time in, this card is appended; otherwise
                    // it overwrites the last slot.
                    if (localTimeCards.size() > 0) {
                        if (localTimeCards.get(localTimeCards.size() - 1).getTimeIn() == null) {
                            localTimeCards.add(localTimeCard);
                        } else {
                            localTimeCards.set(localTimeCards.size() - 1, localTimeCard);
                        }
                    } else {
                        localTimeCards.add(localTimeCard);
                    }
                }
            }
        }

        return localTimeCards;
    }

    /**
     * Opens the general note editor, dismissing any note dialog still showing so only one is open.
     */
    private void showWriteGeneralCommentDialog() {
        if (writeCommentDialog != null && writeCommentDialog.getDialog() != null) {
            if (writeCommentDialog.getDialog().isShowing()) {
                writeCommentDialog.dismiss();
            }
        }

        writeCommentDialog = new WriteCommentDialog();
        writeCommentDialog.setWriteCommentDialogListener(dialogComment, comment -> {
            dialogComment = comment;
            Comment bulkTimeKeepingComment = new Comment();
            bulkTimeKeepingComment.setComment(comment);

            // Stored with no card id, which onViewCreated reads back as the general note for the
            // whole timesheet.
            TimeSheetActivity.getInstance().timeSheetViewModel
                    .insertUpdateBulkTimeKeepingNote(timeSheetData.getId(), null, comment);

            timeSheetData.setBulkTimeKeepingComment(bulkTimeKeepingComment);
            writeCommentDialog.dismiss();
            // The button label changes to edit once a general note exists, as it does when a
            // stored note is loaded.
            btnAddNotes.setText(getString(R.string.edit_notes));
        });
        writeCommentDialog.show(getChildFragmentManager(), "write_comment_dialog");
    }

}
