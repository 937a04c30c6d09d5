/*
 * Binds one list of messages to bubbles whose alignment and background show which side sent them.
 * A message counts as the user's own when its sender id equals its receiver email. Own messages
 * sit at the end edge and others at the start, each with its date and time in short form.
 */
package com.lanletia.chat.message;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.R;
import com.lanletia.models.Inbox;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * The messages of one conversation, newest first; the user's own are set to the right.
 */
public class MessagingAdapter extends RecyclerView.Adapter<MessagingAdapter.ViewHolder> {
    /**
     * Used as given and not sorted here, so its order is the display order.
     */
    private final List<Inbox> messageList;

    public MessagingAdapter(List<Inbox> messageList) {
        this.messageList = messageList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Inbox message = messageList.get(position);
        // A null sender id is never treated as the user's own.
        boolean isMine = message.getSenderId() != null && message.getSenderId().equals(message.getReceiverEmail());
        holder.llMessage.setGravity(isMine ? Gravity.END : Gravity.START);
        // Each branch sets a colour, so a recycled row does not keep the other side's colour.
        holder.tvMessage.setBackgroundColor(isMine ? 0xFFBBDEFB : 0xFFEEEEEE);
        holder.tvMessage.setText(message.getMessage());
        holder.tvDate.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                .format(new Date(message.getDate())));
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout llMessage;
        final TextView tvMessage, tvDate;

        ViewHolder(View view) {
            super(view);
            // The row layout's root must be a LinearLayout, or this cast throws.
            llMessage = (LinearLayout) view;
            tvMessage = view.findViewById(R.id.tv_message);
            tvDate = view.findViewById(R.id.tv_date);
        }
    }
}
