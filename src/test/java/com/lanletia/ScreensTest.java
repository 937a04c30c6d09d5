/*
 * Drives MainActivityV4 under Robolectric through three tables of inputs (notification intents,
 * drawer rows and dashboard views) and checks where each one leads. Each table pairs an input with
 * either an Integer navigation destination id or an Activity class, and expect() branches on that
 * type. The activity, its controller and its NavController are made once per test in
 * openMainScreen and shared by every row of that test, so each loop must leave the screen in a
 * state the next row can start from. settle() is how every step lets the main looper and layout
 * catch up.
 */
package com.lanletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.lanletia.chat.ChatActivity;
import com.lanletia.fragments.CareerResourcesActivity;
import com.lanletia.fragments.ContactsActivity;
import com.lanletia.fragments.LanguageSettingsActivity;
import com.lanletia.fragments.application_status.ApplicationStatusActivity;
import com.lanletia.fragments.help.HelpActivity;
import com.lanletia.fragments.onboarding.OnBoardingHostActivity;
import com.lanletia.fragments.rapid_deployment.RapidDeploymentHostActivity;
import com.lanletia.profile.ProfileActivity;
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

/**
 * Every screen the drawer, the dashboard cards and the notification routes of the main screen
 * reach opens: the right activity is started and opens without error, or the right destination
 * is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The rule is used here only through signIn, which runs before the activity is built.
     */
    @Rule
    public final Backend backend = new Backend();
    /**
     * Kept so that notification routes can be delivered to the same running activity through
     * newIntent.
     */
    private ActivityController<MainActivityV4> controller;
    private MainActivityV4 main;
    /**
     * Resolved from the nav host container; the Integer entries in the tables are compared with
     * its current destination.
     */
    private NavController nav;

    @Before
    public void openMainScreen() {
        backend.signIn("m1001");
        // These preference and lifecycle calls come before buildActivity so that the screen's
        // setup already sees them.
        AppController.getInstance().preferenceHelper.save("selected_nearest_office", "austin");
        AppController.activityResumed();
        // setup() runs the activity through create, start and resume, so the views and nav host
        // exist on the next line.
        controller = Robolectric.buildActivity(MainActivityV4.class).setup();
        main = controller.get();
        nav = Navigation.findNavController(main, R.id.nav_host_container);
        settle();
    }

    @Test
    public void notificationRoutesOpenTheirScreens() {
        // open_profile appears twice: the preference saved in the loop decides which of its two
        // targets it must reach.
        Object[][] routes = {
                {"show_joblist", R.id.job_list_fragment}, {"new_matches", R.id.job_matches_fragment},
                {"show_resources", CareerResourcesActivity.class}, {"show_link", WebViewActivity.class},
                {"application_status", ApplicationStatusActivity.class}, {"show_messages", ChatActivity.class},
                {"new_chat", ChatActivity.class}, {"open_profile", RapidDeploymentHostActivity.class},
                {"assign_shift", RapidDeploymentHostActivity.class}, {"new_shift", RapidDeploymentHostActivity.class},
                {"onboarding", OnBoardingHostActivity.class}, {"timekeeping", TimeSheetActivity.class},
                {"timesheet", TimeSheetActivity.class}, {"open_profile", ProfileActivity.class}};
        for (Object[] route : routes) {
            // Job-list clients get the plain profile screen, everyone else the shifts host's.
            AppController.getInstance().preferenceHelper.save("is_non_on_demand_client", route[1] == ProfileActivity.class);
            // Every route gets the same URL, shift and time-sheet extras, so a route that reads
            // one of them finds it whatever its type.
            Intent intent = new Intent(main, MainActivityV4.class).putExtra("notification_type", (String) route[0])
                    .putExtra("notification_url", "https://sourceology.example").putExtra("shift_id", "s1")
                    .putExtra("time_sheet_id", "ts1");
            // Delivers the intent to the activity already running, the way a tap on a notification
            // reaches an open app, instead of building a second activity.
            controller.newIntent(intent);
            expect(route[1]);
        }
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        Object[][] rows = {
                {"Home", R.id.dashboard_fragment}, {"List", R.id.job_list_fragment}, {"Alerts", R.id.job_alert_fragment},
                {"Matches", R.id.job_matches_fragment}, {"Shifts", RapidDeploymentHostActivity.class},
                {"Application Status", ApplicationStatusActivity.class}, {"Career Resources", CareerResourcesActivity.class},
                {"Contact Us", ContactsActivity.class}, {"Language", LanguageSettingsActivity.class},
                {"Help", HelpActivity.class}};
        for (Object[] row : rows) {
            DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
            // Opened without animation so the drawer does not need simulated time to slide in.
            drawer.openDrawer(GravityCompat.START, false);
            View menus = main.findViewById(R.id.rv_menus);
            // Waits until the menu list reports VISIBLE before searching it for row texts.
            Await.until(() -> menus.getVisibility() == View.VISIBLE);
            settle();
            // Every row is preceded by a click on Jobs, and the settle() after it lets the list
            // rebind before the row text is searched; click's result is ignored, so a missing text
            // only shows up as a failed expect.
            click(menus, "Jobs");
            settle();
            click(menus, (String) row[0]);
            expect(row[1]);
            // Closed without animation so the next row reopens the drawer from the closed state.
            drawer.closeDrawer(GravityCompat.START, false);
        }
    }

    @Test
    public void dashboardCardsOpenTheirScreens() {
        // Keys are view ids on the dashboard; only the last one leads to a nav destination rather
        // than to an activity.
        Object[][] cards = {
                {R.id.card_message, ChatActivity.class}, {R.id.card_refer_a_friend, ReferAFriendActivity.class},
                {R.id.card_timekeeping, TimeSheetActivity.class}, {R.id.ll_onboarding, OnBoardingHostActivity.class},
                {R.id.card_ondemand, RapidDeploymentHostActivity.class}, {R.id.iv_profile, RapidDeploymentHostActivity.class},
                {R.id.tv_more_jobs, R.id.job_list_fragment}};
        for (Object[] card : cards) {
            main.findViewById((Integer) card[0]).performClick();
            expect(card[1]);
            // Only a navigation away from the dashboard is undone; an activity start leaves the
            // destination on the dashboard, so the next card is still on screen without a pop.
            if (nav.getCurrentDestination().getId() != R.id.dashboard_fragment) {
                nav.popBackStack();
                settle();
            }
        }
    }

    private void expect(Object screen) {
        if (screen instanceof Integer) {
            settle();
            // Settling comes first because the navigation may have been posted rather than done
            // during the click.
            assertEquals(screen, nav.getCurrentDestination().getId());
            return;
        }
        // A one-element array lets the lambda store the intent it polled, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each expect consumes exactly
        // one started activity.
        Await.until(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(((Class<?>) screen).getName(), next[0].getComponent().getClassName());
        // Building the started activity with its own intent runs its full setup, so a crash or an
        // early finish in its creation shows up here.
        Activity opened = Robolectric.buildActivity((Class<? extends Activity>) screen, next[0]).setup().get();
        settle();
        assertFalse(screen + " closed", opened.isFinishing());
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given one; the click
     * goes to that TextView's parent (the row), and true stops the search at the first match.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            ((View) view.getParent()).performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (click(((ViewGroup) view).getChildAt(i), text))
                    return true;
        }
        return false;
    }

    private void settle() {
        // Forty rounds of 50 ms give two seconds of main-looper time, with Await.layout run on the
        // activity after each round.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Await.layout(main);
        }
    }
}
