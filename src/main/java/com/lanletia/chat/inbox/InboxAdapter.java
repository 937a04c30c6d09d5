/*
 * Binds a caller-owned list of Inbox entries to rows and reports taps with the tapped entry and
 * its position. Each row names the counterpart by comparing the display sender name with the
 * user's name. It formats the entry's millisecond timestamp in the default locale. When the entry
 * counts as unread, it bolds the name and shows a dot.
 */
package com.lanletia.chat.inbox;

import android.graphics.Typeface;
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
import java.util.ArrayList;
import java.util.Date;

/**
 * Inbox rows: the other side's name, the last message and its date, marked while a one-way
 * message is unread or a two-way conversation is new.
 */
public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.ViewHolder> {

    public interface OnSelectInboxListener {
        void onSelectInbox(Inbox inbox, int index);
    }

    private final String userName;
    private final ArrayList<Inbox> inboxList;
    private final OnSelectInboxListener listener;

    /**
     * Keeps the caller's list itself; after changing it, the caller must notify the adapter.
     */
    public InboxAdapter(String userName, ArrayList<Inbox> inboxList, OnSelectInboxListener listener) {
        this.userName = userName;
        this.inboxList = inboxList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inbox, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Inbox inbox = inboxList.get(position);
        // The row names the other side: when the user sent the last message, that is its receiver.
        String name = inbox.displaySenderName();
        holder.tvName.setText(userName.equals(name) ? inbox.getReceiverName() : name);
        holder.tvMessage.setText(inbox.getMessage());
        // getDate is read as epoch milliseconds and shown as a medium date with a short time.
        holder.tvDate.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(new Date(inbox.getDate())));
        // The flag that decides depends on direction: isUnread for one-way entries, isNew for
        // two-way ones.
        boolean unread = inbox.isOneWay() ? inbox.isUnread() : inbox.isNew();
        // INVISIBLE rather than GONE keeps the space, so names line up whether or not the dot
        // shows.
        holder.ivUnread.setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
        holder.tvName.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        // The entry is the one bound here. The index is read at tap time and may be NO_POSITION
        // while the list is changing.
        holder.itemView.setOnClickListener(v -> listener.onSelectInbox(inbox, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return inboxList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName, tvMessage, tvDate;
        final ImageView ivUnread;

        ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvMessage = view.findViewById(R.id.tv_message);
            tvDate = view.findViewById(R.id.tv_date);
            ivUnread = view.findViewById(R.id.iv_unread);
        }
    }
}
