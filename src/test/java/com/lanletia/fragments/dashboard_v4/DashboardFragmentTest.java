/*
 * Drives the dashboard inside the main screen through whole user flows. It covers counts and
 * badges from the backend fixture, and the carousel built from job offers, Firestore conversations
 * and local counters. It also covers pull to refresh, leaving and returning, card removal, push
 * messages and resume. Tests seed Firestore with oneWay and twoWay before open signs in and starts
 * the activity, then poll with until while the asynchronous loads arrive. cards reads every card
 * by scrolling it into place; settle gives late answers time to land before assertions that check
 * nothing was counted twice.
 */
package com.lanletia.fragments.dashboard_v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanletia.AppController;
import com.lanletia.MainActivityV4;
import com.lanletia.R;
import com.lanletia.chat.ChatActivity;
import com.lanletia.firebase.DashboardNotificationController;
import com.lanletia.firebase.LanleTiaMessagingService;
import com.lanletia.testing.Await;
import com.lanletia.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The dashboard inside the main screen, against the backend stand-in (Jane, m1001: two pending
 * job offers, two onboarding forms, three time sheets, two open shifts) and Firestore's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {
    /**
     * The same collection path the dashboard listens to; seeding and reading back must both use
     * it.
     */
    private static final String CONVERSATIONS = "sourceology/sourceology/conversations";
    /**
     * The offer card's text when exactly two pending offers are counted; one offer gives the
     * singular text checked later.
     */
    private static final String OFFERS = "There are 2 job offers waiting for you.";
    @Rule
    public final Backend backend = new Backend();
    private MainActivityV4 main;
    private ActivityController<MainActivityV4> controller;

    @Test
    public void dashboardShowsTheMembersCardsAndBadges() {
        // Seen only by another address, the message still counts as unread for this member, so the
        // message badge shows 1.
        oneWay("c1", "Office closed Friday", 60_000, "seenBy", "someone@example.com");
        open();
        // Shifts, time sheets and onboarding counts come from separate loads, so all three plus
        // both cards are awaited together.
        until(() -> "2".equals(text(R.id.tv_ondemand_count)) && "3".equals(text(R.id.tv_timekeeping_count))
                && "2".equals(text(R.id.tv_onboarding_count)) && cards().size() == 2);
        assertEquals("Welcome back Jane!", text(R.id.tv_welcome));
        assertEquals("Shifts", text(R.id.tv_ondemand_label));
        assertEquals("Refer a Friend", text(R.id.tv_refer_a_friend));
        assertEquals(Arrays.asList(OFFERS, "Office closed Friday"), cards());
        assertBadges("1", "2");

        // Pull to refresh: settings, onboarding and the conversations again, nothing counted twice.
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_layout);
        // The spinner is switched on by hand and the stored listener is called, because a pull
        // gesture is not simulated; the wait then ends when loading turns refreshing off.
        swipe.setRefreshing(true);
        listener(swipe).onRefresh();
        until(() -> !swipe.isRefreshing() && cards().size() == 2);
        settle();
        // Unchanged badges after the reload show the second load replaced the counts instead of
        // adding to them.
        assertBadges("1", "2");

        // Back from the job list, the view is made again and counts the same.
        main.findViewById(R.id.tv_more_jobs).performClick();
        until(() -> main.findViewById(R.id.tv_message_count) == null);
        main.getOnBackPressedDispatcher().onBackPressed();
        until(() -> main.findViewById(R.id.rv_notification) != null && cards().size() == 2);
        settle();
        assertBadges("1", "2");

        // Card 1 is the conversation card; tapping it is expected to start the chat screen.
        card(1).performClick();
        until(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The first back, followed by 500 ms of looper time, leaves the screen open; only the
        // second back finishes it.
        main.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(main.isFinishing());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void carouselCountsUnreadConversationsAndLeavesOutClearedOnes() {
        // Ages order the one-way cards newest first; cleared is hidden, and both seen ones still
        // show but are not unread.
        oneWay("unread", "Unread", 60_000);
        oneWay("seen", "Seen by email", 120_000, "seenBy", "jane.doe@example.com");
        oneWay("seenById", "Seen by id", 180_000, "seenBy", "m1001");
        oneWay("cleared", "Cleared", 30_000, "clearBy", "jane.doe@example.com");
        twoWay("chat1", "recruiter@sourceology.example", true);
        twoWay("chat2", "manager@sourceology.example", true);
        twoWay("chat3", "payroll@sourceology.example", false);
        open();
        // Five cards: the offers card, three visible one-way conversations and the local
        // new-message card.
        until(() -> cards().size() == 5);
        // Job offers lead (priority 3), then the newest; the local card (date 0) comes last.
        assertEquals(Arrays.asList(OFFERS, "Unread", "Seen by email", "Seen by id",
                "You have at least one new message."), cards());
        // The unread one-way conversation and the two new two-way conversations.
        assertBadges("3", "5");

        // Cleared on another device: the card goes.
        conversations().document("unread").update("clearBy", FieldValue.arrayUnion("m1001"));
        until(() -> cards().size() == 4);
        assertEquals(Arrays.asList(OFFERS, "Seen by email", "Seen by id", "You have at least one new message."), cards());
    }

    @Test
    public void jobOfferCardCountsTheOffersNotYetEnded() {
        // The second offer is replaced by one on an ended shift, which is not counted, and one on
        // sh-101; with the remaining first offer, the count stays at two.
        JsonArray offers = backend.server.db.getAsJsonArray("offers");
        offers.remove(1);
        offers.add(offer("of-ended", "sh-103"));
        offers.add(offer("of-next", "sh-101"));
        open();
        until(() -> cards().contains(OFFERS));

        // Answered on the shifts dashboard, which hands back to this one.
        backend.server.find("offers", "_id", "of-next").addProperty("status", "declined");
        // The main screen's offer listener is called as the shifts dashboard would call it, making
        // the dashboard recount after the decline.
        MainActivityV4.instance.acceptOnDemandJobOfferListener.onAcceptJobOffer(2);
        until(() -> cards().contains("There is a job offer waiting for you."));

        // Declining of-201 too leaves no counted offer, so the offer card goes and the empty label
        // shows.
        backend.server.find("offers", "_id", "of-201").addProperty("status", "declined");
        MainActivityV4.instance.acceptOnDemandJobOfferListener.onAcceptJobOffer(2);
        until(() -> cards().isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_notification).getVisibility());
    }

    @Test
    public void removingACardLowersTheCountAndRecordsTheClearing() {
        oneWay("c1", "Office closed Friday", 60_000);
        twoWay("chat", "recruiter@sourceology.example", true);
        open();
        // Three cards: offers, the one-way message and the local message card made because the new
        // two-way chat set the messages counter to 1.
        until(() -> cards().size() == 3);
        assertEquals("1", String.valueOf(AppController.getInstance().preferenceHelper.getInt("com.lanletia.sourceology_messages_count")));

        // The local new-message card: only its counter is reset, the other cards stay.
        card(2).findViewById(R.id.iv_remove).performClick();
        settle();
        assertEquals(Arrays.asList(OFFERS, "Office closed Friday"), cards());
        assertEquals("2", text(R.id.tv_notification_count));
        assertEquals(0, AppController.getInstance().preferenceHelper.getInt("com.lanletia.sourceology_messages_count"));
        // Removing the local card must not write clearBy to any conversation.
        assertNull(document("c1").get("clearBy"));

        // A Firestore card: cleared for the user, it stays away when the conversation comes back.
        card(1).findViewById(R.id.iv_remove).performClick();
        settle();
        assertEquals(Arrays.asList(OFFERS), cards());
        assertEquals("1", text(R.id.tv_notification_count));

        // With the offers card gone as well, the list is hidden and the empty label shown.
        card(0).findViewById(R.id.iv_remove).performClick();
        settle();
        assertEquals(View.GONE, main.findViewById(R.id.rv_notification).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_notification).getVisibility());
    }

    @Test
    public void pushMessagesAddTheirCards() {
        open();
        // Time sheets start at 3 from the fixture, and only the offers card is present.
        until(() -> cards().size() == 1 && "3".equals(text(R.id.tv_timekeeping_count)));
        Await.quiet();
        LanleTiaMessagingService service = Robolectric.setupService(LanleTiaMessagingService.class);

        // Called directly on the test thread here, so the cards are expected to change by the time
        // the call returns.
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("type", "timesheet")
                .addData("timesheet_id", "ts-301").build());
        assertEquals(Arrays.asList(OFFERS, "You have a new time sheet."), cards());
        // The time-sheet message adds its local card and raises the badge from 3 to 4.
        assertEquals("4", text(R.id.tv_timekeeping_count));

        service.onMessageReceived(new RemoteMessage.Builder("app").addData("type", "assign_shift")
                .addData("shiftID", "sh-101").build());
        // A shift assignment raises the counted offers from two to three in the existing card
        // instead of adding a card.
        assertEquals(Arrays.asList("There are 3 job offers waiting for you.", "You have a new time sheet."), cards());

        service.onMessageReceived(new RemoteMessage.Builder("app").addData("type", "show_joblist").build());
        // Three cards now: offers, time sheet and job list.
        assertEquals("3", text(R.id.tv_notification_count));
        assertTrue(cards().contains("New job opportunities are waiting for you."));
    }

    /** Back on the dashboard, only the local cards whose counters were reset meanwhile go. */
    @Test
    public void resumeRemovesOnlyTheLocalCardsWhoseCountersWereReset() {
        open();
        until(() -> cards().size() == 1);
        Await.quiet();
        LanleTiaMessagingService service = Robolectric.setupService(LanleTiaMessagingService.class);
        // Each of the three types adds one local card to the offers card: 1 + 3 = 4.
        for (String type : Arrays.asList("timesheet", "show_messages", "show_joblist"))
            service.onMessageReceived(new RemoteMessage.Builder("app").addData("type", type).build());
        assertEquals(4, cards().size());

        // Seen meanwhile: the chat screen and the time sheets clear their counters.
        new DashboardNotificationController().initClearNotification("message_activity", null);
        new DashboardNotificationController().initClearNotification("timesheet", null);
        controller.pause().resume();
        settle();
        assertEquals(Arrays.asList(OFFERS, "New job opportunities are waiting for you."), cards());
    }

    /**
     * Tests seed Firestore before calling this; it signs in, sets the nearest office, and only
     * then builds the activity.
     */
    private void open() {
        backend.signIn("m1001");
        AppController.getInstance().preferenceHelper.save("selected_nearest_office", "austin");
        AppController.activityResumed();
        controller = Robolectric.buildActivity(MainActivityV4.class).setup();
        main = controller.get();
    }

    private void assertBadges(String messages, String notifications) {
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_message_count).getVisibility());
        assertEquals(messages, text(R.id.tv_message_count));
        assertEquals(notifications, text(R.id.tv_notification_count));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The carousel's card texts, in order. */
    private List<String> cards() {
        // Laying out first makes visibility and item count reflect the latest adapter changes; a
        // hidden list counts as no cards.
        Await.layout(main);
        RecyclerView list = main.findViewById(R.id.rv_notification);
        List<String> texts = new ArrayList<>();
        if (list.getVisibility() != View.VISIBLE)
            return texts;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            texts.add(((TextView) card(i).findViewById(R.id.tv_message)).getText().toString());
        return texts;
    }

    private View card(int position) {
        RecyclerView list = main.findViewById(R.id.rv_notification);
        // Scrolling and laying out binds a holder at this position, so the lookup does not return
        // null for cards off screen.
        list.scrollToPosition(position);
        Await.layout(main);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void until(BooleanSupplier condition) {
        Await.until(condition);
    }

    /** Lets the answers still on their way arrive. */
    private void settle() {
        // Twenty rounds, each of 20 ms looper time plus a 20 ms real sleep, give background
        // answers about 400 ms to arrive and run their main-thread callbacks.
        for (int i = 0; i < 20; i++) {
            Await.until(() -> true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        Await.layout(main);
    }

    /** The listener a pull calls; the spinner's end animation never runs under Robolectric. */
    private static SwipeRefreshLayout.OnRefreshListener listener(SwipeRefreshLayout swipe) {
        try {
            // Reads the private field mListener by reflection, so it breaks if SwipeRefreshLayout
            // renames that field.
            Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
            field.setAccessible(true);
            return (SwipeRefreshLayout.OnRefreshListener) field.get(swipe);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A pending offer for the signed-in member, tied to the given shift.
     */
    private static JsonObject offer(String id, String shiftId) {
        JsonObject offer = new JsonObject();
        offer.addProperty("_id", id);
        offer.addProperty("userID", "m1001");
        offer.addProperty("shiftID", shiftId);
        offer.addProperty("status", "pending");
        return offer;
    }

    /** A one-way message to everyone, sent ageMillis ago; extra: a list field and its one value. */
    private static void oneWay(String id, String text, long ageMillis, String... extra) {
        Map<String, Object> last = new HashMap<>();
        last.put("message_id", "m-" + id);
        last.put("title", "Sourceology");
        last.put("message", text);
        last.put("isOneWay", true);
        last.put("date", System.currentTimeMillis() - ageMillis);
        Map<String, Object> conversation = new HashMap<>();
        conversation.put("participants", Arrays.asList("all"));
        conversation.put("isOneWay", true);
        conversation.put("lastMessage", last);
        // Only the first extra name and its first value are used; the field is stored as a
        // one-element list, as clearBy and seenBy are elsewhere.
        if (extra.length > 0)
            conversation.put(extra[0], Arrays.asList(extra[1]));
        // Merge writes into an existing document instead of replacing it, so seeding the same id
        // twice keeps earlier fields.
        conversations().document(id).set(conversation, SetOptions.merge());
    }

    private static void twoWay(String id, String other, boolean isNew) {
        Map<String, Object> last = new HashMap<>();
        last.put("message", "Hello");
        last.put("date", System.currentTimeMillis());
        Map<String, Object> conversation = new HashMap<>();
        // The member takes part by email, beside the other address; isNew marks a chat the message
        // badge counts.
        conversation.put("participants", Arrays.asList("jane.doe@example.com", other));
        conversation.put("isOneWay", false);
        conversation.put("isNew", isNew);
        conversation.put("lastMessage", last);
        conversations().document(id).set(conversation, SetOptions.merge());
    }

    private static com.google.firebase.firestore.CollectionReference conversations() {
        return FirebaseFirestore.getInstance().collection(CONVERSATIONS);
    }

    /**
     * Only conversations addressed to "all" are searched, so this finds oneWay documents but never
     * twoWay ones; getResult is read at once.
     */
    private static QueryDocumentSnapshot document(String id) {
        for (QueryDocumentSnapshot document : conversations().whereArrayContainsAny("participants",
                Arrays.asList("all")).get().getResult())
            if (document.getId().equals(id))
                return document;
        throw new AssertionError("no conversation " + id);
    }
}
