/*
 * Feeds data-only push messages to the messaging service and checks what it leaves behind:
 * preference counters and flags, the job cache, the drawer's updates marker, and the posted
 * notifications with the intents their taps send. Before each test the member signs in through the
 * Backend rule and the notification manager's shadow is captured. receive builds a message from
 * key/value pairs, runs the service on a separate thread and then drains the main looper. tap
 * finds a posted notification by title and text and returns the intent saved in its content
 * PendingIntent.
 */
package com.lanletia.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.lanletia.AppController;
import com.lanletia.MainActivityV4;
import com.lanletia.R;
import com.lanletia.SplashActivity;
import com.lanletia.database.DBHelper;
import com.lanletia.fragments.onboarding.OnBoardingHostActivity;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.testing.Await;
import com.lanletia.testing.Backend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Push messages as they reach the device: each arrives on a worker thread, as Firebase delivers
 * them, and the main looper then runs what the service posted to it.
 */
@RunWith(RobolectricTestRunner.class)
public class LanleTiaMessagingServiceTest {
    @Rule
    public final Backend backend = new Backend();
    /**
     * JUnit creates a new test instance for each test, so each test gets its own service set up by
     * Robolectric.
     */
    private final LanleTiaMessagingService service = Robolectric.setupService(LanleTiaMessagingService.class);
    private PreferenceHelper pref;
    private ShadowNotificationManager notifications;

    @Before
    public void signIn() {
        backend.signIn("m1001");
        pref = AppController.getInstance().preferenceHelper;
        // The shadow of the system notification manager lets tests count the posted notifications
        // and read their extras.
        notifications = shadowOf((NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE));
        AppController.activityResumed();
    }

    @Test
    public void newJobsMessageFlagsTheDrawerRefreshesTheJobCacheAndPostsANotificationOpeningTheSplash() {
        // A stale job row that the new-jobs message is expected to clear from the cache.
        new DBHelper(AppController.getInstance()).getWritableDatabase().execSQL("INSERT INTO TBL_JOBS (job_id) VALUES ('old')");
        MainActivityV4 main = Robolectric.buildActivity(MainActivityV4.class).setup().get();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ViewGroup menus = main.findViewById(R.id.rv_menus);
        Await.until(() -> menus.getVisibility() == View.VISIBLE);
        Await.layout(main);

        receive("type", "new_jobs", "title", "New jobs", "body", "3 new jobs near you");
        // The stored date turning positive marks the end of the new-jobs work, part of which
        // finishes after receive has returned.
        Await.until(() -> pref.getLong("com.lanletia.fragments.DATE_IN_MS") > 0);
        assertEquals(1, pref.getInt("com.lanletia.sourceology_jobs_count"));
        assertTrue(pref.getBoolean("has_new_jobs"));
        assertEquals(0, DatabaseUtils.queryNumEntries(new DBHelper(AppController.getInstance()).getReadableDatabase(), "TBL_JOBS"));
        Await.layout(main);
        assertEquals(View.VISIBLE, menus.getChildAt(0).findViewById(R.id.iv_updates).getVisibility());

        // Tapping the new-jobs notification is expected to open the splash screen and carry the
        // message type.
        Intent tap = tap("New jobs", "3 new jobs near you");
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("new_jobs", tap.getStringExtra("notification_type"));
    }

