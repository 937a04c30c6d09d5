/*
 * Seeds the Firestore collection at ChatActivity.COLLECTION_PATH with one two-way conversation,
 * three one-way notices and 25 messages. It then opens ChatActivity as the signed-in user and
 * checks the inbox, the conversation screen and the result the activity returns. The inbox is
 * expected to show three rows, newest lastMessage date first, without the notice addressed to the
 * other office. Tests act through clicks and back presses, wait for Firestore-driven updates with
 * Await.until, and read stored documents back through documents() and document(). leave() presses
 * back on the inbox and returns the result intent carrying total_unread_counts.
 */
package com.lanletia.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.SetOptions;
import com.lanletia.R;
import com.lanletia.chat.message.MessageDetailActivity;
import com.lanletia.testing.Await;
import com.lanletia.testing.Backend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat as Jane (m1001, group office-austin) meets it: a two-way conversation with a
 * recruiter holding 25 messages, an unread notice to her office, a read notice to all, and a
 * notice to another office.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private static final String JANE = "jane.doe@example.com", RITA = "rita@sourceology.example";
    /**
     * The conversation's document id joins the recruiter's and the user's addresses; MESSAGES is
     * that document's messages subcollection.
     */
    private static final String CONVERSATION = RITA + "_" + JANE;
    private static final String MESSAGES = ChatActivity.COLLECTION_PATH + "/" + CONVERSATION + "/messages";
    @Rule
    public final Backend backend = new Backend();
    /**
     * Taken once so every seeded date is relative to the same instant.
     */
    private final long now = System.currentTimeMillis();
    private ActivityController<ChatActivity> controller;
    private RecyclerView inbox;

    @Before
    public void openInbox() {
        backend.signIn("m1001");
        Map<String, Object> last = map("message_id", "m24", "message", "Can you work Friday?", "date", now - 60_000,
                "senderId", RITA, "senderName", "Rita Recruiter", "receiverId", JANE, "receiverName", "Jane Doe");
        // isNew set to true marks the conversation unread; store merges, so a later store on the
        // same id adds fields instead of replacing the document.
        store(CONVERSATION, map("isOneWay", false, "isNew", true, "participants", Arrays.asList(RITA, JANE), "lastMessage", last));
        store("notice-1", notice("office-austin", "Office closed Monday", 2));
        store("notice-2", notice("all", "Holiday hours", 3));
        // The second merge adds seenBy to notice-2 and keeps its other fields, so that notice
        // starts out already read by the user.
        store("notice-2", map("seenBy", Arrays.asList(JANE)));
        store("notice-3", notice("office-dallas", "Dallas parking", 1));
        // Odd indexes are the user's own messages; dates are a minute apart from an hour ago, e.g.
        // i = 24 gives now - 3_600_000 + 1_440_000 = now - 36 minutes, the newest.
        for (int i = 0; i < 25; i++) {
            boolean mine = i % 2 == 1;
            FirebaseFirestore.getInstance().collection(MESSAGES)
                    .add(map("message", "msg " + i, "date", now - 3_600_000 + i * 60_000L,
                            "senderId", mine ? JANE : RITA, "receiverId", mine ? RITA : JANE));
        }
        controller = Robolectric.buildActivity(ChatActivity.class).setup();
        inbox = controller.get().findViewById(R.id.rv_inbox);
        // Three rows means the conversation, notice-1 and notice-2; notice-3, though dated an hour
        // ago, is not among them.
        Await.until(() -> inbox.getVisibility() == View.VISIBLE && inbox.getChildCount() == 3);
    }

    @Test
    public void inboxListsConversationsAndAReplyLandsInTheStore() {
        assertEquals(Arrays.asList("Rita Recruiter", "Sourceology Austin", "Sourceology"), rowTexts(R.id.tv_name));
        RecyclerView chat = openConversation();
        assertEquals("Rita Recruiter", ((MaterialToolbar) controller.get().findViewById(R.id.top_app_bar)).getTitle());
        // Position 0 holds the newest message, msg 24.
        assertEquals("msg 24", messageAt(chat, 0));
        ((TextView) controller.get().findViewById(R.id.et_message)).setText("Yes, I can");
        controller.get().findViewById(R.id.iv_send).performClick();
        // The send counts as done once the conversation document's lastMessage carries the reply.
        Await.until(() -> "Yes, I can".equals(lastMessage().get("message")));
        assertEquals("Yes, I can", messageAt(chat, 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        List<QueryDocumentSnapshot> messages = documents(MESSAGES);
        // 25 seeded messages plus the reply.
        assertEquals(26, messages.size());
        assertTrue(messages.stream().anyMatch(m -> "Yes, I can".equals(m.get("message")) && JANE.equals(m.get("senderId"))));
        assertEquals(Arrays.asList(RITA, JANE), document(ChatActivity.COLLECTION_PATH, CONVERSATION).get("participants"));
        controller.get().onBackPressed();
        // Back from the conversation shows the inbox again, but as a new view, so it is looked up
        // afresh.
        Await.until(() -> (inbox = controller.get().findViewById(R.id.rv_inbox)) != null && inbox.getChildCount() == 3);
        assertEquals("Yes, I can", rowTexts(R.id.tv_message).get(0));
        // One unread row is left: notice-1. The conversation was read by opening it, and notice-2
        // was seeded as seen.
        assertEquals(1, leave().getIntExtra("total_unread_counts", -1));
    }

    @Test
    public void oneWayRowsAreUnreadUntilSeenAndTheDetailWritesSeenBy() {
        // Conversation unread because of isNew, notice-1 unread, notice-2 already in seenBy.
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.INVISIBLE), unreadMarks());
        openConversation();
        // Opening the conversation writes isNew back as false.
        assertEquals(false, document(ChatActivity.COLLECTION_PATH, CONVERSATION).get("isNew"));
        controller.get().onBackPressed();
        Await.until(() -> (inbox = controller.get().findViewById(R.id.rv_inbox)) != null && inbox.getChildCount() == 3);
        assertEquals(Arrays.asList(View.INVISIBLE, View.VISIBLE, View.INVISIBLE), unreadMarks());

        // Row 1 is notice-1, which opens MessageDetailActivity instead of a chat.
        inbox.getChildAt(1).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), intent.getComponent().getClassName());
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        assertEquals("Office closed Monday.", ((TextView) detail.findViewById(R.id.tv_message)).getText().toString());
        // Building the detail screen adds the user to notice-1's seenBy.
        assertEquals(Arrays.asList(JANE), document(ChatActivity.COLLECTION_PATH, "notice-1").get("seenBy"));
        Await.until(() -> unreadMarks().get(1) == View.INVISIBLE);
        // The inbox shown again counts its unread rows afresh, so none is left once both are opened.
        assertEquals(0, leave().getIntExtra("total_unread_counts", -1));
    }

    @Test
    public void rowsChangedWhileUnreadAreCountedOnceAndTheClosedScreenIsLetGo() {
        // The conversation gets a new message dated now, and notice-1 gets new text while both are
        // still unread.
        store(CONVERSATION, map("lastMessage", map("message", "Are you there?", "date", now)));
        store("notice-1", map("lastMessage", map("message", "Office closed Monday and Tuesday.")));
        Await.until(() -> rowTexts(R.id.tv_message).equals(Arrays.asList("Are you there?", "Office closed Monday and Tuesday.", "Holiday hours.")));
        inbox.getChildAt(1).performClick();
        // Only notice-1 was opened, so the changed conversation is still unread and counts once
        // despite its update.
        assertEquals(1, leave().getIntExtra("total_unread_counts", -1));
        controller.pause().stop().destroy();
        // Destroying the activity must clear its static _instance.
        assertNull(ChatActivity._instance);
    }

    @Test
    public void scrollingToTheOldestMessageLoadsTheOlderPage() {
        // A scheduled message stays out of the older page, as it does out of the newest one.
        FirebaseFirestore.getInstance().collection(MESSAGES).add(map("message", "later", "date", now - 7_200_000L, "status", "scheduled"));
        RecyclerView chat = openConversation();
        // Position 19 is the last of the first page of 20, and reaching it asks for the older
        // messages.
        chat.smoothScrollToPosition(19);
        // 25 means the older page added msg 0 to msg 4 and left out the scheduled message, though
        // it is dated before all of them.
        Await.until(() -> chat.getAdapter().getItemCount() == 25);
        // Position 24 is the oldest, msg 0.
        assertEquals("msg 0", messageAt(chat, 24));
    }

    private RecyclerView openConversation() {
        inbox.getChildAt(0).performClick();
        Await.until(() -> controller.get().findViewById(R.id.rv_chat) != null);
        RecyclerView chat = controller.get().findViewById(R.id.rv_chat);
        // The first page holds 20 of the 25 seeded messages.
        Await.until(() -> chat.getAdapter().getItemCount() == 20);
        return chat;
    }

    private Intent leave() {
        controller.get().onBackPressed();
        // Back on the inbox finishes the activity with RESULT_OK and a result intent.
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        return shadowOf(controller.get()).getResultIntent();
    }

    private Map<?, ?> lastMessage() {
        return (Map<?, ?>) document(ChatActivity.COLLECTION_PATH, CONVERSATION).get("lastMessage");
    }

    private static String messageAt(RecyclerView chat, int position) {
        // The holder for a position exists only after the RecyclerView has scrolled near it and
        // laid it out, hence the scroll and the wait.
        chat.scrollToPosition(position);
        Await.until(() -> chat.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) chat.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_message)).getText().toString();
    }

    private List<Integer> unreadMarks() {
        List<Integer> marks = new ArrayList<>();
        for (int i = 0; i < inbox.getChildCount(); i++)
            marks.add(inbox.getChildAt(i).findViewById(R.id.iv_unread).getVisibility());
        return marks;
    }

    private List<String> rowTexts(int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < inbox.getChildCount(); i++)
            texts.add(((TextView) inbox.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    private Map<String, Object> notice(String group, String title, int hoursAgo) {
        // Office groups get the office sender name and others the general one; the date is
        // hoursAgo hours before now and the message is the title plus a full stop.
        return map("participants", Arrays.asList(group), "lastMessage", map("isOneWay", true, "title", title,
                "message", title + ".", "date", now - hoursAgo * 3_600_000L, "senderName", group.startsWith("office") ? "Sourceology Austin" : "Sourceology"));
    }

    private static void store(String id, Map<String, Object> fields) {
        FirebaseFirestore.getInstance().collection(ChatActivity.COLLECTION_PATH).document(id).set(fields, SetOptions.merge());
    }

    private static List<QueryDocumentSnapshot> documents(String path) {
        List<QueryDocumentSnapshot> list = new ArrayList<>();
        for (QueryDocumentSnapshot d : FirebaseFirestore.getInstance().collection(path).get().getResult()) list.add(d);
        return list;
    }

    private static Map<String, Object> document(String path, String id) {
        // Linear scan over the whole collection; returns null when no document has that id.
        for (QueryDocumentSnapshot d : documents(path)) if (d.getId().equals(id)) return d.getData();
        return null;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key and value; keys must be Strings, and an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }
}
