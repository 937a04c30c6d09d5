/*
 * Drives phone verification for the profile passed in as a fragment argument, then hands the
 * verified profile to the backend, to local storage and to navigation. onViewCreated normalizes
 * the phone number and starts sendOTPViaSms. The Firebase callbacks record mVerificationId or
 * verificationFailureMsg, which the host activity's submit button later reads through
 * verifySmsCode. The instant-verification path and the typed-code path both lead to verifySmsOTP,
 * and every branch of its success chain ends in storeUserProfile while the fragment stays
 * attached. The host activity's static instance is shared state: it supplies the submit button,
 * the avatar path, the navigation flags and local profile storage.
 */
package com.lanletia.fragments.rapid_deployment.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.databinding.FragmentRapidDeploymentOtpBinding;
import com.lanletia.fragments.rapid_deployment.RapidDeploymentHostActivity;
import com.lanletia.fragments.rapid_deployment.model.Profile;
import com.lanletia.fragments.rapid_deployment.profile.job_title.JobTitle;
import com.lanletia.fragments.rapid_deployment.profile.presenter.ProfilePresenter;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.FirebaseImageUploadUtil;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.Contact;
import com.lanletia.models.User;
import com.lanletia.presenter.ProfileInfoPresenter;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * OTP step of rapid deployment. It sends an SMS code through Firebase phone auth and signs in with
 * the typed code, or at once when the device verifies the number itself. It then confirms with the
 * backend, subscribes to topics, stores the profile and navigates on.
 */
public class OTPFragment extends Fragment {

