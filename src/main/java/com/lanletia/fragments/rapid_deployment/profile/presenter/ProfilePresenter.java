/*
 * Wraps the rapid-deployment profile endpoints: job industries, registering or updating a user,
 * looking a profile up by email, requesting and verifying an email OTP, and fetching the account.
 * Each public method first checks connectivity and, when offline, calls its listener's failure
 * method at once without sending anything. Otherwise it enqueues an asynchronous Retrofit call and
 * turns the reply into a listener callback. The methods share state through preferences and the
 * local alert store. Verification saves the auth token that the constructor reads, registration
 * saves the user id, and the account fetch stores keywords as alerts that a later update sends
 * back.
 */
package com.lanletia.fragments.rapid_deployment.profile.presenter;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.fragments.rapid_deployment.NetworkErrorResponse;
import com.lanletia.fragments.rapid_deployment.model.JobIndustry;
import com.lanletia.fragments.rapid_deployment.model.Profile;
import com.lanletia.fragments.rapid_deployment.response.AccountProfileResponse;
import com.lanletia.fragments.rapid_deployment.response.CheckProfileData;
import com.lanletia.fragments.rapid_deployment.response.CheckProfileResponse;
import com.lanletia.fragments.rapid_deployment.response.JobIndustryResponse;
import com.lanletia.fragments.rapid_deployment.response.RegisterUserResponse;
import com.lanletia.fragments.rapid_deployment.response.VerifyOTPResponse;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.SuccessResponse;
import com.lanletia.models.User;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfilePresenter {
    private static final String TAG = "ProfilePresenter";
    /**
     * Taken from RetrofitRequest.getInstance, so it may be the same object other classes use; the
     * constructor sets its base URL and, when a token exists, its auth header.
     */
    RetrofitRequest retrofitRequest;

    private Context context;

    private PreferenceHelper preferenceHelper;

    private String baseUrl;

    /**
     * Within this class the token is read and applied only here, so a token saved later by
     * emailOTPVerification reaches requests from this class only through a newly built
     * ProfilePresenter.
     */
    public ProfilePresenter(Context context) {
        this.context = context;
        this.retrofitRequest = RetrofitRequest.getInstance(context);
        this.preferenceHelper = PreferenceHelper.getInstance(context);
        this.baseUrl = "https://backend.example";

        String authToken = preferenceHelper.getString("com.lanletia.sourceology_staff_up_app_rapid_deployment_token");
        // Logs only whether a token exists, never its value.
        Log.d(TAG, "authToken present: "+(authToken != null));

        // With no stored token, requests go to the same base URL but without the token header.
        // Calls that need a session can then fail, as getAccountInfo handles.
        if(authToken != null) {
            Log.d(TAG, "setting auth token to header request");
            retrofitRequest.setRetrofitBuilderWithToken(baseUrl, authToken);
        } else
            retrofitRequest.setCustomBaseUrl(baseUrl);
    }

    /**
     * Success needs three things at once: HTTP 200, a non-null body and a true success flag. Any
     * other reply gets the generic "something went wrong" string.
     */
    public void getJobIndustry(final OnGetJobIndustryListener listener) {
        if(!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetJobIndustry(context.getString(R.string.no_internet_connection));
            return;
        }

        retrofitRequest.getApi().jobIndustry("sourceology").enqueue(new Callback<JobIndustryResponse>() {
            @Override
            public void onResponse(Call<JobIndustryResponse> call, Response<JobIndustryResponse> res) {
                if(res.code() == HttpURLConnection.HTTP_OK && res.body() != null && res.body().getSuccess())
                   listener.onSuccessGetJobIndustry(res.body().getData());
                else
                    listener.onFailedGetJobIndustry(context.getString(R.string.something_went_wrong));
            }

            @Override
            public void onFailure(Call<JobIndustryResponse> call, Throwable t) {
                // A transport failure passes the throwable's message through unchanged, so the
                // listener can receive null.
                listener.onFailedGetJobIndustry(t.getMessage());
            }
        });
    }

    /**
     * The update path changes the caller's Profile object before sending it. The register path
     * sends it unchanged.
     */
    public void registerUpdateUser(boolean isUpdate, Profile profile, final OnRegisterUserListener listener) {
        if(!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedRegistration(context.getString(R.string.no_internet_connection));
            return;
        }

        Call<RegisterUserResponse> responseCall;
        if(isUpdate) {
            // The keywords sent on update come from the locally stored alerts, which
            // getAccountInfo fills from the server's keyword list.
            ArrayList<String> alerts = AppController.getInstance().getDBAccess().getAlerts();
            String locId = preferenceHelper.getString("selected_nearest_office");

            // A null or empty alert list is sent as an empty list rather than left unset. An
            // update with no stored alerts therefore sends no keywords instead of keeping the
            // keywords the profile already carried.
            if(alerts != null && alerts.size() > 0)
                profile.setKeywords(alerts);
            else
                profile.setKeywords(new ArrayList<String>());

            // The location is overwritten only when a nearest office was saved. A null or empty
            // preference leaves the profile's own location id in place.
            if(locId != null && !locId.isEmpty())
                profile.setLocationId(locId);

            responseCall = retrofitRequest.getApi().updateUserRapidDeployment(profile);
        } else
            responseCall = retrofitRequest.getApi().registerUserRapidDeployment(profile);

        responseCall.enqueue(new Callback<RegisterUserResponse>() {
            @Override
            public void onResponse(Call<RegisterUserResponse> call, Response<RegisterUserResponse> res) {
                // A 200 reply and a non-200 reply are handled separately. Only a 200 reply is
                // checked for the body's success flag; a non-200 reply is read from its error
                // body.
                if(res.code() == HttpURLConnection.HTTP_OK) {
                    if(res.body() != null && res.body().getSuccess()) {
                        // Stays null for updates, so onSuccessRegistration gets a null user id
                        // whenever isUpdate is true.
                        String userId = null;
                        if(!isUpdate) {
                            userId = res.body().getUserId();
                            // Only a non-empty id returned by registration is saved to
                            // preferences. An empty one is still passed to the listener but not
                            // stored.
                            if(userId != null && !userId.isEmpty())
                                PreferenceHelper.getInstance(context).save("com.lanletia.sourceology_staff_up_app_rapid_deployment_user_id", res.body().getUserId());
                        }
                        listener.onSuccessRegistration(userId, res.body().getMessage());
                    } else
                        listener.onFailedRegistration(context.getString(R.string.something_went_wrong));
                } else {
                    // A non-200 reply may carry a JSON body with a message, which is shown in
                    // preference to the generic string. A body that is not JSON, such as a
                    // gateway's HTML page, gets the generic string.
                    Gson gson = new Gson();
                    try {
                        // The error body is read once here as a string and then parsed. A read
                        // failure lands in the IOException branch, and malformed JSON lands in the
                        // JsonParseException branch.
                        NetworkErrorResponse errResp = gson.fromJson(res.errorBody().string(), NetworkErrorResponse.class);
                        if(errResp != null && errResp.getMessage() != null)
                            listener.onFailedRegistration(errResp.getMessage());
                        else
                            listener.onFailedRegistration(context.getString(R.string.something_went_wrong));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Unlike the JSON failure below, a read failure passes the exception's own
                        // message to the listener, which may be null.
                        listener.onFailedRegistration(e.getMessage());
                    } catch (JsonParseException e) {
                        listener.onFailedRegistration(context.getString(R.string.something_went_wrong));
                    }
                }
            }

            @Override
            public void onFailure(Call<RegisterUserResponse> call, Throwable t) {
                listener.onFailedRegistration(t.getMessage());
            }
        });
    }

    /**
     * The company id is fixed to the same literal used by getJobIndustry. Only the email varies
     * between calls.
     */
    public void checkProfile(String email, final OnCheckProfileListener listener) {
        if(!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedCheckingProfile(context.getString(R.string.no_internet_connection));
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("company_id", "sourceology");
        retrofitRequest.getApi().checkShiftProfileAccount(params).enqueue(new Callback<CheckProfileResponse>() {
            @Override
            public void onResponse(Call<CheckProfileResponse> call, Response<CheckProfileResponse> res) {
                // Any 200 reply with a body counts as a completed check. A false success flag
                // means no profile exists, not that the request failed.
                if(res.code() == HttpURLConnection.HTTP_OK && res.body() != null) {
                    CheckProfileResponse resp = res.body();
                    // When this flag is false, onProfileExist still fires, with isComplete false
                    // and a null profile.
                    boolean isExist = resp.getSuccess();
                    CheckProfileData data = resp.getProfileData();
                    boolean isComplete = false;
                    Profile profile = null;
                    if(isExist) {
                        // Completeness is the negation of isInComplete().
                        isComplete = !data.isInComplete();
                        // Builds a fresh Profile by copying the nested user's fields one by one,
                        // plus the user id, which is taken from the profile data rather than from
                        // the user object.
                        User user = resp.getProfileData().getUser();
                        profile = new Profile();
                        profile.setUserId(resp.getProfileData().getUserID());
                        profile.setFirstname(user.getFirstName());
                        profile.setLastname(user.getLastName());
                        profile.setEmail(user.getEmail());
                        profile.setPhone(user.getPhone());
                        profile.setRole(user.getRole());
                        profile.setCompanyId(user.getCompanyID());
                        profile.setGender(user.getGender());
                        profile.setPlatform(user.getPlatform());
                        profile.setAvatar(user.getAvatar());
                        profile.setIndustry(user.getIndustry());
                        profile.setAvailability(user.getAvailability());
                        profile.setJobPositions(user.getJobPositions());
                        profile.setUsersMeta(user.getUsersMeta());
                    }
                    // The server's message is forwarded in both the exists and not-exists cases.
                    listener.onProfileExist(isExist, isComplete, profile, resp.getMessage());
                } else
                    listener.onFailedCheckingProfile(context.getString(R.string.something_went_wrong));
            }

            @Override
            public void onFailure(Call<CheckProfileResponse> call, Throwable t) {
                listener.onFailedCheckingProfile(t.getMessage());
            }
        });
    }

    /**
     * Both a false success flag and a non-200 or empty reply give the same generic message, so the
     * listener cannot tell them apart.
     */
    public void requestEmailOTP(String userId, final OnRequestEmailOTPListener listener) {
        if(!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedRequestOTP(context.getString(R.string.no_internet_connection));
            return;
        }

        retrofitRequest.getApi().rapidDeploymentRequestEmailOTP(userId).enqueue(new Callback<SuccessResponse>() {
            @Override
            public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> res) {
                if(res.code() == HttpURLConnection.HTTP_OK && res.body() != null) {
                    if(res.body().isSuccess()) {
                        listener.onSuccessRequestOTP(res.body().getMessage());
                    } else
                        listener.onFailedRequestOTP(context.getString(R.string.something_went_wrong));
                } else
                    listener.onFailedRequestOTP(context.getString(R.string.something_went_wrong));
            }

            @Override
            public void onFailure(Call<SuccessResponse> call, Throwable t) {
                listener.onFailedRequestOTP(t.getMessage());
            }
        });
    }

    /**
     * Either fbUid or otp may be null. Each is sent only when present, so one call shape can
     * verify by OTP, by Firebase UID, or by both.
     */
    public void emailOTPVerification(String userId, String fbUid, String otp, final OnVerifyEmailOTPListener listener) {
        if(!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedVerification(context.getString(R.string.no_internet_connection));
            return;
        }

        Log.d(TAG, "emailOTPVerification userId: "+userId);
        Log.d(TAG, "emailOTPVerification fbUid: "+fbUid);
        // Logs only whether an OTP was given, not the code itself.
        Log.d(TAG, "emailOTPVerification otp present: "+(otp != null));
        HashMap<String, String> params = new HashMap<>();
        // The user id is always put, even when null. HashMap accepts a null value.
        params.put("userID", userId);

        if(fbUid != null)
            params.put("firebaseUID", fbUid);

        if(otp != null)
            params.put("otp", otp);

        retrofitRequest.getApi().rapidDeploymentEmailOTPVerification(params).enqueue(new Callback<VerifyOTPResponse>() {
            @Override
            public void onResponse(Call<VerifyOTPResponse> call, Response<VerifyOTPResponse> res) {
                if(res.code() == HttpURLConnection.HTTP_OK && res.body() != null) {
                    VerifyOTPResponse resp = res.body();
                    // A false success flag forwards the server's own message, while a non-200 or
                    // empty reply uses the generic string.
                    if(resp.getSuccess()) {
                        // The token is saved before the listener runs, so code in
                        // onSuccessVerification can already read it from preferences. The success
                        // message comes from the token part of the reply, not the top-level
                        // message.
                        preferenceHelper.save("com.lanletia.sourceology_staff_up_app_rapid_deployment_token", res.body().getTokenResponse().getToken());
                        listener.onSuccessVerification(resp.getTokenResponse().getMessage());
                    } else
                        listener.onFailedVerification(resp.getMessage());
                } else
                    listener.onFailedVerification(context.getString(R.string.something_went_wrong));
            }

            @Override
            public void onFailure(Call<VerifyOTPResponse> call, Throwable t) {
                listener.onFailedVerification(t.getMessage());
            }
        });
    }

    /**
     * Depends on the token header set in the constructor. A rejected session is told apart from
     * other failures through the error code in the error body.
     */
    public void getAccountInfo(final OnGetAccountInfoListener listener) {
        if(!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetAccountInfo(context.getString(R.string.no_internet_connection));
            return;
        }

        retrofitRequest.getApi().rapidDeploymentGetAccount().enqueue(new Callback<AccountProfileResponse>() {
            @Override
            public void onResponse(Call<AccountProfileResponse> call, Response<AccountProfileResponse> res) {
                if(res.code() == HttpURLConnection.HTTP_OK && res.body() != null) {
                    if(res.body().isSuccess()) {
                        // Each keyword is written to the local alert store before the listener is
                        // called, so the listener sees the alerts already stored. Whether repeated
                        // fetches store duplicates depends on storeAlerts.
                        List<String> keywords = res.body().getProfile().getKeywords();

                        if(keywords != null) {
                            for (String keyword : keywords)
                                AppController.getInstance().getDBAccess().storeAlerts(keyword);
                        }

                        listener.onSuccessGetAccountInfo(res.body().getProfile());
                    }else
                        listener.onFailedGetAccountInfo(context.getString(R.string.something_went_wrong));
                } else {
                    Gson gson = new Gson();
                    try {
                        NetworkErrorResponse errResp = gson.fromJson(res.errorBody().string(), NetworkErrorResponse.class);
                        if(errResp != null && errResp.getMessage() != null) {
                            // A session_expired error leads to onSessionExpired only when the
                            // error body also has a non-null message. An error body with that code
                            // but no message gets the generic failure instead.
                            if("session_expired".equals(errResp.getError()))
                                listener.onSessionExpired();
                            else
                                listener.onFailedGetAccountInfo(errResp.getMessage());
                        } else
                            listener.onFailedGetAccountInfo(context.getString(R.string.something_went_wrong));
                    } catch (Exception e) {
                        // The broad catch covers read failures, JSON parse failures and any
                        // runtime exception raised while handling the error body. The listener
                        // gets the exception's message, which may be null.
                        e.printStackTrace();
                        listener.onFailedGetAccountInfo(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<AccountProfileResponse> call, Throwable t) {
                listener.onFailedGetAccountInfo(t.getMessage());
            }
        });
    }

    /**
     * Callback pair for getJobIndustry; the list comes straight from the response's data field.
     */
    public interface OnGetJobIndustryListener {
        void onFailedGetJobIndustry(String message);
        void onSuccessGetJobIndustry(List<JobIndustry> data);
    }

    /**
     * onSuccessRegistration's user id is non-null only for a new registration that returned one.
     */
    public interface OnRegisterUserListener {
        void onFailedRegistration(String message);
        void onSuccessRegistration(String userId, String message);
    }

    /**
     * In onProfileExist the profile is non-null only when isExist is true, and isComplete is then
     * the negation of the server's incomplete flag.
     */
    public interface OnCheckProfileListener {
        void onFailedCheckingProfile(String message);
        void onProfileExist(boolean isExist, boolean isComplete, Profile profile, String message);
    }

    public interface OnRequestEmailOTPListener {
        void onFailedRequestOTP(String message);
        void onSuccessRequestOTP(String message);
    }

    /**
     * Success carries the token reply's message, and failure carries either the server's message
     * or a local string.
     */
    public interface OnVerifyEmailOTPListener {
        void onFailedVerification(String message);
        void onSuccessVerification(String message);
    }

    /**
     * onSessionExpired has no message. It is reported separately from onFailedGetAccountInfo so
     * the caller can react to an ended session.
     */
    public interface OnGetAccountInfoListener {
        void onFailedGetAccountInfo(String message);
        void onSuccessGetAccountInfo(Profile profile);
        void onSessionExpired();
    }

    /**
     * Callback pair for account deletion; the success callback carries no data.
     */
    public interface DeleteAccountListener {
        void onFailedDeleteAccount(String message);
        void onSuccessDeleteAccount();
    }
}