    @Test
    public void notificationTypeMessagesSetTheirCountersAndShowOrSuppressTheNotification() {
        Robolectric.buildActivity(MainActivityV4.class).setup();
        receive("notification_type", "timekeeping", "title", "Time sheet", "message", "Please submit your hours");
        assertEquals(1, pref.getInt("com.lanletia.sourceology_time_keeping_count"));
        assertEquals("timekeeping", tap("Time sheet", "Please submit your hours").getStringExtra("notification_type"));

        // A new onboarding status reloads an open onboarding screen and sets its counter, but
        // shows no notification.
        ListView packets = Robolectric.buildActivity(OnBoardingHostActivity.class).setup().get().findViewById(R.id.list_view);
        // The onboarding fixture starts with two packets; removing one on the server and then
        // receiving the status message should make the open screen reload to one.
        Await.until(() -> packets.getCount() == 2);
        backend.server.find("onboarding", "user_id", "m1001").getAsJsonArray("packets").remove(0);
        receive("notification_type", "onboarding_new_status", "title", "Onboarding", "body", "Packet approved");
        Await.until(() -> packets.getCount() == 1);
        assertEquals(1, pref.getInt("com.lanletia.sourceology_on_boarding_notification_count"));
        // Still one notification, the time-sheet one, so the onboarding status posts none.
        assertEquals(1, notifications.size());

        // Application status updates reach a main screen that no status listener was set on.
        receive("notification_type", "application_status", "title", "Application", "body", "You are hired");
        // The application-status message adds a second notification.
        assertEquals(2, notifications.size());

        // A link message keeps its address for the tap; without a title nothing is shown.
        receive("type", "show_link", "url", "https://sourceology.example/news", "title", "News", "body", "Read");
        assertEquals("https://sourceology.example/news", tap("News", "Read").getStringExtra("notification_url"));
        // This message has no title, so it posts nothing: the count goes from 2 to 3 only through
        // the link message, yet the messages counter still becomes 1.
        receive("type", "show_messages", "body", "Hello");
        assertEquals(3, notifications.size());
        assertEquals(1, pref.getInt("com.lanletia.sourceology_messages_count"));
        // notif_counter reaches 5 because it counts each of the five messages this test received,
        // including those that showed nothing.
        assertEquals(5, pref.getInt("notif_counter"));
    }

    @Test
    public void shiftMessageAfterTheMainScreenClosedStillCountsAndNotifies() {
        ActivityController<MainActivityV4> controller = Robolectric.buildActivity(MainActivityV4.class).setup();
        // The main screen is fully torn down before the message arrives, yet the counter and the
        // notification are still expected.
        controller.pause().stop().destroy();
        receive("type", "new_shift", "shiftID", "sh-103", "title", "New shift", "body", "Weekend RN");
        assertEquals(1, pref.getInt("com.lanletia.sourceology_on_demand_count"));
        Intent tap = tap("New shift", "Weekend RN");
        assertEquals("new_shift", tap.getStringExtra("notification_type"));
        // The message's shiftID data key is expected to arrive as the shift_id extra of the tap
        // intent.
        assertEquals("sh-103", tap.getStringExtra("shift_id"));
    }

    @Test
    public void aLaterNotificationCarriesNoAddressOfAnEarlierMessage() {
        receive("type", "show_link", "url", "https://sourceology.example/news", "title", "News", "body", "Read");
        receive("type", "show_messages", "title", "Rita Recruiter", "body", "Can you work Friday?");
        Intent tap = tap("Rita Recruiter", "Can you work Friday?");
        assertEquals("show_messages", tap.getStringExtra("notification_type"));
        // The second message's intent must not inherit notification_url from the earlier link
        // message.
        assertNull(tap.getStringExtra("notification_url"));
    }

    @Test
    public void newTokenIsStoredAndTheCompanyTopicSubscribed() {
        // A new token is expected to be saved under the company key, flagged as new, and followed
        // by a subscription to the company's Android topic.
        service.onNewToken("fcm-token-2");
        assertEquals("fcm-token-2", pref.getString("com.lanletia.helpers.FIREBASE_TOKEN.sourceology"));
        assertTrue(pref.getBoolean("has_new_fcm_token"));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("sourceology-android"));
    }

    private void receive(String... pairs) {
        // Arguments are read two at a time as key then value; an odd count would throw
        // ArrayIndexOutOfBoundsException.
        RemoteMessage.Builder message = new RemoteMessage.Builder("sourceology@fcm.example");
        for (int i = 0; i < pairs.length; i += 2)
            message.addData(pairs[i], pairs[i + 1]);
        // Running on a worker thread matches how Firebase delivers messages; join waits until
        // onMessageReceived has returned.
        Thread worker = new Thread(() -> service.onMessageReceived(message.build()));
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Then the main looper runs whatever the service posted to it, so callers can assert
        // straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent that tapping the posted notification with this title and body sends. */
    private Intent tap(String title, String body) {
        // The first notification matching both title and text wins; its saved intent is what a tap
        // would send.
        for (Notification posted : notifications.getAllNotifications()) {
            if (title.equals(posted.extras.getString(Notification.EXTRA_TITLE))
                    && body.equals(posted.extras.getString(Notification.EXTRA_TEXT)))
                return shadowOf(posted.contentIntent).getSavedIntent();
        }
        throw new AssertionError("No notification " + title);
    }
}
