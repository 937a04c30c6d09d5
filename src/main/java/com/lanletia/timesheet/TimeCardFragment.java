package com.lanletia.timesheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanletia.R;
import com.lanletia.helpers.Commons;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.models.TimeCard;
import com.lanletia.timesheet.bulk_timekeeping.BulkTimeKeepingAdapter;
import com.lanletia.timesheet.bulk_timekeeping.TimeKeepingProcessor;

/** One time card: its day, clock in, break, clock out and note. */
public class TimeCardFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_time_card, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The sheet screen shown again after this one does not merge the local entries twice.
        TimeSheetActivity.getInstance().isTimeCardFragmentBackPress = true;
        GetTimeSheetData data = (GetTimeSheetData) getArguments().getSerializable("time_sheet_data");
        TimeCard card = (TimeCard) getArguments().getSerializable("time_card");
        String tz = data.getLocation().getTimeZone();
        StringBuilder text = new StringBuilder(Commons.millisToMMMdd(card.getDate(), tz));
        int[] labels = {R.string.clock_in, R.string.start_break, R.string.end_break, R.string.clock_out};
        for (int i = 0; i < labels.length; i++) {
            text.append('\n').append(getString(labels[i])).append(": ")
                    .append(BulkTimeKeepingAdapter.time(TimeKeepingProcessor.time(card, i), tz));
        }
        if (card.getComment() != null) text.append('\n').append(card.getComment());
        ((TextView) view.findViewById(R.id.tv_time_card)).setText(text);
    }
}
