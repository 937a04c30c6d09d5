/*
 * Finds the chat inbox screen's toolbar, progress bar, message list and empty-state layout by id
 * once, so the fragment reaches them as final fields after calling bind on its inflated root.
 */
package com.lanletia.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.lanletia.R;

public class ChatInboxFragmentBinding extends PlainBinding {
    public final MaterialToolbar topAppBar;
    public final ProgressBar progressBar;
    public final RecyclerView rvInbox;
    public final LinearLayout llNoMessage;

    private ChatInboxFragmentBinding(View root) {
        super(root);
        topAppBar = root.findViewById(R.id.top_app_bar);
        progressBar = root.findViewById(R.id.progress_bar);
        rvInbox = root.findViewById(R.id.rv_inbox);
        llNoMessage = root.findViewById(R.id.ll_no_message);
    }

    /**
     * Each call builds a fresh binding and repeats every lookup; the PlainBinding constructor also
     * tags the root with it.
     */
    public static ChatInboxFragmentBinding bind(View view) {
        return new ChatInboxFragmentBinding(view);
    }
}
