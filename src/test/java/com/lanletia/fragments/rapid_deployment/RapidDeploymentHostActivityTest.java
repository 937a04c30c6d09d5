/*
 * Drives RapidDeploymentHostActivity under Robolectric against the Backend rule's server. It
 * covers sign-in by email and SMS code, the profile form for new and stored accounts, the PIN, and
 * the shifts dashboard. Each test first opens the host through open, which waits until the nav
 * host has a primary fragment. It then acts through small helpers: type sets text, click performs
 * a click and drains the main looper, and screen names the current fragment. Server records come
 * from backend.server, the SMS code from log lines tagged SMS, and Room data through stored, which
 * waits for the first non-null LiveData value. host is reassigned by open and read by the view,
 * row, answer and choose helpers, so open must run before any of them.
 */
package com.lanletia.fragments.rapid_deployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanletia.AppController;
import com.lanletia.MainActivityV4;
import com.lanletia.PinActivity;
import com.lanletia.R;
import com.lanletia.database.room_db.RoomDb;
import com.lanletia.firebase.LanleTiaMessagingService;
import com.lanletia.fragments.rapid_deployment.model.JobIndustry;
import com.lanletia.fragments.rapid_deployment.model.Profile;
import com.lanletia.fragments.rapid_deployment.profile.dao.ProfileDao;
import com.lanletia.fragments.rapid_deployment.profile.job_industry.JobIndustryActivity;
import com.lanletia.fragments.rapid_deployment.profile.job_title.JobTitle;
import com.lanletia.fragments.rapid_deployment.profile.job_title.JobTitleSelectionActivity;
import com.lanletia.fragments.rapid_deployment.profile.presenter.ProfilePresenter;
import com.lanletia.helpers.LiveDataUtil;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.interfaces.AcceptOnDemandJobOfferListener;
import com.lanletia.models.User;
import com.lanletia.models.UserProfile;
import com.lanletia.testing.Await;
import com.lanletia.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/** The shifts host as a user meets it: sign-in by email and code, the profile form, the PIN and the shifts dashboard. */
@RunWith(RobolectricTestRunner.class)
public class RapidDeploymentHostActivityTest {
    /**
     * Preference keys for the session token, the signed-in user id and the PIN; tests read them to
     * see what sign-in stored and write them to set up a session.
     */
    private static final String TOKEN = "com.lanletia.sourceology_staff_up_app_rapid_deployment_token";
    private static final String USER_ID = "com.lanletia.sourceology_staff_up_app_rapid_deployment_user_id";
    private static final String PIN = "com.lanletia.sourceology_staff_up_app_rapid_deployment_pin";

    @Rule
    public final Backend backend = new Backend();
    /**
     * Both come from the application instance and persist state that the tests assert on after
     * driving the UI.
     */
    private final PreferenceHelper pref = AppController.getInstance().preferenceHelper;
    private final ProfileDao dao = RoomDb.getDatabase(AppController.getInstance()).profileDao();
    /**
     * Activity under test; open replaces it, and view, row, choose and answer all read it.
     */
    private RapidDeploymentHostActivity host;

    @Test
    public void signInSendsTheCodeVerifiesItAndReachesThePinScreen() {
        User user = new User();
        user.setUserID("m1001");
        user.setEmail("jane.doe@example.com");
        // A user already in the local database is what prefills the email field that is checked
        // below.
        AppController.getInstance().getDBAccess().storeUser(user);
        open(new Intent());
        assertEquals("jane.doe@example.com", text(R.id.et_email));

        click(R.id.btn_continue);
        // Continue sends the code, and the wait ends once a log line tagged SMS exists and sms()
        // can return it.
        Await.until(() -> sms() != null);
        assertEquals("OTPFragment", screen());
        // Only the last four digits of the number on file, +1 512-555-0101, are shown.
        assertEquals("We sent a verification code to the phone number ending in 0101.", text(R.id.tv_desc));
        assertTrue(lastSms().startsWith("To +1 512-555-0101: "));

        // The code parsed from the SMS log line is typed and submitted, which leads to the PIN
        // screen once verification completes.
        type(R.id.et_otp, sms());
        click(R.id.btn_submit);
        Await.until(() -> screen().equals("PinFragment"));
        // A verified sign-in leaves a token, the user id, topic subscriptions for the user,
        // industry and job title, and a Room copy of the profile and its positions.
        assertTrue(pref.getString(TOKEN).startsWith("shift-"));
        assertEquals("m1001", pref.getString(USER_ID));
        assertEquals("jane.doe@example.com", AppController.getInstance().getDBAccess().getUser().getEmail());
        assertTrue(FirebaseMessaging.getInstance().getTopics().containsAll(Arrays.asList("m1001-android", "ind-health-android", "jt-rn-android")));
        assertEquals("m1001", stored(dao.getUserProfile()).getUserId());
        assertEquals("jt-rn", stored(dao.getJobPositions()).get(0).getJobId());
    }

