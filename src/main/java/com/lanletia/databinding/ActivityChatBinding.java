/*
 * Binding for the chat layout; it looks up no child views and only passes the root to
 * PlainBinding.
 */
package com.lanletia.databinding;

import android.view.View;

public class ActivityChatBinding extends PlainBinding {

    private ActivityChatBinding(View root) {
        super(root);
    }

    public static ActivityChatBinding bind(View view) {
        return new ActivityChatBinding(view);
    }
}
