package com.lanletia.chat.inbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.chat.ChatActivity;
import com.lanletia.chat.message.MessageDetailActivity;
import com.lanletia.databinding.ChatInboxFragmentBinding;
import com.lanletia.helpers.Commons;
import com.lanletia.models.Inbox;
import com.lanletia.models.MemberItem;
import com.lanletia.models.User;
import com.lanletia.presenter.ProfileInfoPresenter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the user's conversations from Firestore. It merges one-way broadcasts, keyed by document
 * id, with two-way conversations, keyed by "participant0_participant1". It keeps an unread count
 * that is mirrored into ChatActivity.
 */
public class InboxFragment extends Fragment {
    private static final String TAG = "InboxFragment";
    private ChatInboxFragmentBinding b;
    private Context context;
    private InboxAdapter adapter;
    private User user;
    private List<Inbox> inboxList;
    private NavController navController;
    private int totalUnread = 0;
    /**
     * Kept so onDestroyView can detach the snapshot listener.
     */
    ListenerRegistration messageListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        b = DataBindingUtil.inflate(inflater ,R.layout.chat_inbox_fragment,container,false);
        return b.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = b.getRoot().getContext();
        user = AppController.getInstance().getDBAccess().getUser();
        navController = Navigation.findNavController(view);

        // The toolbar and back press both go through onFinishChatActivity so the unread result is
        // set before finishing.
        b.topAppBar.setNavigationOnClickListener(v -> ChatActivity._instance.onFinishChatActivity());

