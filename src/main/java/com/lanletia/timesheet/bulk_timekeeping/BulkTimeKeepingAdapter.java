package com.lanletia.timesheet.bulk_timekeeping;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.R;
import com.lanletia.helpers.Commons;
import com.lanletia.models.TimeCard;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The bulk entry table: one row a day with clock in (action 0), start break (1), end break (2),
 * clock out (3), delete (4) and the day's note (5). Only a user's new or denied sheet is editable.
 */
public class BulkTimeKeepingAdapter extends RecyclerView.Adapter<BulkTimeKeepingAdapter.Holder> {

    public interface OnBulkTimeKeepingListener {
        void onAction(TimeCard timeCard, int position, int action);
    }

    private final List<TimeCard> timeCards;
    private final String timeZone;
    private final boolean isEditable;
    private final OnBulkTimeKeepingListener listener;

    public BulkTimeKeepingAdapter(List<TimeCard> timeCards, String status, String timeZone, boolean isManager,
                                  OnBulkTimeKeepingListener listener) {
        this.timeCards = timeCards;
        this.timeZone = timeZone;
        this.isEditable = !isManager && ("new".equals(status) || "denied".equals(status));
        this.listener = listener;
    }

    /** "hh:mm a" in the time zone, "--:--" without a time. */
    public static String time(Long millis, String timeZone) {
        if (millis == null) return "--:--";
        SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(timeZone));
        return format.format(new Date(millis));
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ts_bulk, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        TimeCard card = timeCards.get(position);
        h.tvDate.setText(Commons.millisToMMMdd(card.getDate(), timeZone));
        Button[] times = {h.btnClockIn, h.btnStartBreak, h.btnEndBreak, h.btnClockOut};
        int[] labels = {R.string.clock_in, R.string.start_break, R.string.end_break, R.string.clock_out};
        for (int i = 0; i < times.length; i++) {
            Long time = TimeKeepingProcessor.time(card, i);
            times[i].setText(time == null ? h.itemView.getContext().getString(labels[i]) : time(time, timeZone));
        }
        h.tvNote.setText(card.getComment());
        View[] actions = {h.btnClockIn, h.btnStartBreak, h.btnEndBreak, h.btnClockOut, h.tvDelete, h.tvAddNote};
        for (int i = 0; i < actions.length; i++) {
            int action = i;
            actions[i].setEnabled(isEditable);
            actions[i].setOnClickListener(v -> listener.onAction(card, h.getAdapterPosition(), action));
        }
    }

    @Override
    public int getItemCount() {
        return timeCards.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView tvDate, tvNote, tvDelete, tvAddNote;
        final Button btnClockIn, btnStartBreak, btnEndBreak, btnClockOut;

        Holder(View v) {
            super(v);
            tvDate = v.findViewById(R.id.tv_date);
            tvNote = v.findViewById(R.id.tv_note);
            tvDelete = v.findViewById(R.id.tv_delete);
            tvAddNote = v.findViewById(R.id.tv_add_note);
            btnClockIn = v.findViewById(R.id.btn_clock_in);
            btnStartBreak = v.findViewById(R.id.btn_start_break);
            btnEndBreak = v.findViewById(R.id.btn_end_break);
            btnClockOut = v.findViewById(R.id.btn_clock_out);
        }
    }
}