    @Test
    public void emptyOrWrongCodeIsRefusedAndResendWaitsAMinute() {
        open(new Intent());
        type(R.id.et_email, "jane.doe@example.com");
        click(R.id.btn_continue);
        Await.until(() -> sms() != null);

        // Submitting with the code field empty only sets an inline error.
        click(R.id.btn_submit);
        assertEquals("cannot be blank", String.valueOf(((EditText) view(R.id.et_otp)).getError()));
        // Chooses a six-digit code that always differs from the one sent: if the SMS carried
        // 123456, 654321 is typed, otherwise 123456.
        type(R.id.et_otp, sms().equals("123456") ? "654321" : "123456");
        click(R.id.btn_submit);
        Await.until(() -> "Invalid verification code.".equals(dialog()));
        assertEquals("OTPFragment", screen());
        // A rejected code keeps the OTP screen and stores no token.
        assertNull(pref.getString(TOKEN));

        // Asking to resend disables the send card. At 59 seconds of main-looper time it is still
        // disabled, and one more second enables it, so the wait lasts more than 59 and at most 60
        // seconds.
        click(R.id.tv_did_not_receive_otp);
        assertFalse(view(R.id.card_send_otp).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(view(R.id.card_send_otp).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view(R.id.card_send_otp).isEnabled());
    }

    @Test
    public void instantPhoneVerificationSignsInWithoutACode() {
        // An auto-retrieved code for this number lets phone verification finish without typing;
        // sms() stays null because no SMS log line is written.
        FirebaseAuth.getInstance().getFirebaseAuthSettings().setAutoRetrievedSmsCodeForPhoneNumber("+15125550101", "246810");
        open(new Intent());
        type(R.id.et_email, "jane.doe@example.com");
        click(R.id.btn_continue);

        Await.until(() -> screen().equals("PinFragment"));
        assertEquals("m1001", pref.getString(USER_ID));
        assertNull(sms());
    }

    @Test
    public void registrationIsSavedOnTheStandInAndVerifiedUnderTheNewUserId() throws Exception {
        open(new Intent());
        // An email with no account leads to the profile form rather than the OTP screen, and the
        // email is carried over into the form.
        type(R.id.et_email, "pat.ray@example.com");
        click(R.id.btn_continue);
        awaitForm();
        assertEquals("pat.ray@example.com", text(R.id.et_email));
        type(R.id.et_first_name, "Pat");
        type(R.id.et_last_name, "Ray");
        type(R.id.et_phone, "5125550177");
        pickGender();
        ((Spinner) row(R.id.rv_other_data, 0).findViewById(R.id.sp_options)).setSelection(3);
        pickIndustryAndPosition();
        pickAvatar();

        // Saving registers the user on the server and sends a code to the new phone number; the
        // server record is checked while the OTP screen is still showing.
        click(R.id.btn_save);
        Await.until(() -> sms() != null);
        JsonObject user = backend.server.find("users", "email", "pat.ray@example.com");
        assertEquals("female", user.get("gender").getAsString());
        assertEquals("ind-wh", user.get("industry").getAsString());
        assertEquals("jt-pick", user.getAsJsonArray("job_positions").get(0).getAsJsonObject().get("id").getAsString());
        // users_meta is stored as a JSON string, so both sides are parsed and compared as JSON
        // rather than as text; spinner position 3 of the first custom question gives L.
        assertEquals(JsonParser.parseString("{\"shirt_size\":\"L\"}"), JsonParser.parseString(user.get("users_meta").getAsString()));
        // No days were chosen on the form, yet availability holds Monday to Friday.
        assertEquals("[\"mon\",\"tue\",\"wed\",\"thu\",\"fri\"]", user.getAsJsonObject("availability").get("days").toString());
        assertEquals("OTPFragment", screen());
        assertTrue(lastSms().startsWith("To +1 512-555-0177: "));

        type(R.id.et_otp, sms());
        click(R.id.btn_submit);
        Await.until(() -> screen().equals("PinFragment"));
        // After verification the stored user id is the user_id the server assigned to the new
        // record.
        assertEquals(user.get("user_id").getAsString(), pref.getString(USER_ID));
        assertTrue(user.get("avatar").getAsString().contains("profile_images/"));
    }

    @Test
    public void incompleteAccountWithAnIndustryButNoPositionsIsCompleted() {
        // Giving m1002 an industry but no positions makes sign-in send this account to the form
        // instead of straight to a code.
        backend.server.find("users", "user_id", "m1002").addProperty("industry", "ind-health");
        open(new Intent());
        type(R.id.et_email, "sam.lee@example.com");
        click(R.id.btn_continue);
        awaitForm();
        pickGender();
        ((Spinner) row(R.id.rv_other_data, 0).findViewById(R.id.sp_options)).setSelection(3);
        pickIndustryAndPosition();

        click(R.id.btn_save);
        Await.until(() -> sms() != null);
        assertEquals("OTPFragment", screen());
        // The industry picked on the form replaces the one the account had.
        assertEquals("ind-wh", backend.server.find("users", "user_id", "m1002").get("industry").getAsString());
    }

    @Test
    public void saveChecksEachFieldInOrderAndSendsNothingUntilAllPass() {
        open(new Intent());
        // An address with no domain still passes Continue; it is only rejected later, on the form.
        type(R.id.et_email, "pat.ray");
        click(R.id.btn_continue);
        awaitForm();

        // Each saveError clicks Save and reads one field's error, so the order of fixes below pins
        // the validation order: first name, last name, email format then blank, phone blank then
        // length, gender, custom questions, industry, positions.
        assertEquals("cannot be blank", saveError(R.id.et_first_name));
        type(R.id.et_first_name, "Pat");
        assertEquals("cannot be blank", saveError(R.id.et_last_name));
        type(R.id.et_last_name, "Ray");
        assertEquals("Invalid email address", saveError(R.id.et_email));
        type(R.id.et_email, "");
        assertEquals("cannot be blank", saveError(R.id.et_email));
        type(R.id.et_email, "pat.ray@example.com");
        assertEquals("cannot be blank", saveError(R.id.et_phone));
        // Two digits are not blank but fail the phone check.
        type(R.id.et_phone, "12");
        assertEquals("Invalid phone number", saveError(R.id.et_phone));
        type(R.id.et_phone, "5125550177");
        assertEquals("cannot be blank", saveError(R.id.et_gender));
        pickGender();
        // Custom-question errors come as a dialog rather than an inline error: first the required
        // shirt size, then the URL answer in the fourth row.
        click(R.id.btn_save);
        assertEquals("Shirt size is required", dialog());
        ((Spinner) row(R.id.rv_other_data, 0).findViewById(R.id.sp_options)).setSelection(3);
        ((EditText) row(R.id.rv_other_data, 3).findViewById(R.id.et_answer)).setText("not a link");
        click(R.id.btn_save);
        assertEquals("Invalid URL", dialog());
        ((EditText) row(R.id.rv_other_data, 3).findViewById(R.id.et_answer)).setText("https://pat.example");
        click(R.id.btn_save);
        // Missing industry and positions are reported by toast instead.
        assertEquals("Please select a job industry", ShadowToast.getTextOfLatestToast());
        click(R.id.btn_job_industry);
        answer(JobIndustryActivity.class, list -> ((ListView) list).performItemClick(null, 1, 1));
        click(R.id.btn_save);
        assertEquals("Please select at least one job position", ShadowToast.getTextOfLatestToast());
        // No failed save created a user on the server.
        assertNull(backend.server.find("users", "email", "pat.ray@example.com"));
    }

    @Test
    public void profilePageUploadsTheNewAvatarFirstAndMovesTheTopics() throws Exception {
        // Signs m1001 in on the server; openProfilePage then stores the local profile and
        // subscribes the old topics so their removal can be checked.
        backend.signIn("m1001");
        openProfilePage();
        assertEquals("Jane", text(R.id.et_first_name));
        assertEquals("Healthcare", text(R.id.btn_job_industry));
        assertEquals("07:00 AM", text(R.id.btn_start_time));
        // The first custom question's spinner shows the stored answer M.
        assertEquals("M", ((Spinner) row(R.id.rv_other_data, 0).findViewById(R.id.sp_options)).getSelectedItem());
        // The stored profile keeps no gender, so it is picked again.
        pickGender();
        pickAvatar();
        pickIndustryAndPosition();

        // After saving, the server has the new industry and an avatar path, and the topic
        // subscriptions have moved from the old industry and position to the new ones.
        click(R.id.btn_save);
        Await.until(() -> "Your profile was updated.".equals(dialog()));
        JsonObject user = backend.server.find("users", "user_id", "m1001");
        assertEquals("ind-wh", user.get("industry").getAsString());
        assertTrue(user.get("avatar").getAsString().contains("profile_images/"));
        // The days come from the stored mon,sat string, which the form left unchanged.
        assertEquals("[\"mon\",\"sat\"]", user.getAsJsonObject("availability").get("days").toString());
        Set<String> topics = FirebaseMessaging.getInstance().getTopics();
        assertTrue(topics.containsAll(Arrays.asList("m1001-android", "ind-wh-android", "jt-pick-android")));
        assertFalse(topics.contains("ind-health-android") || topics.contains("jt-rn-android"));
        // The new industry is also written to Room.
        assertEquals("ind-wh", stored(dao.getJobIndustry()).getId());
    }

    @Test
    public void cancelledPhotoLeavesTheAvatarAsItWas() throws Exception {
        backend.signIn("m1001");
        openProfilePage();
        pickGender();
        // Registers an activity for ACTION_IMAGE_CAPTURE so the host finds a camera to start, and
        // grants the camera permission so no permission prompt intervenes.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Reset before the camera path so FileProvider builds its roots against this test's data
        // directory.
        clearFileProviderRoots();
        click(R.id.iv_camera);
        // Option 0 of the image sheet is the camera; the started capture is then answered with
        // RESULT_CANCELED and no data.
        choose("upload_image_selection_bottom_sheet", 0);
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle();

        click(R.id.btn_save);
        Await.until(() -> "Your profile was updated.".equals(dialog()));
        // The saved record gets no avatar field, and the host keeps no registration image path.
        assertFalse(backend.server.find("users", "user_id", "m1001").has("avatar"));
        assertNull(host.imageFilePathFromRegistration);
    }

    @Test
    public void failedCustomQuestionsStopTheSaveAndTheStoredAnswersStay() throws Exception {
        backend.signIn("m1001");
        // With the company entry removed the save must stop early, so the server keeps the answers
        // it already had.
        backend.server.db.remove("company");
        open(new Intent().putExtra("user_profile", storeJanesLocalProfile()).putExtra("is_profile_page", true));
        // Unlike awaitForm, this does not wait for the question list's adapter.
        Await.until(() -> screen().equals("RapidDeploymentProfileFragment") && view(R.id.pb_industry).getVisibility() == View.GONE);
        Await.quiet();
        pickGender();

        click(R.id.btn_save);
        Await.quiet();
        // The server still holds the earlier answers, including has_license, which the local
        // profile never had.
        assertEquals("{\"shirt_size\":\"M\",\"has_license\":\"Yes\"}", backend.server.find("users", "user_id", "m1001").get("users_meta").getAsString());
    }

    @Test
    public void changedEmailOfAnotherAccountTakesThatAccountOver() throws Exception {
        backend.signIn("m1001");
        openProfilePage();
        pickGender();
        // This address belongs to account u2001. Saving Jane's form with it writes her details
        // onto u2001 and switches the session to that id, while m1001 keeps its old email.
        type(R.id.et_email, "alex.kim@example.com");

        click(R.id.btn_save);
        Await.until(() -> "Your profile was updated.".equals(dialog()));
        assertEquals("Jane", backend.server.find("users", "user_id", "u2001").get("first_name").getAsString());
        assertEquals("jane.doe@example.com", backend.server.find("users", "user_id", "m1001").get("email").getAsString());
        assertEquals("u2001", pref.getString(USER_ID));
        assertEquals("u2001", AppController.getInstance().getDBAccess().getUser().getUserID());
        // The user topic subscription follows the switch from m1001 to u2001.
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("u2001-android"));
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("m1001-android"));
        // The account taken over awaits verification.
        assertEquals(View.VISIBLE, view(R.id.card_verification_message).getVisibility());
    }

    @Test
    public void pinIsStoredAndCheckedAtStartAndAShiftOfferIsAccepted() {
        backend.signIn("m1001");
        // A one-element array lets the anonymous listener set a value that the test then waits on.
        Profile[] account = {null};
        new ProfilePresenter(AppController.getInstance()).getAccountInfo(new ProfilePresenter.OnGetAccountInfoListener() {
            @Override
            public void onFailedGetAccountInfo(String message) {
            }

            @Override
            public void onSuccessGetAccountInfo(Profile profile) {
                account[0] = profile;
            }

            @Override
            public void onSessionExpired() {
            }
        });
        Await.until(() -> account[0] != null);
        // Opening with a profile and a shift id lands directly on the PIN screen.
        open(new Intent().putExtra("profile", account[0]).putExtra("shift_id", "sh-105"));
        assertEquals("PinFragment", screen());
        // A two-digit PIN is refused inline; the four-digit one is accepted and leads on to the
        // shifts dashboard.
        type(R.id.et_pin, "12");
        click(R.id.btn_save_pin);
        assertEquals("The PIN must have 4 digits", String.valueOf(((EditText) view(R.id.et_pin)).getError()));
        type(R.id.et_pin, "1234");
        click(R.id.btn_save_pin);

        // Waits until one offer and two available shifts have loaded before acting on the offer
        // row.
        Await.until(() -> count(R.id.rv_job_offers) == 1 && count(R.id.rv_available_shifts) == 2);
        assertEquals("RN float pool - St. David's Medical Center", ((TextView) row(R.id.rv_job_offers, 0).findViewById(R.id.tv_title)).getText().toString());
        row(R.id.rv_job_offers, 0).findViewById(R.id.btn_accept).performClick();
        Await.until(() -> "You accepted the offer.".equals(dialog()));
        assertEquals("accepted", backend.server.find("offers", "_id", "of-201").get("status").getAsString());

        // A fresh PinActivity checks against the stored PIN: pressing 1, 2, 3, 4 and letting 100
        // ms of looper time pass starts MainActivityV4.
        PinActivity gate = Robolectric.buildActivity(PinActivity.class).setup().get();
        for (int button : new int[]{R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4}) gate.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivityV4.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredSessionDuringTheAccountCallIsRenewedAndTheShiftsDashboardFollowsTheMainScreen() throws Exception {
        backend.signIn("m1001");
        storeJanesLocalProfile();
        pref.save(PIN, "1234");
        pref.save("selected_nearest_office", "austin");
        AppController.activityResumed();
        MainActivityV4 main = Robolectric.buildActivity(MainActivityV4.class).setup().get();
        // The on-demand count text being filled shows that the main screen has loaded its data.
        Await.until(() -> ((TextView) main.findViewById(R.id.tv_ondemand_count)).getText().length() > 0);
        int[] heard = {0};
        // Wraps the main screen's listener to record the status it receives while still forwarding
        // it to the dashboard.
        AcceptOnDemandJobOfferListener dashboard = main.acceptOnDemandJobOfferListener;
        main.acceptOnDemandJobOfferListener = status -> {
            heard[0] = status;
            dashboard.onAcceptJobOffer(status);
        };

        // With an expired token in place, the account call made on the way to the dashboard meets
        // an expired session, which must be renewed.
        pref.save(TOKEN, "shift-jane-expired");
        main.findViewById(R.id.card_ondemand).performClick();
        Await.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The intent the main screen started becomes the host.
        open(shadowOf(main).getNextStartedActivity());
        Await.until(() -> screen().equals("ShiftDashboardFragment") && count(R.id.rv_job_offers) == 2);
        // A renewed token has replaced the expired one.
        assertFalse(pref.getString(TOKEN).equals("shift-jane-expired"));

        // Declining the second offer reports status 2 through the listener, removes the offer from
        // the list and marks it declined on the server.
        row(R.id.rv_job_offers, 1).findViewById(R.id.btn_decline).performClick();
        Await.until(() -> heard[0] == 2 && count(R.id.rv_job_offers) == 1);
        assertEquals("declined", backend.server.find("offers", "_id", "of-202").get("status").getAsString());

        // Adds a pending offer to the server data, then delivers a new_shift push through the
        // messaging service; the dashboard then shows a second offer again.
        backend.server.db.getAsJsonArray("offers").add(JsonParser.parseString("{\"_id\":\"of-203\",\"userID\":\"m1001\",\"shiftID\":\"sh-104\",\"status\":\"pending\"}"));
        Robolectric.setupService(LanleTiaMessagingService.class).onMessageReceived(new RemoteMessage.Builder("m1001-android")
                .addData("type", "new_shift").addData("shiftID", "sh-104").build());
        Await.until(() -> count(R.id.rv_job_offers) == 2);
    }

    /**
     * Builds and sets up the host with the intent's component forced to this activity, then waits
     * for a primary navigation fragment and drains the looper so the first screen settles.
     */
    private void open(Intent intent) {
        host = Robolectric.buildActivity(RapidDeploymentHostActivity.class,
                intent.setClass(AppController.getInstance(), RapidDeploymentHostActivity.class)).setup().get();
        Await.until(() -> !screen().isEmpty());
        idle();
    }

    /**
     * Subscribes the old topics so tests can check that saving drops them.
     */
    private void openProfilePage() throws Exception {
        UserProfile stored = storeJanesLocalProfile();
        for (String topic : new String[]{"m1001-android", "ind-health-android", "jt-rn-android"})
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        open(new Intent().putExtra("user_profile", stored).putExtra("is_profile_page", true));
        awaitForm();
    }

    /** Jane's profile as the sign-in stores it. */
    private UserProfile storeJanesLocalProfile() throws Exception {
        UserProfile profile = new UserProfile();
        profile.setUserId("m1001");
        profile.setFirstName("Jane");
        profile.setLastName("Doe");
        profile.setEmail("jane.doe@example.com");
        profile.setPhoneNumber("+15125550101");
        profile.setAvailableDays("mon,sat");
        profile.setAvailableTime("07:00 AM - 07:00 PM");
        com.lanletia.models.ProfileSettingsField answer = new com.lanletia.models.ProfileSettingsField();
        answer.setSlug("shirt_size");
        answer.setAnswer("M");
        JobIndustry industry = new JobIndustry();
        industry.setId("ind-health");
        JobTitle position = new JobTitle();
        position.setJobId("jt-rn");
        position.setTitle("Registered Nurse");
        // Runs the write on the Room write executor and blocks on get, so the profile, its shirt
        // size answer, industry and position are all stored before the host opens.
        RoomDb.databaseWriteExecutor.submit(() -> dao.storeProfile(profile, Collections.singletonList(answer),
                industry, Collections.singletonList(position))).get();
        return profile;
    }

    /**
     * The form counts as ready only when it is the current screen, the industry progress bar is
     * gone and the question list has an adapter, which row and count on rv_other_data need.
     */
    private void awaitForm() {
        Await.until(() -> screen().equals("RapidDeploymentProfileFragment") && view(R.id.pb_industry).getVisibility() == View.GONE
                && ((RecyclerView) view(R.id.rv_other_data)).getAdapter() != null);
    }

    private void pickGender() {
        // Focusing the gender field opens the gender sheet; option 1 is what the registration test
        // reads back as female.
        view(R.id.et_gender).requestFocus();
        choose("gender_bottom_sheet", 1);
    }

    /**
     * Chooses position 1 in the industry list, then opens title selection from the first position
     * row, checks the first title and clicks the screen's second child view to return the choice.
     */
    private void pickIndustryAndPosition() {
        click(R.id.btn_job_industry);
        answer(JobIndustryActivity.class, list -> ((ListView) list).performItemClick(null, 1, 1));
        row(R.id.rv_job_position, 0).findViewById(R.id.tv_title).performClick();
        answer(JobTitleSelectionActivity.class, screen -> {
            ((ListView) screen.getChildAt(0)).setItemChecked(0, true);
            screen.getChildAt(1).performClick();
        });
    }

    /** Picks a PNG from storage through the document picker. */
    private void pickAvatar() throws Exception {
        // A 4x4 PNG written to the cache directory, returned as the picker's result through a
        // FileProvider URI.
        File image = new File(host.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        clearFileProviderRoots();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(R.id.iv_camera);
        // Option 1 of the image sheet is the document picker.
        choose("upload_image_selection_bottom_sheet", 1);
        Intent picker = shadowOf(host).getNextStartedActivity();
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(host, host.getString(R.string.content_provider), image)));
        idle();
    }

    /** FileProvider keeps the roots it read first, which hold an earlier test's data directory. */
    private static void clearFileProviderRoots() throws Exception {
        // Replaces the private static sCache map by reflection, so FileProvider reads its roots
        // afresh.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        roots.set(null, new HashMap<>());
    }

    /** Runs the screen the form started, lets the user choose on it and hands its result back. */
    private void answer(Class<? extends Activity> screen, Consumer<ViewGroup> choose) {
        // Takes the activity the host started, checks that it is the expected screen and runs it
        // with that intent. It then lets choose act on its root content view and passes the
        // picker's result code and intent back to the host.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(screen, started).setup().get();
        choose.accept((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0));
        shadowOf(host).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    private void choose(String sheet, int option) {
        // Draining first lets the bottom sheet be added before it is looked up by tag in the
        // current screen's child fragment manager.
        idle();
        DialogFragment shown = (DialogFragment) current().getChildFragmentManager().findFragmentByTag(sheet);
        ((ViewGroup) shown.getView()).getChildAt(option).performClick();
        // Draining again lets the choice take effect before the caller checks anything.
        idle();
    }

    private String saveError(int field) {
        click(R.id.btn_save);
        return String.valueOf(((EditText) view(field)).getError());
    }

    private Fragment current() {
        // The nav host's primary navigation fragment is the screen being shown; it can be null
        // before the first screen is set.
        return host.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private String screen() {
        Fragment fragment = current();
        return fragment == null ? "" : fragment.getClass().getSimpleName();
    }

    private View row(int list, int position) {
        RecyclerView rows = view(list);
        // Measuring and laying out at 1000 by 3000 pixels makes the RecyclerView bind its rows so
        // findViewByPosition can return them; a row outside that area comes back null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        return rows.getLayoutManager().findViewByPosition(position);
    }

    private int count(int list) {
        RecyclerView rows = view(list);
        // Gives -1 when the list is not in the current layout, so waits on counts keep polling
        // instead of throwing.
        return rows == null ? -1 : rows.getAdapter().getItemCount();
    }

    private <T extends View> T view(int id) {
        return host.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialog() {
        Dialog shown = ShadowDialog.getLatestDialog();
        // Gives the message text only while the latest dialog is still showing, and null when
        // there is no dialog or it has no standard message view.
        TextView message = shown == null || !shown.isShowing() ? null : shown.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static String lastSms() {
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("SMS");
        // The last SMS log line, or null when none has been logged.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).msg;
    }

    /** The code of the last text message. */
    private static String sms() {
        String sms = lastSms();
        // Keeps the six digits between ": " and " is"; a line shaped like "To +1 512-555-0101:
        // 123456 is ..." gives 123456. A line without that pattern comes back unchanged.
        return sms == null ? null : sms.replaceAll(".*: (\\d{6}) is.*", "$1");
    }

    @SuppressWarnings("unchecked")
    private static <T> T stored(LiveData<T> data) {
        Object[] value = {null};
        // Observes once and waits for a non-null value, so a LiveData that only ever emits null
        // keeps the wait polling.
        LiveDataUtil.observeOnce(data, v -> value[0] = v);
        Await.until(() -> value[0] != null);
        return (T) value[0];
    }
}