        OnBackPressedCallback backPress = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ChatActivity._instance.onFinishChatActivity();
            }
        };

        // Tied to the view lifecycle, so the callback goes away with the view.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(),backPress);

        initAdapter();

        getUserInfo();
    }

    private void initAdapter() {

        String userName = user.getFirstName() + " " + user.getLastName();
        inboxList = new ArrayList<>();
        totalUnread = 0;
        adapter = new InboxAdapter(userName,(ArrayList<Inbox>) inboxList, (inbox, index) -> {
                Bundle bundle = new Bundle();
                int action = R.id.action_nav_inbox_to_nav_message;

                bundle.putSerializable("inbox", inbox);

                // Two-way conversations open inside the nav graph. One-way messages open
                // MessageDetailActivity.
                if (!inbox.isOneWay()) {

                    if(inbox.isNew()) {
                        totalUnread -= 1;
                        ChatActivity._instance.totalUnreadCounts = totalUnread;
                        ChatActivity._instance.isUserUnReads = true;

                        // Clearing isNew on the server produces a MODIFIED snapshot that sets the
                        // row's isNew to false without adding to the count.
                        markAsRead(inbox.getConversationId());
                    }

                    navController.navigate(action, bundle);

                } else {

                    if(inbox.isUnread()) {
                        totalUnread -= 1;
                        ChatActivity._instance.totalUnreadCounts = totalUnread;
                        ChatActivity._instance.isUserUnReads = true;

                        // Only the local row is cleared for one-way messages. A later snapshot of
                        // that document recomputes unread from seenBy.
                        inboxList.get(index).setUnread(false);
                        adapter.notifyDataSetChanged();
                    }

                    Intent intent = new Intent(context, MessageDetailActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

        });

        b.rvInbox.setLayoutManager(new LinearLayoutManager(b.getRoot().getContext()));
        b.rvInbox.setAdapter(adapter);
    }

    /**
     * Sets isNew to false on the conversation document. The update is not awaited and its failure
     * is not observed.
     */
    private void markAsRead(String conversationId) {
        Map<String,Object> update = new HashMap<>();
        update.put("isNew",false);

        FirebaseFirestore  mDatabase = FirebaseFirestore.getInstance();
        DocumentReference docRef = mDatabase.collection(ChatActivity.COLLECTION_PATH).document(conversationId);
        docRef.update(update);
    }

    /**
     * participants is the profile's group list and is changed in place. "all" and the email are
     * appended to it. With no email, the whole list is replaced by "anonymous" alone.
     */
    private void getMessages(List<String> participants) {
        Log.d(TAG,"getMessages: " + user.getEmail());

        if(user.getEmail() != null && !user.getEmail().isEmpty()) {
            participants.add("all");
            participants.add(user.getEmail());
        } else {
            participants.clear();
            participants.add("anonymous");
        }

        // Keep the participant list short enough for an array-contains-any query
        if(participants.size() > 10) {

            // Example: 12 groups plus "all" and the email make 14 entries. The list becomes "all",
            // the email and the first 8 groups, 10 in total. Any list over 10 has at least 9
            // groups, so the first 8 entries are always groups.
            List<String> groups = new ArrayList<>();

            for(int i = 0; i < participants.size(); i ++) {
                if(i == 8) break;
                groups.add(participants.get(i));
            }

            participants.clear();
            participants.add("all");
            participants.add(user.getEmail());
            participants.addAll(groups);

        }

        // Firestore first delivers every match as ADDED, then sends only the changes.
        messageListener = FirebaseFirestore.getInstance().collection(ChatActivity.COLLECTION_PATH).whereArrayContainsAny("participants", participants).addSnapshotListener((value, error) -> {

            // Updates are ignored once the fragment is no longer attached.
            if(!isAdded()) return;

            if (error != null) {
                Log.d(TAG, "Error getting message: " + error.getMessage());
                b.progressBar.setVisibility(View.GONE);
                if(inboxList.isEmpty()) b.llNoMessage.setVisibility(View.VISIBLE);
                return;
            }

            if (value != null) {
                for (DocumentChange dc : value.getDocumentChanges()) {

                    Log.d(TAG,"DC TYPE: " + dc.getType());

                    if(dc.getType() == DocumentChange.Type.ADDED || dc.getType() == DocumentChange.Type.MODIFIED) {

                        Inbox inbox = new Inbox();
                        String id = dc.getDocument().getId();
                        boolean isTwoWay =  (dc.getDocument().contains("isOneWay") && !dc.getDocument().getBoolean("isOneWay"));

                        HashMap<String, Object> msg = (HashMap<String, Object>) dc.getDocument().get("lastMessage");
                        ArrayList<String> participators = (ArrayList<String>) dc.getDocument().get("participants");

                        inbox.setInboxData(msg, participators);

                        // The cutoff is one day before now. Anonymous users only see messages
                        // newer than it; users with an email see every message regardless of date.
                        // Example: at 10:00, a message from 09:00 the day before is hidden for an
                        // anonymous user.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        calendar.add(Calendar.DAY_OF_YEAR, - 1);
                        Date date = calendar.getTime();

                        boolean isNotExpired = false;

                        // inbox.getDate() is used as epoch milliseconds.
                        Date newDate = new Date(inbox.getDate());

                        if((date.before(newDate) && participants.contains("anonymous")) || (user.getEmail() != null && !user.getEmail().isEmpty())) {
                                isNotExpired = true;
                        }

                        Log.d(TAG,"Message: " + inbox.getMessage() + " // is not expired date: " + isNotExpired);

                        if(isNotExpired) {

                            // A one-way row is unread unless seenBy holds the user's email or user
                            // id. A document with no seenBy field counts as unread.
                            if (msg.containsKey("isOneWay") && inbox.getStatus().equals("sent")) {

                                inbox.setDocumentId(id);

                                if (dc.getDocument().contains("seenBy")) {
                                    ArrayList<String> seenBy = (ArrayList<String>) dc.getDocument().get("seenBy");
                                    boolean unread = true;

                                    if(seenBy != null && ((user.getEmail() != null && !user.getEmail().isEmpty() && seenBy.contains(user.getEmail())) ||
                                            seenBy.contains(user.getUserID()))) {
                                        unread = false;
                                    }

                                    inbox.setUnread(unread);
                                }  else {
                                    inbox.setUnread(true);
                                }

                                inbox.setOneWay(true);

                                boolean isFound = false;
                                int index = 0;
                                Inbox inb = new Inbox();

                                // An existing row is updated in place, keeping its other fields.
                                // Otherwise the new row is appended.
                                for (int i = 0; i < inboxList.size(); i++) {
                                    inb = inboxList.get(i);
                                    if (inb.getDocumentId() != null && inb.getDocumentId().equals(id)) {
                                        index = i;
                                        isFound = true;
                                        break;
                                    }
                                }

                                // A row already counted as unread is not counted again.
                                if (inbox.isUnread() && !(isFound && inb.isUnread())) {
                                    totalUnread += 1;
                                }

                                if (isFound) {
                                    inb.setUnread(inbox.isUnread());
                                    inb.setMessage(inbox.getMessage());
                                    inb.setDate(inbox.getDate());
                                    inboxList.set(index, inb);
                                } else {
                                    inboxList.add(inbox);
                                }

                                // Keeps one-way documents out of the two-way branch below.
                                continue;
                            }

                            if (isTwoWay) {

                                // The id is built from the first two participants in stored order.
                                // markAsRead uses it as the Firestore document id.
                                String conversationId = participators.get(0) + "_" + participators.get(1);

                                // For a scheduled message, the row shows the last message that was
                                // actually sent.
                                if(inbox.getStatus().equals("scheduled") && dc.getDocument().contains("lastSentMessage")) {
                                    msg = (HashMap<String, Object>) dc.getDocument().get("lastSentMessage");
                                    inbox.setInboxData(msg,participators);
                                }

                                inbox.setConversationId(conversationId);
                                inbox.setUnread(false);

                                Log.d(TAG,"conversationId: " + conversationId);

                                boolean isNew = false;

                                // isNew is only read, and only counted, when the status is "sent".
                                if(dc.getDocument().contains("isNew") && inbox.getStatus().equals("sent")) {
                                    isNew = dc.getDocument().getBoolean("isNew");
                                }

                                boolean isFound = false;
                                int index = 0;
                                Inbox inb = new Inbox();

                                for (int i = 0; i < inboxList.size(); i++) {
                                    inb = inboxList.get(i);
                                    if (inb.getConversationId() != null && inb.getConversationId().equals(conversationId)) {
                                        index = i;
                                        isFound = true;
                                        break;
                                    }
                                }

                                // A conversation already counted as new is not counted again.
                                if(isNew && !(isFound && inb.isNew())) {
                                    totalUnread += 1;
                                }

                                Log.d(TAG,"isNew Msg: " + isNew + " // message: "  + inbox.getMessage());

                                if(isFound) {
                                    inb.setNew(isNew);
                                    inb.setMessage(inbox.getMessage());
                                    inb.setDate(inbox.getDate());
                                    inboxList.set(index,inb);
                                } else {
                                    inbox.setNew(isNew);
                                    inboxList.add(inbox);
                                }

                            }
                        }
                    }
                }

                // Rows are sorted newest first.
                Collections.sort(inboxList, (first, second) -> Long.compare(second.getDate(),first.getDate()));

                adapter.notifyDataSetChanged();
            }

            // This runs for every snapshot that is not an error, so the no-messages view appears
            // when nothing matched.
            b.progressBar.setVisibility(View.GONE);

            Log.d(TAG,"inbox list: " + inboxList.size());

            if(inboxList.size() > 0) {
                b.rvInbox.setVisibility(View.VISIBLE);
                b.llNoMessage.setVisibility(View.GONE);
            } else {
                b.rvInbox.setVisibility(View.GONE);
                b.llNoMessage.setVisibility(View.VISIBLE);
            }

        });

    }

    private void getCollectionMessage() {

    }

    /**
     * The profile's groups seed the query. On failure an error dialog is shown, then the empty
     * state, and no listener is attached.
     */
    private void getUserInfo() {
        new ProfileInfoPresenter(b.getRoot().getContext()).getUserInfo(new ProfileInfoPresenter.OnGetProfileListener() {
            @Override
            public void onSuccessGetProfile(MemberItem memberItem) {

                // A screen left meanwhile attaches no listener: the onDestroyView that would remove it has run.
                if(isAdded())
                    getMessages(memberItem.getGroups());
            }

            @Override
            public void onFailedGetProfile(String msg) {

                if(isAdded()) {
                    Commons.displayMaterialAlertDialog(b.getRoot().getContext(),
                            getString(R.string.error),msg,true, () -> {
                                b.rvInbox.setVisibility(View.GONE);
                                b.llNoMessage.setVisibility(View.VISIBLE);
                                b.progressBar.setVisibility(View.GONE);
                            });
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(messageListener != null)
            messageListener.remove();
    }
}
