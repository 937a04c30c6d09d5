/*
 * Lists a sheet's time cards, one row a day, showing the date and the clock-in to clock-out span
 * in the location's time zone, formatted by the bulk table's helpers. A tap or a delete click
 * reports the card with its current adapter position. The delete control appears only when the
 * bulk table's editability rule allows changes.
 */
package com.lanletia.timesheet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.R;
import com.lanletia.helpers.Commons;
import com.lanletia.models.TimeSheetLocation;
import com.lanletia.models.TimeCard;
import com.lanletia.models.TimeRecord;
import com.lanletia.timesheet.bulk_timekeeping.BulkTimeKeepingAdapter;
import com.lanletia.timesheet.bulk_timekeeping.TimeKeepingProcessor;

import java.util.List;

/** A sheet's days: date and recorded times; a tap opens the day, the delete button removes it. */
public class DatesAdapter extends RecyclerView.Adapter<DatesAdapter.Holder> {

    public interface OnSelectDateListener {
        void onSelectDate(TimeCard timeCard, List<TimeRecord> timeRecords, int position);

        void onDeleteItem(TimeCard timeCard, int position);
    }

    private final Context context;
    private final TimeSheetLocation location;
    private final boolean isEditable;
    private final List<TimeCard> timeCards;
    private final OnSelectDateListener listener;

    public DatesAdapter(Context context, TimeSheetLocation location, boolean isManager, String status,
                        List<TimeCard> timeCards, OnSelectDateListener listener) {
        this.context = context;
        this.location = location;
        // Worked out once here, so a later change of status needs a new adapter.
        this.isEditable = BulkTimeKeepingAdapter.isEditable(isManager, status);
        this.timeCards = timeCards;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_ts_date, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        TimeCard card = timeCards.get(position);
        String tz = location.getTimeZone();
        h.tvDate.setText(Commons.millisToMMMdd(card.getDate(), tz));
        // Actions 0 and 3 give clock in and clock out; a missing time shows "--:--", as in "08:00
        // AM - --:--" for a day not yet clocked out.
        h.tvTimes.setText(BulkTimeKeepingAdapter.time(TimeKeepingProcessor.time(card, 0), tz)
                + " - " + BulkTimeKeepingAdapter.time(TimeKeepingProcessor.time(card, 3), tz));
        h.tvDelete.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        // The records argument is always null here, so the listener has to load the day's records
        // itself.
        h.itemView.setOnClickListener(v -> listener.onSelectDate(card, null, h.getAdapterPosition()));
        // The position is read at click time, so it stays correct after earlier rows are removed.
        h.tvDelete.setOnClickListener(v -> listener.onDeleteItem(card, h.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return timeCards.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView tvDate, tvTimes, tvDelete;

        Holder(View v) {
            super(v);
            tvDate = v.findViewById(R.id.tv_date);
            tvTimes = v.findViewById(R.id.tv_times);
            tvDelete = v.findViewById(R.id.tv_delete);
        }
    }
}
