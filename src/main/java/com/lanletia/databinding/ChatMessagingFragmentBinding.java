/*
 * Gives the chat screen typed access to its toolbar, progress bar, message list, input field and
 * send icon, all found by id when bind runs. Beyond the lookups, it only writes the receiver's
 * name into the toolbar title, which shows at once because PlainBinding keeps no pending bindings.
 */
package com.lanletia.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.lanletia.R;

public class ChatMessagingFragmentBinding extends PlainBinding {
    public final MaterialToolbar topAppBar;
    public final ProgressBar progressBar;
    public final RecyclerView rvChat;
    public final EditText etMessage;
    public final ImageView ivSend;

    /**
     * Lookups happen once here; because the fields are final, a view added to the layout later is
     * never picked up.
     */
    private ChatMessagingFragmentBinding(View root) {
        super(root);
        topAppBar = root.findViewById(R.id.top_app_bar);
        progressBar = root.findViewById(R.id.progress_bar);
        rvChat = root.findViewById(R.id.rv_chat);
        etMessage = root.findViewById(R.id.et_message);
        ivSend = root.findViewById(R.id.iv_send);
    }

    /**
     * The other side of the conversation, shown as the screen's title.
     */
    public void setReceiverName(String receiverName) {
        topAppBar.setTitle(receiverName);
    }

    public static ChatMessagingFragmentBinding bind(View view) {
        return new ChatMessagingFragmentBinding(view);
    }
}
