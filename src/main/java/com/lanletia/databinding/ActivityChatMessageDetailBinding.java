/*
 * Looks up the message detail screen's toolbar and three text views once when bound, and setInbox
 * fills them from one Inbox entry. bind is the static entry point that DataBinderMapperImpl calls
 * by reflection.
 */
package com.lanletia.databinding;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;
import com.lanletia.R;
import com.lanletia.models.Inbox;

import java.text.DateFormat;
import java.util.Date;

public class ActivityChatMessageDetailBinding extends PlainBinding {
    public final MaterialToolbar topAppBar;
    public final TextView tvSender, tvDate, tvMessage;

    private ActivityChatMessageDetailBinding(View root) {
        super(root);
        topAppBar = root.findViewById(R.id.top_app_bar);
        tvSender = root.findViewById(R.id.tv_sender);
        tvDate = root.findViewById(R.id.tv_date);
        tvMessage = root.findViewById(R.id.tv_message);
    }

    /**
     * Shows the display sender name as is, and formats getDate as epoch milliseconds with a medium
     * date and a short time.
     */
    public void setInbox(Inbox inbox) {
        tvSender.setText(inbox.displaySenderName());
        tvDate.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(inbox.getDate())));
        tvMessage.setText(inbox.getMessage());
    }

    public static ActivityChatMessageDetailBinding bind(View view) {
        return new ActivityChatMessageDetailBinding(view);
    }
}
