/*
 * Robolectric tests that launch the splash, the wizard and the PIN screen against a Backend rule.
 * They check the intent each screen starts, the stored preferences and the backend records.
 * startSplash builds the splash, polls with Await.until until it is finishing and has queued an
 * activity, then takes that intent. The dialog tests instead wait for the latest dialog and press
 * its positive button. Which route the splash takes depends on what a test stores first: no
 * member, a signed-in member, a saved PIN, a raised min_version or a refused member.
 */
package com.lanletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.User;
import com.lanletia.testing.Await;
import com.lanletia.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J1-J3: the app start (SplashActivity), the first-launch wizard and the PIN gate.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Preference key under which a saved PIN makes the splash route to PinActivity, as the end of
     * the wizard test shows.
     */
    private static final String PIN_KEY = "com.lanletia.sourceology_staff_up_app_rapid_deployment_pin";

    /**
     * Rule giving each test a backend whose records server.find and server.db expose for setup and
     * checks.
     */
    @Rule
    public final Backend backend = new Backend();

    /**
     * The same preference store the app reads, taken from the Robolectric application, so saves
     * here steer the screens under test.
     */
    private final PreferenceHelper pref = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());

    /** Starts the splash with the given extras and returns the intent of the screen it opens. */
    private Intent startSplash(Intent launch) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash opens the next screen and finishes from its timer's thread.
        Await.until(() -> splash.isFinishing()
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at,
        // so a later call sees the one after it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent launchIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
    }

    /**
     * Waits for any dialog and casts the latest to AlertDialog; a dialog of another type would
     * throw ClassCastException.
     */
    private AlertDialog awaitDialog() {
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstStartCreatesTheMemberAndOpensTheWizard() {
        // With no member stored, the splash must create one on the backend, store a member token
        // and open the wizard.
        Intent next = startSplash(launchIntent());

        assertEquals(WizardActivity.class.getName(), next.getComponent().getClassName());
        String userId = AppController.getInstance().getDBAccess().getUser().getUserID();
        assertNotNull(backend.server.find("users", "user_id", userId));
        assertNotNull(pref.getString(RetrofitRequest.MEMBER_TOKEN));
    }

    @Test
    public void wizardStoresTheOfficeAndTheNextStartSkipsIt() {
        // Starts the wizard directly and taps the first office once the adapter has loaded at
        // least one row.
        Activity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
        ListView offices = wizard.findViewById(R.id.list_view);
        Await.until(() -> offices.getAdapter() != null && offices.getAdapter().getCount() > 0);
        shadowOf(offices).performItemClick(0);

        // The chosen office id is stored, and its website from the backend record must have been
        // copied into the preferences.
        String office = pref.getString("selected_nearest_office");
        assertEquals(backend.server.find("offices", "id", office).get("website").getAsString(),
                pref.getString("SELECTED_OFFICE_WEBSITE_URL"));
        assertEquals(MainActivityV4.class.getName(),
                shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());

        // With a signed-in member, the splash skips the wizard, forwards the notification extra
        // and creates no user; the unchanged users count shows that.
        backend.signIn("m1001");
        int members = backend.server.db.getAsJsonArray("users").size();
        Intent notification = launchIntent().putExtra("notification_type", "show_messages");
        Intent next = startSplash(notification);
        assertEquals(MainActivityV4.class.getName(), next.getComponent().getClassName());
        assertEquals("show_messages", next.getStringExtra("notification_type"));
        assertEquals(members, backend.server.db.getAsJsonArray("users").size());

        // Once a PIN is saved, the same plain start goes to PinActivity instead.
        pref.save(PIN_KEY, "1234");
        assertEquals(PinActivity.class.getName(), startSplash(launchIntent()).getComponent().getClassName());
    }

    @Test
    public void pinOpensTheMainScreenOnlyWithTheRightDigits() {
        pref.save(PIN_KEY, "1234");
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), PinActivity.class)
                .putExtra("notification_type", "timesheet");
        PinActivity activity = Robolectric.buildActivity(PinActivity.class, launch).setup().get();
        // Deleting with nothing entered must do nothing; the next three digits then fill circles
        // one to three.
        activity.findViewById(R.id.btn_delete).performClick(); // nothing to delete
        for (int id : new int[]{R.id.btn_1, R.id.btn_2, R.id.btn_9})
            activity.findViewById(id).performClick();
        assertEquals(R.drawable.pin_circle_highlighted, circle(activity, R.id.pin3));
        activity.findViewById(R.id.btn_delete).performClick();
        assertEquals(R.drawable.pin_circle, circle(activity, R.id.pin3));
        activity.findViewById(R.id.btn_4).performClick();
        activity.findViewById(R.id.btn_3).performClick(); // 1, 2, 4, 3: wrong
        assertEquals(R.drawable.pin_circle_highlighted, circle(activity, R.id.pin4));
        // Advancing the main looper 600 ms gives the wrong entry time to reset: nothing starts,
        // the activity stays open, and the first and last circles are empty again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals(R.drawable.pin_circle, circle(activity, R.id.pin1));
        assertEquals(R.drawable.pin_circle, circle(activity, R.id.pin4));

        for (int id : new int[]{R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4})
            activity.findViewById(id).performClick();
        // After the right digits, 200 ms of looper time is enough to open the main screen with the
        // notification extra kept and to finish the PIN screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivityV4.class.getName(), next.getComponent().getClassName());
        assertEquals("timesheet", next.getStringExtra("notification_type"));
        assertTrue(activity.isFinishing());
    }

    /**
     * Reads which drawable resource the circle's background came from, which tells a filled circle
     * from an empty one.
     */
    private static int circle(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void outdatedVersionShowsTheStoreDialog() {
        // A min_version of 9.0.0 in the company record triggers the update dialog; its OK starts
        // an ACTION_VIEW intent and ends the splash.
        backend.server.db.getAsJsonObject("company").addProperty("min_version", "9.0.0");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launchIntent()).setup().get();
        AlertDialog dialog = awaitDialog();
        assertEquals("A new version of the app is available. Please update to continue.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(splash).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedTokenShowsTheErrorDialogThatEndsTheSplash() {
        // Storing member m1003 before the splash starts leads to the refusal message checked
        // below; OK on that dialog finishes the splash.
        User blocked = new User();
        blocked.setUserID("m1003");
        AppController.getInstance().getDBAccess().storeUser(blocked);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launchIntent()).setup().get();
        AlertDialog dialog = awaitDialog();
        assertEquals("This member may not sign in.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }
}
