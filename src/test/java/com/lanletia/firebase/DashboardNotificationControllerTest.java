/*
 * Signs a member in through the Backend rule, seeds two preference counters and two Firestore
 * conversations, starts the main screen and waits until both conversation cards are loaded. Then
 * it removes cards by title and reads the conversation documents back to check their clearBy
 * lists. Card lookups scroll the carousel to each position first, so every view holder exists
 * before it is read.
 */
package com.lanletia.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.lanletia.AppController;
import com.lanletia.MainActivityV4;
import com.lanletia.R;
import com.lanletia.chat.ChatActivity;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.testing.Await;
import com.lanletia.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Clearing the dashboard's notification cards: a local card resets its counter, a Firestore card
 * records the member in the conversation's clearBy, and opening the chat clears every tracked
 * message card.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardNotificationControllerTest {
    /**
     * Both the seeding and the clearBy reads use this path, so it has to match the collection the
     * main screen listens to.
     */
    private static final String CONVERSATIONS = "sourceology/sourceology/conversations";
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void clearingCardsResetsTheirCounterOrWritesClearBy() {
        // The member signs in by id, but the clearBy entries expected later hold the member's
        // email address.
        backend.signIn("m1001");
        PreferenceHelper pref = AppController.getInstance().preferenceHelper;
        // Counters at 1 make the dashboard add its local time-keeping and message cards next to
        // the two Firestore ones.
        pref.save("com.lanletia.sourceology_time_keeping_count", 1);
        pref.save("com.lanletia.sourceology_messages_count", 1);
        conversation("c1", "Holiday hours", "show_messages");
        conversation("c2", "Read our news", "show_link");
        AppController.activityResumed();
        MainActivityV4 main = Robolectric.buildActivity(MainActivityV4.class).setup().get();
        // Cards are removed only after both conversations have reached the controller's list, so
        // removal cannot race their arrival.
        Await.until(() -> main.fireStoreNotifications.size() == 2);
        Await.quiet();

        remove(main, "Holiday hours");
        // Removing a Firestore card writes the member's email into that conversation's clearBy.
        assertEquals(Arrays.asList("jane.doe@example.com"), clearBy("c1"));
        // Removing a local card only resets its counter; c2 is still untouched afterwards.
        remove(main, "Time Keeping");
        assertEquals(0, pref.getInt("com.lanletia.sourceology_time_keeping_count"));
        assertNull(clearBy("c2"));

        // Opening the chat screen clears the tracked message card that is still left: c2 gains the
        // email and the message counter drops to 0.
        Robolectric.buildActivity(ChatActivity.class).setup();
        assertEquals(Arrays.asList("jane.doe@example.com"), clearBy("c2"));
        assertEquals(0, pref.getInt("com.lanletia.sourceology_messages_count"));
    }

    /**
     * Each conversation is one-way, with a lastMessage dated now; its type field decides what kind
     * of card the dashboard makes from it.
     */
    private static void conversation(String id, String title, String type) {
        Map<String, Object> last = new HashMap<>();
        last.put("message_id", id + "-m1");
        last.put("title", title);
        last.put("message", title + "!");
        last.put("type", type);
        last.put("status", "sent");
        last.put("isOneWay", true);
        last.put("date", System.currentTimeMillis());
        Map<String, Object> doc = new HashMap<>();
        doc.put("participants", new ArrayList<>(Arrays.asList("office-austin")));
        doc.put("isOneWay", true);
        doc.put("lastMessage", last);
        FirebaseFirestore.getInstance().collection(CONVERSATIONS).document(id).set(doc, null);
    }

    @SuppressWarnings("unchecked")
    private static List<String> clearBy(String id) {
        // getResult is read at once, so this relies on get() returning an already completed task;
        // a pending task would throw instead.
        for (QueryDocumentSnapshot doc : FirebaseFirestore.getInstance().collection(CONVERSATIONS).get().getResult())
            if (doc.getId().equals(id))
                return (List<String>) doc.get("clearBy");
        // Null means no document with that id; a found document without clearBy also yields null,
        // through the cast.
        return null;
    }

    /** The card titles, each card scrolled to in turn as the user swipes the carousel. */
    private static List<String> cards(MainActivityV4 main) {
        // Each title is read through card, which scrolls to the position first, so cards off
        // screen are bound before their text is read.
        List<String> titles = new ArrayList<>();
        RecyclerView cards = main.findViewById(R.id.rv_notification);
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++)
            titles.add(((TextView) card(main, i).findViewById(R.id.tv_title)).getText().toString());
        return titles;
    }

    private static View card(MainActivityV4 main, int position) {
        RecyclerView cards = main.findViewById(R.id.rv_notification);
        // Scrolling and then laying out binds a holder at this position; without it,
        // findViewHolderForAdapterPosition could return null.
        cards.scrollToPosition(position);
        Await.layout(main);
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void remove(MainActivityV4 main, String title) {
        // If no card has the title, indexOf gives -1 and the lookup throws.
        card(main, cards(main).indexOf(title)).findViewById(R.id.iv_remove).performClick();
        // Idling the main looper runs the work the click posted before the caller asserts on its
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
