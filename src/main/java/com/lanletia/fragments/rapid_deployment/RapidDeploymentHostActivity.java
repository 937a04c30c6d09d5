/*
 * Hosts the shifts screens in one navigation graph and shares state with them through the static
 * instance: the profile, the stored user profile, the shift id, and the listeners its two bottom
 * buttons call. onCreate reads the extras and wires the buttons. For the profile page with a user
 * profile it first reads the industry and positions from Room and rebuilds a Profile, and only
 * then sets the graph; otherwise it sets the graph at once. storeLocalProfile writes a Profile
 * back to Room on a background executor, then on the UI thread refreshes the profile_view default.
 */
package com.lanletia.fragments.rapid_deployment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavArgument;
import androidx.navigation.NavController;
import androidx.navigation.NavType;
import androidx.navigation.fragment.NavHostFragment;

import com.lanletia.R;
import com.lanletia.database.room_db.RoomDb;
import com.lanletia.fragments.rapid_deployment.model.Availability;
import com.lanletia.fragments.rapid_deployment.model.JobIndustry;
import com.lanletia.fragments.rapid_deployment.model.Profile;
import com.lanletia.fragments.rapid_deployment.profile.dao.ProfileDao;
import com.lanletia.fragments.rapid_deployment.profile.job_title.JobTitle;
import com.lanletia.helpers.LiveDataUtil;
import com.lanletia.models.ProfileSettingsField;
import com.lanletia.models.UserProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Hosts the shifts (rapid deployment) screens of nav_rapid_deployment: sign-in by email and code,
 * the profile form, the PIN and the shifts dashboard. Extras: "profile", "user_profile",
 * "is_profile_page", "shift_id".
 */
public class RapidDeploymentHostActivity extends AppCompatActivity {

    /**
     * Set in onCreate and cleared in onDestroy; fragments read it directly, so it is null before
     * creation and after destruction.
     */
    public static RapidDeploymentHostActivity instance;
    /**
     * Comes from the "profile" extra, is rebuilt from Room for the profile page, or is replaced by
     * PinFragment's argument.
     */
    public Profile profile;
    public UserProfile userProfile;
    public boolean isProfilePageOnly;
    public boolean isFromApplyReferPage;
    public String imageFilePathFromRegistration;
    public String shiftId;
    /**
     * btnSave calls this, and a tap does nothing while it is null.
     */
    public SaveProfileListener saveProfileListener;
    /**
     * btnSubmit calls this, and a tap does nothing while it is null.
     */
    public OtpFragmentListener otpFragmentListener;
    private Button btnSubmit, btnSave;
    private NavController navController;

    public interface SaveProfileListener {
        void onSaveProfile();
    }

    public interface OtpFragmentListener {
        void onSubmitOtp();
    }

    public interface OnStoreLocalProfileListener {
        void onStoredLocalProfile();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        Intent intent = getIntent();
        profile = (Profile) intent.getSerializableExtra("profile");
        userProfile = (UserProfile) intent.getSerializableExtra("user_profile");
        isProfilePageOnly = intent.getBooleanExtra("is_profile_page", false);
        shiftId = intent.getStringExtra("shift_id");

        setContentView(R.layout.activity_rapid_deployment_host);
        btnSubmit = findViewById(R.id.btn_submit);
        btnSave = findViewById(R.id.btn_save);
        btnSubmit.setOnClickListener(v -> {
            if (otpFragmentListener != null) otpFragmentListener.onSubmitOtp();
        });
        btnSave.setOnClickListener(v -> {
            if (saveProfileListener != null) saveProfileListener.onSaveProfile();
        });
        // The graph is set later in startNavigation, so the stored profile can be loaded first.
        navController = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();

        // The profile page edits the stored profile, so it is read before the first screen opens.
        if (isProfilePageOnly && userProfile != null) {
            ProfileDao dao = RoomDb.getDatabase(this).profileDao();
            // The reads are nested, so toProfile and startNavigation run only after both the
            // industry and the positions have arrived.
            LiveDataUtil.observeOnce(dao.getJobIndustry(), industry -> LiveDataUtil.observeOnce(dao.getJobPositions(), positions -> {
                profile = toProfile(userProfile, industry, positions);
                startNavigation();
            }));
        } else {
            startNavigation();
        }
    }

    private void startNavigation() {
        navController.setGraph(R.xml.nav_rapid_deployment);
        // With no profile, profile_view gets no default argument.
        if (profile != null) setProfileView(profile);
    }

