package com.lanletia.timesheet.bulk_timekeeping;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.function.IntConsumer;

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
        this.isEditable = isEditable(isManager, status);
        this.listener = listener;
    }

    /** Only a user's new or denied sheet can be changed; the date list and the time card screen go by it too. */
    public static boolean isEditable(boolean isManager, String status) {
        return !isManager && ("new".equals(status) || "denied".equals(status));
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
        bind(h.itemView, card, timeZone, isEditable, action -> listener.onAction(card, h.getAdapterPosition(), action));
    }

    /**
     * Shows the card's day, times and note on an item_ts_bulk row; each action's view, enabled
     * only when editable, hands its action code on. The time card screen shows its card the same way.
     */
    public static void bind(View row, TimeCard card, String timeZone, boolean isEditable, IntConsumer onAction) {
        ((TextView) row.findViewById(R.id.tv_date)).setText(Commons.millisToMMMdd(card.getDate(), timeZone));
        int[] labels = {R.string.clock_in, R.string.start_break, R.string.end_break, R.string.clock_out};
        int[] actions = {R.id.btn_clock_in, R.id.btn_start_break, R.id.btn_end_break, R.id.btn_clock_out, R.id.tv_delete, R.id.tv_add_note};
        for (int i = 0; i < labels.length; i++) {
            Long time = TimeKeepingProcessor.time(card, i);
            ((TextView) row.findViewById(actions[i])).setText(time == null ? row.getContext().getString(labels[i]) : time(time, timeZone));
        }
        ((TextView) row.findViewById(R.id.tv_note)).setText(card.getComment());
        for (int i = 0; i < actions.length; i++) {
            int action = i;
            row.findViewById(actions[i]).setEnabled(isEditable);
            row.findViewById(actions[i]).setOnClickListener(v -> onAction.accept(action));
        }
    }

    @Override
    public int getItemCount() {
        return timeCards.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View v) {
            super(v);
        }
    }
}