    private static final String TAG = "OTPFragment";
    private FragmentRapidDeploymentOtpBinding binding;
    private NavController navController;
    private Context context;
    /**
     * verificationFailureMsg is set by onVerificationFailed and cleared by onCodeSent or
     * onVerificationCompleted. mVerificationId stays null until onCodeSent fires. phoneNumber
     * holds the raw profile value until onViewCreated replaces it with the international format.
     */
    private String verificationFailureMsg = null, mVerificationId, phoneNumber;
    private FirebaseAuth mAuth;
    private CountDownTimer countDownTimer;
    private Profile profile;
    /**
     * Only requestEmailOTP sets this to false, and tapping the resend card sets it back to true.
     * verifySmsOTP reads it to decide whether the backend gets the Firebase uid or the typed code.
     */
    private boolean isSms = true; // defaults to true - SMS OTP first

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_rapid_deployment_otp, container, false);
        // This context is later cast to Activity for PhoneAuthOptions.setActivity, so the host
        // must be an Activity context.
        context = binding.getRoot().getContext();
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navController = Navigation.findNavController(view);
        // The fragment requires a Serializable "profile" argument whose phone has at least four
        // characters, or the substring below throws.
        profile = (Profile) getArguments().getSerializable("profile");
        phoneNumber = profile.getPhone();
        // For example, a stored phone of 5551234567 yields 4567 for the description text.
        String lastFourDigits = phoneNumber.substring(phoneNumber.length() - 4);
        binding.tvDesc.setText(String.format(getString(R.string.rapid_deployment_otp_message), lastFourDigits));
        Log.d(TAG, "phoneNumber: " + phoneNumber);
        try {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            // A number without a leading plus is read as a US national number. Formatting it as
            // INTERNATIONAL adds the +1 country code, which Firebase phone auth needs.
            Phonenumber.PhoneNumber parsedPhoneNumber = phoneNumberUtil.parse(phoneNumber, "US");
            if (!phoneNumberUtil.isValidNumber(parsedPhoneNumber)) {
                showMsg("Invalid phone number: " + phoneNumber);
                // Returning here skips the submit-button hookup and the SMS send, so an invalid
                // number leaves the screen with only the alert.
                return;
            }
            phoneNumber = phoneNumberUtil.format(parsedPhoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            Log.d(TAG, "phone: " + phoneNumber);
        } catch (NumberParseException e) {
            e.printStackTrace();
            showMsg(e.getMessage());
            return;
        }

        RapidDeploymentHostActivity.instance.showSubmitBtn();
        // The host activity's submit button calls verifySmsCode through this listener. Until
        // onCodeSent stores mVerificationId, pressing it only shows an error.
        RapidDeploymentHostActivity.instance.otpFragmentListener = this::verifySmsCode;

        binding.tvDidNotReceiveOtp.setOnClickListener(v -> {
            binding.cardSendOtp.setVisibility(View.VISIBLE);
        });


        // mAuth must be assigned before the first sendOTPViaSms call below, because the options
        // builder uses it.
        mAuth = FirebaseAuth.getInstance();
        binding.cardSendOtp.setOnClickListener(v -> {
            // Resetting isSms returns the flow to the uid-based backend check, even if an email
            // OTP was requested earlier.
            isSms = true;
            sendOTPViaSms();
        });

        // proceed to verify via SMS OTP
        sendOTPViaSms();

    }

    private void sendOTPViaSms() {
        Log.d(TAG, "phone number: " + phoneNumber);
        // Every verification callback hides this dialog, so each outcome clears it.
        Commons.showProgressDialog(context, getString(R.string.please_wait));

        PhoneAuthOptions options =
                PhoneAuthOptions.newBuilder(mAuth)
                        .setPhoneNumber(phoneNumber)       // Phone number to verify
                        .setTimeout(55L, TimeUnit.SECONDS) // Timeout and unit
                        .setActivity((Activity) context)                 // Activity (for callback binding)
                        .setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                            @Override
                            public void onVerificationCompleted(@NonNull PhoneAuthCredential phoneAuthCredential) {
                                // Firebase may call back after the user has left the screen. The
                                // isAdded guard keeps getString, the dialogs and the binding from
                                // running on a detached fragment.
                                if (!isAdded()) return;
                                Commons.hideProgressDialog();
                                // Instant verification (which skips onCodeSent) or auto-retrieval:
                                // the credential signs in at once, with no typed code.
                                verificationFailureMsg = null;
                                Log.d(TAG, "onVerificationCompleted: ");
                                // This sign-in sets FirebaseAuth's current user, whose uid
                                // verifySmsOTP then sends to the backend.
                                mAuth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(task -> {
                                    if (task.isSuccessful()) {
                                        if (countDownTimer != null) countDownTimer.cancel();
                                        verifySmsOTP();
                                    } else {
                                        showMsg(task.getException() != null ? task.getException().getMessage() : getString(R.string.something_went_wrong));
                                    }
                                });
                            }

                            @Override
                            public void onVerificationFailed(@NonNull FirebaseException e) {
                                if (!isAdded()) return;
                                Commons.hideProgressDialog();
                                // The stored message makes a later submit repeat this error
                                // instead of building a credential with no verification id.
                                verificationFailureMsg = e.getMessage();
                                Log.d(TAG, "onVerificationFailed: " + verificationFailureMsg);
                                showMsg(e.getMessage());
                            }

                            @Override
                            public void onCodeSent(@NonNull String verificationId, @NonNull PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                                super.onCodeSent(verificationId, forceResendingToken);
                                if (!isAdded()) return;
                                Commons.hideProgressDialog();
                                verificationFailureMsg = null;
                                Log.d(TAG, "onCodeSent: ");
                                Log.d(TAG, "VerificationID: " + verificationId);
                                Log.d(TAG, "ResendToken: " + forceResendingToken.toString());
                                // verifySmsCode pairs this id with the typed code to build the
                                // credential, so only the latest send's id is kept.
                                mVerificationId = verificationId;

                                showMsg("One-Time-Password sent to your mobile.");
                                binding.cardSendOtp.setEnabled(false);
                                binding.cardSendOtp.setCardElevation(1.0f);
                                binding.llResendOtp.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_light));

                                // The timer is created on the main looper so that its onTick and
                                // onFinish update views on the UI thread.
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    // Counts down 60 000 ms in 1 000 ms ticks, so the label runs
                                    // from about 60 down to 1 before the card is enabled again.
                                    countDownTimer = new DisableButtonCountdownTimer(60000, 1000);
                                    countDownTimer.start();
                                });
                            }

                            @Override
                            public void onCodeAutoRetrievalTimeOut(@NonNull String s) {
                                super.onCodeAutoRetrievalTimeOut(s);
                                if (!isAdded()) return;
                                // The timeout only ends automatic code reading. mVerificationId is
                                // kept, so a code typed by hand can still be submitted.
                                Commons.hideProgressDialog();
                                Log.d(TAG, "onCodeAutoRetrievalTimeOut: " + s);
                            }
                        })          // OnVerificationStateChangedCallbacks
                        .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    private void verifySmsCode() {
        // The checks run in order: a stored Firebase failure, then a blank code, then a missing
        // verification id. Only the first failing check is reported.
        if (verificationFailureMsg != null) {
            showMsg(verificationFailureMsg);
            return;
        }
        String otp = binding.etOtp.getText().toString();
        if (otp.isEmpty()) {
            binding.etOtp.setError(context.getString(R.string.cannot_be_blank));
            binding.etOtp.requestFocus();
            return;
        }
        if (mVerificationId == null) {
            showMsg("mVerificationId is null!!");
            return;
        }
        Commons.showProgressDialog(context, getString(R.string.please_wait));
        // The credential is checked only by signInWithCredential. A wrong code appears below as
        // FirebaseAuthInvalidCredentialsException.
        PhoneAuthCredential phoneAuthCredential = PhoneAuthProvider.getCredential(mVerificationId, otp);
        mAuth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(task -> {
            Commons.hideProgressDialog();
            if (task.isSuccessful()) {
                if (countDownTimer != null) countDownTimer.cancel();
                verifySmsOTP();
            } else {
                if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                    showMsg("Invalid verification code.");
                } else if (task.getException() != null) {
                    task.getException().printStackTrace();
                    Log.d(TAG, "Task Exception: " + task.getException().getMessage());
                    showMsg(task.getException().getMessage());
                } else {
                    showMsg(getString(R.string.something_went_wrong));
                }
            }
        });
    }

    private void verifySmsOTP() {
        // Exactly one of otp and fbUid is filled: the uid when isSms is true, the typed code
        // otherwise. The other is passed to the backend as null.
        String otp = null, fbUid = null;
        Log.d(TAG, "isSms: " + isSms);
        if (isSms) {
            // This relies on an earlier successful signInWithCredential. Both callers reach this
            // method only from that success branch.
            fbUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
            Log.d(TAG, "fbUid: " + fbUid);
        } else {
            otp = binding.etOtp.getText().toString();
            if (otp.isEmpty()) {
                binding.etOtp.setError(getString(R.string.cannot_be_blank));
                binding.etOtp.requestFocus();
                return;
            }
        }
        InputMethodManager inputMethodManager = (InputMethodManager) binding.getRoot().getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Closes the soft keyboard before the progress dialog covers the screen.
        inputMethodManager.hideSoftInputFromWindow(binding.getRoot().getWindowToken(), 0);
        Commons.showProgressDialog(context, getString(R.string.please_wait));
        String userId = profile.get_userID();
        // Falls back to getUserId when get_userID is null or empty.
        if (userId == null || userId.isEmpty()) userId = profile.getUserId();
        new ProfilePresenter(context).emailOTPVerification(userId, fbUid, otp, new ProfilePresenter.OnVerifyEmailOTPListener() {
            @Override
            public void onSuccessVerification(String json) {
                // From here the progress dialog stays visible. It is hidden only in
                // storeUserProfile's completion callback or in onFailedVerification.
                if (!isAdded()) return;

                // save user ID to cache
                PreferenceHelper.getInstance(context).save("com.lanletia.sourceology_staff_up_app_rapid_deployment_user_id", profile.getUserId());

                // subscribe notification by userId, industry, and job title
                String userIdTopic = profile.getUserId() + "-android";
                String industryTopic = profile.getIndustry() + "-android";

                // Each job position gets its own topic built from its job id. An empty or null
                // list subscribes to none.
                if (profile.getJobPositions() != null && profile.getJobPositions().size() > 0) {
                    for (JobTitle jobTitle : profile.getJobPositions()) {
                        String jobIdTopic = jobTitle.getJobId() + "-android";
                        Log.d(TAG, "Subscribing to job position topic " + jobTitle.getTitle() + ": " + jobIdTopic);
                        FirebaseMessaging.getInstance().subscribeToTopic(jobIdTopic).addOnCompleteListener(task -> {
                        });
                    }
                }

                FirebaseMessaging.getInstance().subscribeToTopic(industryTopic).addOnCompleteListener(task -> Log.d(TAG, "Successfully subscribed to industry: " + industryTopic));
                FirebaseMessaging.getInstance().subscribeToTopic(userIdTopic).addOnCompleteListener(task -> Log.d(TAG, "Successfully subscribed to " + userIdTopic));

                // Local and server user data are written before the avatar branch, so they never
                // carry the uploaded avatar URL.
                saveProfileToDbAccess(profile);

                String avatarFilePath = RapidDeploymentHostActivity.instance.imageFilePathFromRegistration;
                Log.d(TAG, "avatarFilePath: " + avatarFilePath);
                // With no avatar the chain goes straight to storeUserProfile. Otherwise the upload
                // and its follow-ups reach storeUserProfile whether they succeed or fail.
                if (avatarFilePath == null || avatarFilePath.isEmpty()) {
                    storeUserProfile(profile);
                } else {
                    uploadAvatarToFirebase(avatarFilePath);
                    profile.setAvatar(avatarFilePath); // temp avatar until the upload finishes
                }
            }

            @Override
            public void onFailedVerification(String message) {
                if (!isAdded()) return;
                // The dialog is hidden here because this branch never reaches storeUserProfile.
                Commons.hideProgressDialog();
                showMsg(message);
            }
        });
    }

    private void storeUserProfile(Profile profile) {
        // A fresh copy of the profile's meta map is handed to the host activity.
        HashMap<String, String> metaHashMap = new HashMap<>();
        try {
            if (profile.getUsersMeta() != null) {
                HashMap<String, String> usersMeta = profile.getUsersMeta();
                for (String key : usersMeta.keySet()) {
                    metaHashMap.put(key, usersMeta.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The completion callback is the point where the whole verification chain hides its
        // progress dialog and moves on.
        RapidDeploymentHostActivity.instance.storeLocalProfile(profile, metaHashMap, "", profile.getIndustry(), () -> {
            Commons.hideProgressDialog();
            redirectToPinFragment(profile);
        });

    }

    private void redirectToPinFragment(Profile profile) {
        AppController.getInstance().preferenceHelper.save("update_welcome_dashboard_once", true);

        // A normal onboarding run goes to the PIN screen with the profile. Runs started from the
        // apply or refer page, or from profile viewing only, go to the profile view instead.
        if (!RapidDeploymentHostActivity.instance.isFromApplyReferPage && !RapidDeploymentHostActivity.instance.isProfilePageOnly) {
            AppController.getInstance().preferenceHelper.save("retrieved_existing_account", true);

            Bundle bundle = new Bundle();
            bundle.putSerializable("profile", profile);
            navController.navigate(R.id.action_OTPFragment_to_pin_fragment, bundle);
        } else {
            Log.d(TAG, "From apply refer page or viewing profile only...");
            // load the profile page
            new Handler().postDelayed(() -> navController.navigate(R.id.action_OTPFragment_to_profile_view), 1000);
        }
    }

    private void uploadAvatarToFirebase(String filePath) {
        Log.d(TAG, "uploadAvatarToFirebase(): " + filePath);
        FirebaseImageUploadUtil.uploadImageToFirebase(context, filePath, new FirebaseImageUploadUtil.UploadListener() {
            @Override
            public void onSuccessUpload(String downloadPath) {
                if (!isAdded()) return;
                // The local file path set in verifySmsOTP is replaced by the download URL before
                // the profile is sent to the server.
                profile.setAvatar(downloadPath);
                updateOnDemandAvatarProfile(profile); // update avatar to the current user info
            }

            @Override
            public void onFailedUpload(String message) {
                if (!isAdded()) return;
                // A failed upload skips the server update and keeps whatever avatar value the
                // profile already holds.
                storeUserProfile(profile); // continue without the uploaded avatar
            }
        });
    }

    private void updateOnDemandAvatarProfile(Profile profile) {
        // Whatever the server returns, the flow continues to storeUserProfile, so an avatar update
        // error never blocks navigation.
        new ProfilePresenter(context).registerUpdateUser(true, profile, new ProfilePresenter.OnRegisterUserListener() {
            @Override
            public void onSuccessRegistration(String userID, String message) {
                if (!isAdded()) return;
                storeUserProfile(profile);
            }

            @Override
            public void onFailedRegistration(String message) {
                if (!isAdded()) return;
                storeUserProfile(profile);
            }
        });
    }

    // sync v1-3 user info to new onDemand profile and update user info
    private void saveProfileToDbAccess(Profile profile) {
        // clear v1-v3 user data
        Log.d(TAG, "clearing v1 - v3 data: ");
        // The local user table is cleared first, so after storeUser the database holds only the
        // user built from this profile.
        AppController.getInstance().getDBAccess().clearUser();
        Log.d(TAG, "updating v1 - v3 data to onDemand profile...");

        PreferenceHelper.getInstance(context).save("com.lanletia.helpers.USER_ID.sourceology", profile.getUserId());

        // update/store user info
        User user = new User();
        user.setUserID(profile.getUserId());
        user.setFirstName(profile.getFirstname());
        user.setLastName(profile.getLastname());
        user.setEmail(profile.getEmail());
        user.setPhone(profile.getPhone());
        AppController.getInstance().getDBAccess().storeUser(user);
        // updateUser sends this same user to the server. Its outcome is only logged, and the
        // verification chain does not wait for it.
        updateUser(user);

    }

    private void updateUser(final User user) {
        PreferenceHelper helper = PreferenceHelper.getInstance(context);
        // A missing office preference becomes an empty location id, and that id is also used to
        // look up the contact.
        String officeId = helper.contains("selected_nearest_office") ? helper.getString("selected_nearest_office") : "";
        String firebaseToken = PreferenceHelper.getInstance(context).getString("com.lanletia.helpers.FIREBASE_TOKEN.sourceology");
        // get nearest location's long/lat
        Contact contact = AppController.getInstance().getDBAccess().getSelectedContact(officeId);
        String geolong = "";
        String geolat = "";
        // Null coordinates are replaced with empty strings so the request never carries null
        // latitude or longitude.
        if (contact.getGeoLong() != null) geolong = contact.getGeoLong();
        if (contact.getGeoLat() != null) geolat = contact.getGeoLat();

        String keywords = "";
        // Keywords are joined with commas; for example, [nurse, icu] builds "nurse,icu," and the
        // trailing comma is then cut, giving "nurse,icu".
        if (profile.getKeywords() != null && profile.getKeywords().size() > 0) {
            StringBuilder kwEntries = new StringBuilder();
            for (String key : profile.getKeywords()) {
                kwEntries.append(key).append(",");
            }
            keywords = kwEntries.toString();
            if (!keywords.isEmpty()) {
                keywords = keywords.substring(0, keywords.length() - 1); // remove last comma
            }
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("first_name", user.firstName);
        map.put("last_name", user.lastName);
        map.put("email", user.email);
        map.put("phone", user.phone);
        // Password and profile image are sent as empty strings. The avatar reaches the server only
        // through registerUpdateUser.
        map.put("password", "");
        map.put("profile_img", "");
        map.put("resume", user.resume);
        map.put("company_id", "sourceology");
        map.put("location_id", officeId);
        map.put("platform", "android");
        map.put("firebase_token", firebaseToken);
        map.put("keywords", keywords);
        map.put("user_id", user.userID);
        map.put("latitude", geolat);
        map.put("longitude", geolong);
        map.put("users_meta", profile.getUsersMetaString());

        new ProfileInfoPresenter(context).callUpdateProfilePresenter(map, new ProfileInfoPresenter.UpdateProfileInfoListener() {
            @Override
            public void onSuccessUpdateProfile() {
                Log.d(TAG, "onSuccessUpdateProfile: ");
            }

            @Override
            public void onFailedUpdateProfile(String errMsg) {
                Log.d(TAG, "onFailedUpdateProfile: " + errMsg);
            }
        });
    }

    private void requestEmailOTP() {
        Commons.showProgressDialog(context, getString(R.string.please_wait));
        ProfilePresenter profilePresenter = new ProfilePresenter(context);
        profilePresenter.requestEmailOTP(profile.getUserId(), new ProfilePresenter.OnRequestEmailOTPListener() {
            @Override
            public void onSuccessRequestOTP(String message) {
                if (!isAdded()) return;
                // Switching isSms to false makes the next verifySmsOTP send the typed code as an
                // email OTP instead of the Firebase uid.
                isSms = false;
                Commons.hideProgressDialog();
                showMsg(message);
            }

            @Override
            public void onFailedRequestOTP(String message) {
                if (!isAdded()) return;
                Commons.hideProgressDialog();
                showMsg(message);
            }
        });

    }

    private class DisableButtonCountdownTimer extends CountDownTimer {
        public DisableButtonCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds come from integer division; for example, 42 500 ms left shows "Resend
            // OTP (42)".
            binding.tvResend.setText("Resend OTP (" + millisUntilFinished / 1000 + ")");
        }

        @Override
        public void onFinish() {
            binding.tvResend.setText(getString(R.string.resend_otp));
            // This undoes the disabled look that onCodeSent applies: the card is enabled, gets
            // elevation 8 and a white background.
            binding.cardSendOtp.setEnabled(true);
            binding.cardSendOtp.setCardElevation(8);
            binding.llResendOtp.setBackgroundColor(ContextCompat.getColor(context, R.color.general_white));
        }
    }

    private void showMsg(String message) {
        // Every message uses the same alert titled "OTP", and dismissing it does nothing.
        Commons.displayMaterialAlertDialog(context, "OTP", message, true, () -> {

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops ticks from updating the binding after the fragment is
        // destroyed.
        if (countDownTimer != null) countDownTimer.cancel();
    }
}
