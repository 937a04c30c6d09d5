package com.lanletia.chat;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.lanletia.R;
import com.lanletia.databinding.ActivityChatBinding;
import com.lanletia.firebase.DashboardNotificationController;

public class ChatActivity extends AppCompatActivity {
    private ActivityChatBinding b;
    /**
     * Set in the constructor so the inbox fragment can reach the running activity. It points at
     * the most recently constructed instance until that instance is destroyed.
     */
    public static ChatActivity _instance;
    public static final String COLLECTION_PATH = "sourceology/sourceology/conversations";
    public int totalUnreadCounts = 0;
    public boolean isUserUnReads = false;

    public ChatActivity() {
        _instance = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b = DataBindingUtil.setContentView(this, R.layout.activity_chat);
        new DashboardNotificationController().initClearNotification("message_activity",null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (_instance == this) _instance = null;
    }

    /**
     * The unread total is returned only after the user opened an unread item. Otherwise the
     * activity finishes without setting a result.
     */
    public void onFinishChatActivity() {

        if(isUserUnReads) {
            Intent mIntent = getIntent();
            mIntent.putExtra("total_unread_counts",totalUnreadCounts);
            setResult(RESULT_OK, mIntent);
        }
        finish();
    }
}