    /** profile_view and action_profile_only show this profile in edit mode. */
    private void setProfileView(Profile p) {
        // Sets the default used by any navigation to profile_view that passes no profile of its
        // own; a later call puts a new argument under the same name, replacing the old one.
        navController.getGraph().findNode(R.id.profile_view).addArgument("profile", new NavArgument.Builder()
                .setType(new NavType.SerializableType<>(Profile.class)).setDefaultValue(p).build());
    }

    public void hideButtons() {
        btnSubmit.setVisibility(View.GONE);
        btnSave.setVisibility(View.GONE);
    }

    /**
     * Each show method hides the other button first, so the two are never shown together.
     */
    public void showSubmitBtn() {
        btnSave.setVisibility(View.GONE);
        btnSubmit.setVisibility(View.VISIBLE);
    }

    public void showSaveBtn() {
        btnSubmit.setVisibility(View.GONE);
        btnSave.setVisibility(View.VISIBLE);
    }

    /** Replaces the stored profile, its custom answers, industry and positions, then calls back on the main thread. */
    public void storeLocalProfile(Profile p, HashMap<String, String> customFields, String industryName,
                                  String industryId, OnStoreLocalProfileListener listener) {
        // Built on the calling thread; only the database write runs on the executor.
        UserProfile up = new UserProfile();
        up.setUserId(p.getUserId());
        up.setFirstName(p.getFirstname());
        up.setLastName(p.getLastname());
        up.setEmail(p.getEmail());
        up.setPhoneNumber(p.getPhone());
        up.setProfileImageUrl(p.getAvatar());
        if (p.getAvailability() != null) {
            Availability a = p.getAvailability();
            // Days are stored comma-joined, e.g. [Mon, Tue] becomes "Mon,Tue", which toProfile
            // splits on the same comma.
            if (a.getDays() != null) up.setAvailableDays(TextUtils.join(",", a.getDays()));
            // Time is stored as "start - end", e.g. "09:00 - 17:00", which toProfile splits back
            // into two parts.
            up.setAvailableTime(a.getStartTime() + " - " + a.getEndTime());
        }
        up.setComplete(true);
        List<ProfileSettingsField> answers = new ArrayList<>();
        // One answer per slug; customFields must not be null, and an empty map stores no answers.
        for (String slug : customFields.keySet()) {
            ProfileSettingsField field = new ProfileSettingsField();
            field.setSlug(slug);
            field.setAnswer(customFields.get(slug));
            answers.add(field);
        }
        JobIndustry industry = new JobIndustry();
        industry.setId(industryId);
        industry.setName(industryName);
        List<JobTitle> positions = p.getJobPositions() != null ? p.getJobPositions() : new ArrayList<>();
        RoomDb.databaseWriteExecutor.execute(() -> {
            RoomDb.getDatabase(this).profileDao().storeProfile(up, answers, industry, positions);
            // userProfile and the profile_view default are updated before the listener runs, so
            // the listener sees the saved state.
            runOnUiThread(() -> {
                userProfile = up;
                setProfileView(p);
                listener.onStoredLocalProfile();
            });
        });
    }

    /**
     * Reverses the storage format: "Mon,Tue" gives [Mon, Tue] and "09:00 - 17:00" gives start
     * 09:00 and end 17:00. Null or empty days give an empty list, a time that does not split into
     * exactly two parts leaves start and end unset, and a null industry leaves the industry unset.
     */
    private static Profile toProfile(UserProfile up, JobIndustry industry, List<JobTitle> positions) {
        Profile p = new Profile();
        p.setUserId(up.getUserId());
        p.setFirstname(up.getFirstName());
        p.setLastname(up.getLastName());
        p.setEmail(up.getEmail());
        p.setPhone(up.getPhoneNumber());
        p.setAvatar(up.getProfileImageUrl());
        if (industry != null) p.setIndustry(industry.getId());
        p.setJobPositions(positions);
        Availability a = new Availability();
        String days = up.getAvailableDays();
        a.setDays(days == null || days.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(days.split(","))));
        String[] time = up.getAvailableTime() == null ? new String[0] : up.getAvailableTime().split(" - ");
        if (time.length == 2) {
            a.setStartTime(time[0]);
            a.setEndTime(time[1]);
        }
        p.setAvailability(a);
        return p;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if still this instance, so a newer activity's reference survives an older
        // one being destroyed.
        if (instance == this) instance = null;
    }
}
