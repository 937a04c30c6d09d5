/*
 * Shows the message thread for one conversation and sends new messages to it through Firestore.
 * onViewCreated reads the Inbox argument, builds a reverse-ordered list in initAdapter, and starts
 * getMessages, a live listener that holds the newest 20 messages. Scrolling to the oldest loaded
 * row triggers getOlderMessage, which appends the next 20 older ones and uses earliestDate as the
 * cursor. sendMsg shows the text locally and adds a message document, then updateLastMsg merges a
 * lastMessage summary into the conversation document. messageList is shared by all these paths and
 * the adapter, and onDestroy removes the listener that getMessages started.
 */
package com.lanletia.chat.message;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.chat.ChatActivity;
import com.lanletia.databinding.ChatMessagingFragmentBinding;
import com.lanletia.helpers.Commons;
import com.lanletia.models.Inbox;
import com.lanletia.models.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessagingFragment extends Fragment {

    private static final String TAG = "MessagingFragment";

    private ChatMessagingFragmentBinding binding;

    private FirebaseFirestore db;

    /**
     * Registration returned by getMessages, kept so that onDestroy can stop the live updates.
     */
    private ListenerRegistration messageListener;

    /**
     * Ensures only one older-page query runs at a time. It is set in the scroll listener and
     * cleared when getOlderMessage's query succeeds or fails.
     */
    private boolean isRequestingOlderMessage = false;
    private User user;
    private Inbox inbox;

    /**
     * Ordered newest first: index 0 is the latest message, which the reversed layout places at the
     * bottom of the screen.
     */
    private List<Inbox> messageList;
    private MessagingAdapter adapter;
    /**
     * Date of the last, oldest entry in messageList; getOlderMessage asks only for messages
     * strictly older than this. It stays 0 until the first snapshot or an older page sets it.
     */
    private long earliestDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.chat_messaging_fragment, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        db = FirebaseFirestore.getInstance();

        user = AppController.getInstance().getDBAccess().getUser();

        Bundle arguments = getArguments();
        // The fragment must be created with an Inbox under the "inbox" argument key, because every
        // query and write below reads this field.
        inbox = (Inbox) arguments.getSerializable("inbox");

        binding.setReceiverName(inbox.displaySenderName());

        binding.topAppBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is delegated to the static ChatActivity._instance, so this needs that
                // activity to be running.
                ChatActivity._instance.onBackPressed();
            }
        });

        // initAdapter must run before getMessages, because the listener callback writes into
        // messageList and notifies the adapter that initAdapter creates.
        initAdapter();
        getMessages();

        binding.ivSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)
                        binding.getRoot().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard first; the text is read before the field is cleared, so
                // clearing the field does not change what is sent.
                imm.hideSoftInputFromWindow(binding.getRoot().getWindowToken(), 0);
                sendMsg(binding.etMessage.getText().toString());
                binding.etMessage.setText("");
            }
        });

        binding.etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is shown only while the field has text, so tapping it does not
                // normally send an empty message.
                if (s.toString().isEmpty()) {
                    binding.ivSend.setVisibility(View.GONE);
                } else {
                    binding.ivSend.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initAdapter() {
        messageList = new ArrayList<>();

        adapter = new MessagingAdapter(messageList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(binding.getRoot().getContext());
        // With a reverse layout, position 0 sits at the bottom, so the newest-first list reads
        // oldest to newest down the screen and the highest position is the oldest loaded message.
        layoutManager.setReverseLayout(true);
        binding.rvChat.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // This check runs on every scroll state change, not only when scrolling stops.
                int lastVisible = layoutManager.findLastVisibleItemPosition();

                // Load older messages once the oldest loaded message is visible
                if (lastVisible == layoutManager.getItemCount() - 1) {
                    // Prevents overlapping older-page queries; getOlderMessage clears the flag on
                    // both success and failure.
                    if (!isRequestingOlderMessage) {
                        isRequestingOlderMessage = true;
                        getOlderMessage();
                    }
                }
            }
        });

        binding.rvChat.setLayoutManager(layoutManager);
        binding.rvChat.setAdapter(adapter);
    }

    private void getMessages() {
        Log.d(TAG, "getMessages()");

        // Live query for the 20 newest messages by date. Firestore calls onEvent on the first load
        // and after every change, including the local write made by sendMsg.
        messageListener = db.collection("sourceology/sourceology/conversations")
                .document(inbox.getConversationId())
                .collection("messages")
                .orderBy("date", Query.Direction.DESCENDING)
                .limit(20)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                        // Callbacks can arrive after the fragment is detached, and touching
                        // binding then would act on a view that no longer exists.
                        if (!isAdded()) {
                            return;
                        }
                        // Each event rebuilds the list from scratch, so pages added by
                        // getOlderMessage and the local entry from sendMsg are replaced by the
                        // current newest 20. On error, the list is left empty.
                        messageList.clear();

                        if (error != null) {
                            Log.d(TAG, "getMessages: " + error.getMessage());
                            adapter.notifyDataSetChanged();
                            return;
                        }

                        if (value != null) {
                            Log.d(TAG, "value size: " + value.size());

                            for (QueryDocumentSnapshot snapshot : value) {
                                // The names come from the conversation and the receiver email is
                                // the signed-in user's; initMessage then fills in the rest from
                                // the document.
                                Inbox message = new Inbox();
                                message.setSenderName(inbox.getSenderName());
                                message.setReceiverName(inbox.getReceiverName());
                                message.setReceiverEmail(user.getEmail());
                                message.initMessage(snapshot);
                                // Skip messages whose status is set to anything other than "sent"
                                if (message.getStatus() == null || message.getStatus().equals("sent")) {
                                    messageList.add(message);
                                }
                            }
                        }

                        binding.progressBar.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        // Jumps to the newest message at the bottom after every event.
                        binding.rvChat.scrollToPosition(0);

                        // Resets the cursor to the oldest message of this page. For example, dates
                        // 100 to 81 set earliestDate to 81, so older pages have to be fetched
                        // again after each event.
                        if (messageList.size() > 0) {
                            Inbox lastMessage = messageList.get(messageList.size() - 1);
                            Log.d(TAG, "last message: " + lastMessage.getMessage());
                            earliestDate = lastMessage.getDate();
                        }
                    }
                });
    }

    private void getOlderMessage() {
        Log.d(TAG, "getOlderMessage()");

        // One-time fetch of up to 20 messages older than earliestDate, newest first.
        db.collection("sourceology/sourceology/conversations")
                .document(inbox.getConversationId())
                .collection("messages")
                .whereLessThan("date", earliestDate)
                .orderBy("date", Query.Direction.DESCENDING)
                .limit(20)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot value) {
                        Log.d(TAG, "Success get older message");

                        if (!isAdded()) {
                            return;
                        }

                        List<Inbox> list = new ArrayList<>();

                        if (value != null) {
                            Log.d(TAG, "value size: " + value.size());
                            for (QueryDocumentSnapshot snapshot : value) {
                                Inbox message = new Inbox();
                                message.setSenderName(inbox.getSenderName());
                                message.setReceiverName(inbox.getReceiverName());
                                message.setReceiverEmail(user.getEmail());
                                message.initMessage(snapshot);
                                Log.d(TAG, "Older Msg: " + message.getMessage());
                                // The same statuses as the live view
                                if (message.getStatus() == null || message.getStatus().equals("sent")) {
                                    list.add(message);
                                }
                            }
                        }

                        Log.d(TAG, "older msg list: " + list.size());

                        // When nothing older comes back, the cursor stays where it was, so the
                        // next scroll to the end repeats the same query.
                        if (list.size() > 0) {
                            // Sorting newest first keeps the appended page in messageList's order.
                            // With existing dates 100 to 81 and a page of 80 to 61, the list ends
                            // at 61 and earliestDate becomes 61.
                            Collections.sort(list, (m1, m2) -> Long.compare(m2.getDate(), m1.getDate()));
                            messageList.addAll(list);
                            Inbox lastMessage = messageList.get(messageList.size() - 1);
                            Log.d(TAG, "last message: " + lastMessage.getMessage());
                            earliestDate = lastMessage.getDate();
                            adapter.notifyDataSetChanged();
                        }

                        // The flag is cleared after a success whether or not a page was found; the
                        // failure listener below clears it as well.
                        isRequestingOlderMessage = false;
                    }
                })
                .addOnFailureListener(e -> isRequestingOlderMessage = false);
    }

    /**
     * Shows the message locally at once, writes it to the messages subcollection, and on success
     * updates the conversation's lastMessage. The progress dialog is hidden when that last update
     * succeeds, or when either write fails.
     */
    private void sendMsg(String message) {
        // The dialog is shown before any write, and each success or failure path below ends by
        // hiding it.
        Commons.showProgressDialog(binding.getRoot().getContext(), "Sending...");

        Log.d(TAG, "Message: " + message);

        Inbox writeMessage = new Inbox();
        writeMessage.setReceiverAndSender(inbox);
        writeMessage.setDate(new Date().getTime());
        writeMessage.setMessage(message);

        // Inserts at index 0, the bottom of the screen, so the message appears before Firestore
        // confirms it; the next listener event rebuilds the list and replaces this entry.
        messageList.add(0, writeMessage);
        adapter.notifyItemInserted(0);
        binding.rvChat.scrollToPosition(0);

        // Holds the signed-in user's email and the message's sender id.
        List<String> participants = new ArrayList<>();
        participants.add(user.getEmail());
        participants.add(writeMessage.getSenderId());

        // Fields stored in the new message document; newMessage and sent are true for every
        // message sent from here.
        Map<String, Object> lastMessage = new HashMap<>();
        lastMessage.put("date", new Date().getTime());
        lastMessage.put("message", message);
        lastMessage.put("receiverId", writeMessage.getSenderId());
        lastMessage.put("senderId", writeMessage.getReceiverId());
        lastMessage.put("participants", participants);
        lastMessage.put("newMessage", true);
        lastMessage.put("sent", true);

        FirebaseFirestore.getInstance()
                .collection("sourceology/sourceology/conversations")
                .document(inbox.getConversationId())
                .collection("messages")
                .add(lastMessage)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        String msgID = documentReference.getId();
                        Log.d(TAG, "Message ID: " + msgID);

                        // The conversation summary is written only after the message document
                        // exists, because it records that document's generated id.
                        updateLastMsg(writeMessage, msgID);
                    }
                })
                .addOnFailureListener(e -> Commons.hideProgressDialog());
    }

    /**
     * Merges a lastMessage map and the conversation's participants into the conversation document;
     * SetOptions.merge keeps the document's other top-level fields.
     */
    private void updateLastMsg(Inbox writeMessage, String messageID) {
        List<String> participants = new ArrayList<>();
        participants.add(user.getEmail());
        participants.add(writeMessage.getSenderId());

        Map<String, Object> lastMessage = new HashMap<>();
        lastMessage.put("date", new Date().getTime());
        lastMessage.put("message_id", messageID);
        lastMessage.put("message", writeMessage.getMessage());
        lastMessage.put("receiverId", writeMessage.getReceiverId());
        lastMessage.put("senderId", writeMessage.getSenderId());
        lastMessage.put("senderName", writeMessage.getSenderName());
        lastMessage.put("receiverName", writeMessage.getReceiverName());
        lastMessage.put("receiverEmail", user.getEmail());
        lastMessage.put("sent", true);

        Map<String, Object> conversation = new HashMap<>();
        conversation.put("lastMessage", lastMessage);
        conversation.put("participants", inbox.getParticipants());

        FirebaseFirestore.getInstance()
                .collection("sourceology/sourceology/conversations")
                .document(inbox.getConversationId())
                .set(conversation, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        Commons.hideProgressDialog();
                        Log.d(TAG, "Success update last message");
                    }
                })
                .addOnFailureListener(e -> Commons.hideProgressDialog());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the snapshot listener registered in getMessages so that its callbacks end with the
        // fragment.
        messageListener.remove();
    }
}
