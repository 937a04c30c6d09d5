/*
 * Robolectric tests of MainActivityV4 with member m1001 signed in and office austin stored before
 * each test. open builds and sets up the activity and controller that all other helpers use, so it
 * must run first. route hands a notification intent to the running activity, and next waits for
 * the following started activity and checks its class. settle alternates main-looper time, short
 * real sleeps and layout passes, because some work finishes on other threads and posts back.
 * assertRows and openDrawer poll until the drawer's list shows what they expect.
 */
package com.lanletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.lanletia.database.room_db.RoomDb;
import com.lanletia.fragments.help.HelpActivity;
import com.lanletia.fragments.rapid_deployment.RapidDeploymentHostActivity;
import com.lanletia.fragments.rapid_deployment.model.JobIndustry;
import com.lanletia.fragments.rapid_deployment.model.Profile;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.Contact;
import com.lanletia.models.ProfileSettingsField;
import com.lanletia.models.UserProfile;
import com.lanletia.testing.Await;
import com.lanletia.testing.Backend;
import com.lanletia.timesheet.TimeSheetActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The main screen as a signed-in member meets it: the drawer, notification routing and the sync on
 * resume, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityV4Test {
    /**
     * Backend rule whose db and find() let tests edit the company record before opening and
     * inspect the member record afterwards.
     */
    @Rule
    public final Backend backend = new Backend();
    private PreferenceHelper pref;
    /**
     * Assigned by open(); route() and the pause and resume steps drive the activity through it.
     */
    private ActivityController<MainActivityV4> controller;
    private MainActivityV4 main;

    @Before
    public void signIn() {
        // Each test starts signed in as m1001 with austin saved as the nearest office.
        backend.signIn("m1001");
        pref = AppController.getInstance().preferenceHelper;
        pref.save("selected_nearest_office", "austin");
        AppController.activityResumed();
    }

    @Test
    public void drawerShowsRowsInOrderWithSocialLinksAndCountersAndOpensThem() {
        open();
        openDrawer();
        // Counters are appended to titles, so Alerts2 is the Alerts row showing a counter of 2.
        assertRows("Home", "Jobs", "Career Resources", "Contact Us", "Blog", "About Us", "Request Staff", "Language", "Help");
        // Icons in the order facebook, twitter, instagram, linkedin, youtube: with the default
        // company record, only the first and fourth show.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.GONE),
                Arrays.asList(visibility(R.id.iv_fb), visibility(R.id.iv_twitter), visibility(R.id.iv_ig),
                        visibility(R.id.iv_linked_in), visibility(R.id.iv_youtube)));
        // Tapping Jobs expands its sub-rows directly below it.
        click("Jobs");
        assertRows("Home", "Jobs", "List", "Alerts2", "Matches4", "Shifts", "Application Status", "Career Resources",
                "Contact Us", "Blog", "About Us", "Request Staff", "Language", "Help");
        click("About Us");
        // Our Story, one of the About Us sub-rows, starts an intent for its URL.
        click("Our Story");
        assertEquals("http://www.sourceology.example/story", shadowOf(main).getNextStartedActivity().getDataString());
        // The Request Staff link carries the member's email, URL-encoded, so @ becomes %40.
        click("Request Staff");
        assertEquals("https://sourceology.example/request-staff?email=jane.doe%40example.com",
                shadowOf(main).getNextStartedActivity().getDataString());

        // Closing the drawer empties the menu list and shows the progress bar in its place.
        drawer().closeDrawer(GravityCompat.START, false);
        settle();
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rv_menus)).getAdapter().getItemCount());
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE), Arrays.asList(visibility(R.id.rv_menus), visibility(R.id.progress_bar)));
    }

    @Test
    public void drawerLeavesOutWhatTheStandInDoesNotOfferAndAddsTheOfficeAboutUs() {
        // Edits the company record before opening so the drawer is built from it: two About
        // entries are removed, the submission, on-demand and status rows are hidden, and two
        // social links are blanked.
        JsonObject company = backend.server.db.getAsJsonObject("company");
        company.getAsJsonArray("about_menu").remove(0);
        company.getAsJsonArray("about_menu").remove(0);
        company.getAsJsonObject("job_submission").addProperty("show_btn", false);
        company.getAsJsonObject("social_media").addProperty("facebook", "");
        company.getAsJsonObject("social_media").addProperty("linkedin", "");
        company.getAsJsonObject("settings").addProperty("show_on_demand", false);
        company.getAsJsonObject("settings").addProperty("show_application_status_menu", false);
        pref.save("SELECTED_OFFICE_WEBSITE_URL", "sourceology.example/austin");
        open();
        openDrawer();
        click("Jobs");
        assertRows("Home", "Jobs", "List", "Alerts2", "Matches4", "Career Resources", "Contact Us", "Blog", "About Us",
                "Language", "Help");
        // With facebook and linkedin blank, no icon is left, so the whole social row is gone.
        assertEquals(View.GONE, visibility(R.id.ll_social_media));
        click("About Us");
        assertEquals("http://sourceology.example/austin", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void helpTopicOpensItsScreenWithTheHelpType() {
        open();
        NavController nav = Navigation.findNavController(main, R.id.nav_host_container);
        // Pairs of help-list position and expected help_type; screens holds the destination each
        // should reach, by the same index.
        String[][] topics = {{"0", "apply_job"}, {"2", "add_keyword"}};
        int[] screens = {R.id.job_list_fragment, R.id.job_alert_fragment};
        for (int i = 0; i < topics.length; i++) {
            openDrawer();
            click("Help");
            // Help starts for a result, so the test builds HelpActivity from that intent, taps a
            // topic and feeds its result back to main by hand.
            Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
            HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started).setup().get();
            ListView list = help.findViewById(R.id.list_view);
            int position = Integer.parseInt(topics[i][0]);
            // performItemClick is given a real row view, built from the adapter for that position.
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            shadowOf(main).receiveResult(started, shadowOf(help).getResultCode(), shadowOf(help).getResultIntent());
            settle();
            assertEquals(screens[i], nav.getCurrentDestination().getId());
            assertEquals(topics[i][1], nav.getCurrentBackStackEntry().getArguments().getString("help_type"));
            assertTrue(nav.getCurrentBackStackEntry().getArguments().getBoolean("is_help"));
            // Closed without animation so the next round opens the drawer from a known state.
            drawer().closeDrawer(GravityCompat.START, false);
        }
    }

    @Test
    public void notificationOpensItsScreenWithTheNotificationsValues() {
        open();
        // show_link opens the web view, passing notification_url as web_url.
        route("show_link");
        assertEquals("https://sourceology.example/news", next(WebViewActivity.class).getStringExtra("web_url"));

        // An expired session is renewed and the account asked again before the shifts host opens.
        backend.server.expireTokens();
        route("assign_shift");
        Intent host = next(RapidDeploymentHostActivity.class);
        assertEquals("sh-101", host.getStringExtra("shift_id"));
        assertTrue(host.getBooleanExtra("assign_shift", false));
        assertEquals("m1001", ((Profile) host.getSerializableExtra("profile")).getUserId());
        route("new_shift");
        assertTrue(next(RapidDeploymentHostActivity.class).getBooleanExtra("is_new_shift", false));

        // The member token expired too: the sheet lookup fails, the sheet screen opens with the id.
        route("timesheet");
        Intent sheet = next(TimeSheetActivity.class);
        assertEquals("ts-301", sheet.getStringExtra("time_sheet_id"));
        assertNull(sheet.getSerializableExtra("time_sheet"));
    }

    @Test
    public void notificationInTheBackgroundHandsOffToTheSplash() {
        open();
        // Once paused and stopped, a notification goes to the splash with its extras, and the main
        // screen finishes.
        controller.pause().stop();
        route("show_link");
        Intent splash = next(SplashActivity.class);
        assertEquals("show_link", splash.getStringExtra("notification_type"));
        assertEquals("https://sourceology.example/news", splash.getStringExtra("notification_url"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void resumeSendsTheProfileAndSubscribesJobPositionTopicsOnce() throws Exception {
        // Stores a profile with one answered field and one blank field, an office with
        // coordinates, an alert keyword and a new FCM token. On open, these must appear on the
        // member record.
        UserProfile profile = new UserProfile();
        profile.setFirstName("Janet");
        profile.setLastName("Doe");
        profile.setEmail("jane.doe@example.com");
        profile.setPhoneNumber("+15125550101");
        ProfileSettingsField size = new ProfileSettingsField();
        size.setSlug("shirt_size");
        size.setAnswer("L");
        ProfileSettingsField empty = new ProfileSettingsField();
        empty.setSlug("has_license");
        // .get() blocks until the Room write finishes, so the activity opens with the profile
        // already stored.
        RoomDb.databaseWriteExecutor.submit(() -> RoomDb.getDatabase(AppController.getInstance()).profileDao()
                .storeProfile(profile, Arrays.asList(size, empty), new JobIndustry(), new ArrayList<>())).get();
        Contact office = new Contact();
        office.setId("austin");
        office.setGeoLat("30.2672");
        office.setGeoLong("-97.7431");
        AppController.getInstance().getDBAccess().storeContacts(Collections.singletonList(office));
        AppController.getInstance().getDBAccess().storeAlerts("welder");
        pref.save("com.lanletia.helpers.FIREBASE_TOKEN.sourceology", "fcm-1");
        pref.save("has_new_fcm_token", true);

        open();
        JsonObject member = backend.server.find("users", "user_id", "m1001");
        // has_new_fcm_token is cleared once the update is done, so waiting on it places the checks
        // after the update.
        Await.until(() -> !pref.getBoolean("has_new_fcm_token"));
        assertEquals("fcm-1", member.get("firebase_token").getAsString());
        assertEquals("30.2672,-97.7431", member.get("latitude").getAsString() + "," + member.get("longitude").getAsString());
        // Only the answered field goes into users_meta; has_license, which has no answer, is left
        // out.
        assertEquals("{\"shirt_size\":\"L\"}", member.get("users_meta").getAsString());
        assertTrue(member.get("keywords").getAsString().contains("welder"));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("jt-rn-android"));

        // After unsubscribing by hand, a second resume must not subscribe again once the
        // registered flag is set, leaving no topics.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("jt-rn-android");
        controller.pause().resume();
        settle();
        assertTrue(pref.getBoolean("com.lanletia.sourceologyisUserRegisteredToPositionTopic"));
        assertTrue(FirebaseMessaging.getInstance().getTopics().isEmpty());
    }

    @Test
    public void jobListOnlyResumeSendsTheMembersOwnUsersMeta() {
        // With on-demand off and no local profile, the users_meta sent is the member's existing
        // one: shirt_size M and has_license Yes.
        backend.server.db.getAsJsonObject("company").getAsJsonObject("settings").addProperty("show_on_demand", false);
        pref.save("com.lanletia.helpers.FIREBASE_TOKEN.sourceology", "fcm-2");
        JsonObject member = backend.server.find("users", "user_id", "m1001");
        open();
        // Waits until the token has reached the backend record.
        Await.until(() -> member.has("firebase_token"));
        assertEquals("fcm-2", member.get("firebase_token").getAsString());
        assertEquals("{\"shirt_size\":\"M\",\"has_license\":\"Yes\"}", member.get("users_meta").getAsString());
    }

    private void open() {
        // setup() takes the activity through create, start, resume and visible before the first
        // settle.
        controller = Robolectric.buildActivity(MainActivityV4.class).setup();
        main = controller.get();
        settle();
    }

    private void route(String type) {
        // Delivers a new intent to the running activity, carrying the URL, shift id and sheet id
        // that the route tests read back.
        controller.newIntent(new Intent(main, MainActivityV4.class).putExtra("notification_type", type)
                .putExtra("notification_url", "https://sourceology.example/news").putExtra("shift_id", "sh-101")
                .putExtra("time_sheet_id", "ts-301"));
    }

    private Intent next(Class<? extends Activity> screen) {
        // A one-element array lets the lambda keep the intent it polled, because a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        Await.until(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private DrawerLayout drawer() {
        return main.findViewById(R.id.drawer_layout);
    }

    private void openDrawer() {
        // Opened without animation; the list fills asynchronously, so the helper waits until it is
        // visible, then settles.
        drawer().openDrawer(GravityCompat.START, false);
        Await.until(() -> main.findViewById(R.id.rv_menus).getVisibility() == View.VISIBLE);
        settle();
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    /** Waits for the shown rows to be these titles, each followed by its counter when one shows. */
    private void assertRows(String... titles) {
        // Polls with a settle before each compare. On timeout, assertEquals compares once more so
        // the failure shows both lists.
        try {
            Await.until(() -> {
                settle();
                return rows().equals(Arrays.asList(titles));
            });
        } catch (AssertionError timedOut) {
            assertEquals(Arrays.asList(titles), rows());
        }
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        ViewGroup menus = main.findViewById(R.id.rv_menus);
        for (int i = 0; i < menus.getChildCount(); i++) {
            TextView counter = menus.getChildAt(i).findViewById(R.id.tv_counter);
            // Each row's text is its title, plus its counter text only when the counter is
            // visible.
            rows.add(((TextView) menus.getChildAt(i).findViewById(R.id.tv_title)).getText()
                    + (counter.getVisibility() == View.VISIBLE ? counter.getText().toString() : ""));
        }
        return rows;
    }

    private void click(String title) {
        ViewGroup menus = main.findViewById(R.id.rv_menus);
        for (int i = 0; i < menus.getChildCount(); i++) {
            View row = menus.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                row.performClick();
                settle();
                return;
            }
        }
        // Listing the rows shown makes a missing title easy to diagnose.
        throw new AssertionError("No row " + title + " in " + rows());
    }

    private void settle() {
        // Twenty rounds of 50 ms looper time and a 10 ms real sleep give about 1000 ms of
        // main-looper time and 200 ms of wall time, so work on other threads can post back and
        // layout can catch up.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes an assertion failure, since the test cannot keep waiting.
                throw new AssertionError(e);
            }
            Await.layout(main);
        }
    }
}
