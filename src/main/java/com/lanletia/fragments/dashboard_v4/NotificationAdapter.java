/*
 * Adapts a list of Inbox items to dashboard cards. Each bound card shows the title and message, a
 * date only when it is positive, and a remove icon only when the adapter is removable. Both click
 * paths call the one listener with the item, an action code and the holder's current position. The
 * adapter keeps the caller's list itself, not a copy, so the caller must notify it after changing
 * that list.
 */
package com.lanletia.fragments.dashboard_v4;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.R;
import com.lanletia.models.Inbox;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * The dashboard's notification cards. A tap reports OPEN, the close icon REMOVE, each with the
 * card and its position.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    /**
     * Action codes passed as the type argument; a listener tells the two actions apart by these
     * values.
     */
    public static final int OPEN = 0, REMOVE = 1;

    public interface OnNotificationListener {
        void onSelectNotification(Inbox inbox, int type, int position);
    }

    private final List<Inbox> inboxList;
    /**
     * Fixed for the adapter's life. It only toggles the icon's visibility; the remove listener is
     * attached either way.
     */
    private final boolean isRemovable;
    private final OnNotificationListener listener;

    public NotificationAdapter(List<Inbox> inboxList, boolean isRemovable, OnNotificationListener listener) {
        this.inboxList = inboxList;
        this.isRemovable = isRemovable;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dashboard_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Inbox inbox = inboxList.get(position);
        holder.tvTitle.setText(inbox.getTitle());
        holder.tvMessage.setText(inbox.getMessage());
        // Local cards carry date 0 and show none.
        holder.tvDate.setVisibility(inbox.getDate() > 0 ? View.VISIBLE : View.GONE);
        // The text is formatted even for date 0, but it stays hidden then.
        holder.tvDate.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(new Date(inbox.getDate())));
        holder.ivRemove.setVisibility(isRemovable ? View.VISIBLE : View.GONE);
        // getAdapterPosition is read at click time rather than using the bound position, so it
        // stays right after items above are inserted or removed. It can be NO_POSITION while a
        // change is still pending.
        holder.ivRemove.setOnClickListener(v ->
                listener.onSelectNotification(inbox, REMOVE, holder.getAdapterPosition()));
        holder.itemView.setOnClickListener(v ->
                listener.onSelectNotification(inbox, OPEN, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // Reads the shared list on each call, so its size must match what the adapter was last
        // notified of.
        return inboxList.size();
    }

    /**
     * Caches the four child views once per inflated card, so binding does no id lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle, tvMessage, tvDate;
        final ImageView ivRemove;

        ViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title);
            tvMessage = view.findViewById(R.id.tv_message);
            tvDate = view.findViewById(R.id.tv_date);
            ivRemove = view.findViewById(R.id.iv_remove);
        }
    }
}
