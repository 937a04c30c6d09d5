/*
 * Opens one conversation passed in as a serialized Inbox, records in Firestore that the signed-in
 * user has seen it, and hands the Inbox to the data-bound layout. onCreate wires the toolbar's
 * back arrow to finish() and calls setSeenByValue before binding.
 */
package com.lanletia.chat.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.databinding.ActivityChatMessageDetailBinding;
import com.lanletia.models.Inbox;
import com.lanletia.models.User;

public class MessageDetailActivity extends AppCompatActivity {
    private ActivityChatMessageDetailBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_chat_message_detail);
        binding.topAppBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        // Without extras, getExtras() returns null and this line throws, so callers must put the
        // Inbox under the "inbox" key.
        Inbox inbox = (Inbox) intent.getExtras().getSerializable("inbox");
        setSeenByValue(inbox);
        binding.setInbox(inbox);
    }

    /**
     * arrayUnion adds the value to seenBy only when it is absent, so reopening the same
     * conversation adds no duplicate.
     */
    private void setSeenByValue(Inbox inbox) {
        User user = AppController.getInstance().getDBAccess().getUser();
        // Prefers the email and falls back to the user ID when the email is null or empty.
        String seenBy = user.getEmail() != null && !user.getEmail().isEmpty() ? user.getEmail() : user.getUserID();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        DocumentReference ref = db.collection("sourceology/sourceology/conversations").document(inbox.getDocumentId());
        // The success callback is empty and no failure listener is attached, so the screen looks
        // the same whether or not the update lands.
        ref.update("seenBy", FieldValue.arrayUnion(seenBy)).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {

            }
        });
    }
}
