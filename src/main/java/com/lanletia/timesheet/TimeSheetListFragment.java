/*
 * Lists the user's time sheets by location name and status, and opens the records screen for a
 * tapped sheet. It first needs the activity's timekeeping record, using the one passed in or
 * fetching it and storing it on the activity. If the activity holds a sheet id, the matching sheet
 * opens as soon as the list arrives, and the id is cleared. Each async callback checks isAdded
 * before it touches views.
 */
package com.lanletia.timesheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.lanletia.R;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.models.TimeSheet;
import com.lanletia.timesheet.presenter.TimeSheetPresenter;

import java.util.ArrayList;
import java.util.List;

/** The user's time sheets; a tap opens one. A sheet id given to the activity opens that sheet. */
public class TimeSheetListFragment extends Fragment {

    private View v;
    private TimeSheetActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_ts_list, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = TimeSheetActivity.getInstance();
        if (activity.timeSheet != null) {
            loadSheets();
        } else {
            new TimeSheetPresenter(activity).getTimeSheetCompanyLocation(new TimeSheetPresenter.OnGetTimeRecordListener() {
                @Override
                public void onSuccessGetTimeRecord(TimeSheet timeSheet) {
                    if (!isAdded()) return;
                    // Stored even when null, so the activity keeps the latest answer; with no
                    // record there is nothing to list.
                    activity.timeSheet = timeSheet;
                    if (timeSheet != null) loadSheets();
                    else showEmpty();
                }

                @Override
                public void onFailedGetTimeRecord(String errorMessage) {
                    if (isAdded()) activity.showMsgDialog(errorMessage);
                }
            });
        }
    }

    private void loadSheets() {
        new TimeSheetPresenter(activity).getTimeSheets(activity.timeSheet, new TimeSheetPresenter.OnGetTimeSheetsListener() {
            @Override
            public void onSuccessGetTimeSheets(List<GetTimeSheetData> sheets) {
                if (!isAdded()) return;
                List<String> rows = new ArrayList<>();
                for (GetTimeSheetData sheet : sheets) {
                    // Rows are built in the same order as sheets, for example "Main Office (new)",
                    // so a row's position indexes the matching sheet.
                    rows.add(sheet.getLocation().getLocationName() + " (" + sheet.getStatus() + ")");
                    // With no id stored, equals(null) is false and no sheet opens by itself.
                    if (sheet.getId().equals(activity.timeSheetId)) {
                        activity.timeSheetId = null;
                        open(sheet);
                        // The list stays unfilled here; coming back to this screen runs
                        // onViewCreated again, and with the id cleared the list is shown.
                        return;
                    }
                }
                ListView list = v.findViewById(R.id.lv_time_sheets);
                list.setAdapter(new ArrayAdapter<>(v.getContext(), android.R.layout.simple_list_item_1, rows));
                list.setOnItemClickListener((parent, view, position, id) -> open(sheets.get(position)));
                // The empty message is only ever shown here, never hidden again.
                if (sheets.isEmpty()) showEmpty();
            }

            @Override
            public void onFailedGetTimeSheets(String errorMessage) {
                if (isAdded()) activity.showMsgDialog(errorMessage);
            }
        });
    }

    private void showEmpty() {
        ((TextView) v.findViewById(R.id.tv_empty)).setVisibility(View.VISIBLE);
    }

    private void open(GetTimeSheetData sheet) {
        // Cleared because this open comes from the list, not from a return from the card screen,
        // which sets it to true.
        activity.isTimeCardFragmentBackPress = false;
        Bundle bundle = new Bundle();
        bundle.putSerializable("time_sheet_data", sheet);
        Navigation.findNavController(v).navigate(R.id.action_timeSheetListFragment_to_timeRecordsFragment, bundle);
    }
}
