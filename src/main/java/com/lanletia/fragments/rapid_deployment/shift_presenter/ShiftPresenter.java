/*
 * Wraps the rapid-deployment shift endpoints: available shifts filtered by job position and end
 * time, job offers, assigned shifts, accepting or declining a shift or offer, and token
 * reauthentication. The constructor sets up the RetrofitRequest with the base URL, plus the stored
 * token when there is one. Each public method first checks connectivity and, when offline, reports
 * failure at once without making a call. Otherwise it enqueues an asynchronous call and reports
 * back only through the listener it was given. When a shift request's error body carries
 * "session_expired", the method calls refreshToken, which saves a new token and rebuilds the
 * client, then reruns itself with the same arguments.
 */
package com.lanletia.fragments.rapid_deployment.shift_presenter;

import android.content.Context;

import com.lanletia.R;
import com.lanletia.fragments.rapid_deployment.model.ReAuthTokenResponse;
import com.lanletia.fragments.rapid_deployment.model.Shift;
import com.lanletia.fragments.rapid_deployment.profile.job_title.JobTitle;
import com.lanletia.fragments.rapid_deployment.response.AvailableShiftResponse;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.SuccessResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShiftPresenter {

    private static final String TAG = ShiftPresenter.class.getSimpleName();

    private PreferenceHelper preferenceHelper;
    private RetrofitRequest retrofitRequest;
    private String baseUrl;
    private Context context;
    /**
     * Compared with the "error" entry of the parsed error body; a match starts the
     * refresh-and-retry path instead of reporting the failure.
     */
    private final String SESSION_EXPIRED = "session_expired";
    /**
     * Set by acceptDeclineShift to ACCEPT_SHIFT or DECLINE_SHIFT. Each call reports back on success
     * the value it set, even when another call on this instance has set it since.
     */
    int assignedShiftStatus = -1;

    /**
     * The token is read from the same preferences key that refreshToken writes, so a presenter
     * created after a refresh starts with the newest token; with no stored token only the base URL
     * is set.
     */
    public ShiftPresenter(Context context) {
        this.context = context;
        retrofitRequest = RetrofitRequest.getInstance(context);
        preferenceHelper = PreferenceHelper.getInstance(context);
        // Kept in a field because refreshToken rebuilds the client with this same URL and the new
        // token.
        baseUrl = "https://backend.example";
        String token = preferenceHelper.getString("com.lanletia.sourceology_staff_up_app_rapid_deployment_token");
        if (token != null) {
            retrofitRequest.setRetrofitBuilderWithToken(baseUrl,token);
        }else{
            retrofitRequest.setCustomBaseUrl(baseUrl);
        }

    }

    /**
     * Each listener gets exactly one callback per request, unless a session-expired retry takes
     * over, in which case the callback comes from the retried request or from the failed refresh.
     */
    public interface AssignedShiftListener{
        void onSuccessGetAssignedShift(List<Shift> shiftList);
        void onFailedGetAssignedShift(String message);
    }

    public interface AvailableShiftListener{
        void onSuccessGetAvailableShift(List<Shift> shiftList);
        void onFailedGetAvailableShift(String message);
    }

    public interface JobOfferListener{
        void onSuccessGetJobOffer(List<Shift> shiftList);
        void onFailedGetJobOffer(String message);
    }

    /**
     * errorCode is "no_internet" when offline, the server's error code when a 200 body reports
     * failure with a non-empty message, and "error" in every other failure case.
     */
    public interface AcceptDeclineShiftListener{
        void onSuccessAcceptDeclineShift(String message, int assignedShiftStatus);
        void onFailedAcceptDeclineShift(String errorMsg, String errorCode);
    }

    /**
     * Used internally by the four shift methods to retry after reauthentication, and may also be
     * passed in directly by callers.
     */
    public interface RefreshTokenListener{
        void onSuccessRefreshToken();
        void onFailedRefreshToken(String message);
    }

    /**
     * The outer loop runs over job titles and the inner loop over shifts, so the result is grouped
     * in job-title order. A shift appears once for each entry in userJobPosition whose job id
     * matches, so repeated job titles repeat shifts. A null shift list or null userJobPosition
     * yields an empty list, still reported as success.
     */
    public void getAvailableShift(final List<JobTitle> userJobPosition, final String industryId, final ShiftPresenter.AvailableShiftListener listener){
        if (!BasicUtils.isNetworkAvailable(context)){
            listener.onFailedGetAvailableShift(context.getString(R.string.no_internet_connection));
        }else {
            Call<AvailableShiftResponse> call = retrofitRequest.getApi().rapidDeploymentAvailableShift(industryId);
            call.enqueue(new Callback<AvailableShiftResponse>() {
                @Override
                public void onResponse(Call<AvailableShiftResponse> call, Response<AvailableShiftResponse> res) {
                    // A 200 with a null body fails this test and falls through to error-body
                    // parsing below, as does any other status.
                    if (res.code() == 200 && res.body() != null) {
                        if (res.body().getSuccess()) {
                            // A shift's end date and end time are joined with a space and must fit
                            // this pattern, for example a date part plus "18:30". A shift whose
                            // ends do not parse throws ParseException, is caught below and is
                            // dropped from the result.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                            List<Shift> shiftList = res.body().getShiftList();
                            List<Shift> shifts = new ArrayList<>();
                            if (shiftList != null && userJobPosition != null) {
                                for (JobTitle jobTitle : userJobPosition) { //handle multiple job position
                                    for (Shift shiftObj : shiftList) {
                                        try {
                                            Date date = formatter.parse(shiftObj.getEndDate() + " " + shiftObj.getEndTime());
                                            // The current time is read afresh for each shift;
                                            // because the comparison is >=, a shift ending at
                                            // exactly this millisecond is still kept.
                                            long currentTime =new Date().getTime();
                                            if (date.getTime()>=currentTime ) {

                                                if (jobTitle.getJobId().equals(shiftObj.getJobPositionId())) {
                                                    shifts.add(shiftObj);
                                                }
                                            }
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            // Called even when nothing matched, so an empty list means no current
                            // shifts for the user's positions, not an error.
                            listener.onSuccessGetAvailableShift(shifts);
                        }else {
                            String message = res.body().getMessage();
                            // An empty server message counts as missing and is replaced by the
                            // generic string.
                            if (message != null && !message.isEmpty()) {
                                listener.onFailedGetAvailableShift(message);
                            }else {
                                listener.onFailedGetAvailableShift(context.getString(R.string.something_went_wrong));
                            }
                        }
                    }else {
                        HashMap<String, String> errormsg = retrofitRequest.getErrorMsg(res.errorBody());
                        if (errormsg.get("error").equals(SESSION_EXPIRED)){
                            // A null user id makes refreshToken fall back to the stored id. On
                            // success the whole method runs again with the original arguments,
                            // including a fresh connectivity check.
                            refreshToken(null, new RefreshTokenListener() {
                                @Override
                                public void onSuccessRefreshToken() {
                                    getAvailableShift(userJobPosition, industryId, listener);
                                }

                                @Override
                                public void onFailedRefreshToken(String message) {
                                   listener.onFailedGetAvailableShift(message);
                                }
                            });
                        }else {
                            listener.onFailedGetAvailableShift(errormsg.get("message"));
                        }
                    }
                }

                @Override
                public void onFailure(Call<AvailableShiftResponse> call, Throwable t) {
                    // Transport failures, such as no response or a body that cannot be converted,
                    // report the throwable's message.
                    listener.onFailedGetAvailableShift(t.getMessage());
                }
            });
        }
    }

    /**
     * Unlike getAvailableShift, the server's list is handed over unfiltered. A false success flag
     * always gives the generic message and ignores any server message.
     */
    public void getJobOffers(final ShiftPresenter.JobOfferListener listener){
        if (!BasicUtils.isNetworkAvailable(context)){
            listener.onFailedGetJobOffer(context.getString(R.string.no_internet_connection));
        }else {
            Call<AvailableShiftResponse> call = retrofitRequest.getApi().rapidDeploymentJobOffers();
            call.enqueue(new Callback<AvailableShiftResponse>() {
                @Override
                public void onResponse(Call<AvailableShiftResponse> call, Response<AvailableShiftResponse> res) {
                    if (res.code() == 200 && res.body() != null) {
                        if (res.body().getSuccess()){
                            listener.onSuccessGetJobOffer(res.body().getShiftList());
                        }else{
                            listener.onFailedGetJobOffer(context.getString(R.string.something_went_wrong));
                        }
                    }else{
                        // A 503 skips error-body parsing entirely. Every other non-200 status, and
                        // a 200 with a null body, goes through the session-expired check.
                        if (res.code() != 503) {
                            HashMap<String, String> errormsg = retrofitRequest.getErrorMsg(res.errorBody());
                            if (errormsg.get("error").equals(SESSION_EXPIRED)) {
                                refreshToken(null, new RefreshTokenListener() {
                                    @Override
                                    public void onSuccessRefreshToken() {
                                        getJobOffers(listener);
                                    }

                                    @Override
                                    public void onFailedRefreshToken(String message) {
                                        listener.onFailedGetJobOffer(message);
                                    }
                                });
                            } else {
                                listener.onFailedGetJobOffer(errormsg.get("message"));
                            }
                        } else {
                            // 503, the service is unavailable: the generic error.
                            listener.onFailedGetJobOffer(context.getString(R.string.something_went_wrong));
                        }
                    }
                }

                @Override
                public void onFailure(Call<AvailableShiftResponse> call, Throwable t) {
                    listener.onFailedGetJobOffer(t.getMessage());
                }
            });
        }
    }

    /**
     * Values stored in assignedShiftStatus and reported to the listener; they are independent of
     * the status codes each endpoint receives.
     */
    public static final int ACCEPT_SHIFT = 1;
    public static final int DECLINE_SHIFT = 2;

    /**
     * A null declineReason means accept; any non-null reason, even an empty one, means decline.
     * Job offers go to the offer endpoint keyed by getShiftID() with a string map, where "1"
     * accepts and "2" declines. Plain shifts go to the shift endpoint keyed by getId() with an
     * int, where 1 accepts and 0 declines. For example, declining a plain shift sends 0 but
     * reports DECLINE_SHIFT, which is 2.
     */
    public void acceptDeclineShift(final boolean isJobOffer, final String declineReason,
                                   final Shift shift, final ShiftPresenter.AcceptDeclineShiftListener listener){
        if (!BasicUtils.isNetworkAvailable(context)){
            listener.onFailedAcceptDeclineShift(context.getString(R.string.no_internet_connection), "no_internet");
        }else{
            Call<SuccessResponse> call ;
            if (isJobOffer){
                HashMap<String,String> map = new HashMap<>();
                if (declineReason!=null){
                    assignedShiftStatus = DECLINE_SHIFT;
                    map.put("status","2");
                    map.put("reason",declineReason);
                }else{
                    assignedShiftStatus = ACCEPT_SHIFT;
                    map.put("status","1");
                    // Accepting an offer still sends a "reason" entry, set to the empty string.
                    map.put("reason","");
                }
                call = retrofitRequest.getApi().acceptDeclineJobOffer(shift.getShiftID(), map);
            }else{
                int status;
                if (declineReason!=null){
                    status = 0;
                }else {
                    status = 1;
                }
                call = retrofitRequest.getApi().acceptDeclineShift(shift.getId(), status);
                assignedShiftStatus = declineReason != null ? DECLINE_SHIFT : ACCEPT_SHIFT;
            }
            // The anonymous callback reads this local copy rather than the field, so the value
            // reported is the one chosen by this call.
            final int reportedStatus = assignedShiftStatus;
            call.enqueue(new Callback<SuccessResponse>() {
                @Override
                public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> res) {
                    // A success body passes the server message through, which may be null. A
                    // failure body with a message passes the server's error code; a null or
                    // message-less body gives the generic string with "error".
                    if (res.code() == 200) {
                        if (res.body()!=null && res.body().isSuccess()) {
                            listener.onSuccessAcceptDeclineShift(res.body().getMessage(), reportedStatus);
                        }else if (res.body()!=null){
                            String message = res.body().getMessage();
                            if (message!=null && !message.isEmpty()) {
                                listener.onFailedAcceptDeclineShift(message, res.body().getErrorCode());
                            }else {
                                listener.onFailedAcceptDeclineShift(context.getString(R.string.something_went_wrong), "error");
                            }
                        }else{
                            listener.onFailedAcceptDeclineShift(context.getString(R.string.something_went_wrong), "error");
                        }
                    } else {
                        // Non-200 statuses parse the error body; as in the other methods, the
                        // "error" key decides between refreshing and reporting the body's
                        // "message".
                        HashMap<String, String> errormsg = retrofitRequest.getErrorMsg(res.errorBody());
                        if (errormsg.get("error").equals(SESSION_EXPIRED)){
                            refreshToken(null, new RefreshTokenListener() {
                                @Override
                                public void onSuccessRefreshToken() {
                                   // The retry recomputes the request and sets assignedShiftStatus
                                   // again from the same arguments, so the reported status stays
                                   // the same.
                                   acceptDeclineShift(isJobOffer, declineReason, shift, listener);
                                }

                                @Override
                                public void onFailedRefreshToken(String message) {
                                    listener.onFailedAcceptDeclineShift(message, "error");
                                }
                            });
                        }else {
                            listener.onFailedAcceptDeclineShift(errormsg.get("message"), "error");
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessResponse> call, Throwable t) {
                    listener.onFailedAcceptDeclineShift(t.getMessage(), "error");
                }
            });
        }
    }

    /**
     * Unlike getAvailableShift and getJobOffers, a 200 with a null body reports the generic
     * message instead of parsing an error body. Only a null server message is replaced, so an
     * empty message is passed through as it is.
     */
    public void getAssignedShift(final ShiftPresenter.AssignedShiftListener listener){
        if (!BasicUtils.isNetworkAvailable(context)){
            listener.onFailedGetAssignedShift(context.getString(R.string.no_internet_connection));
        }else {
            Call<AvailableShiftResponse> call = retrofitRequest.getApi().rapidDeploymentAssignedShift();
            call.enqueue(new Callback<AvailableShiftResponse>() {
                @Override
                public void onResponse(Call<AvailableShiftResponse> call, Response<AvailableShiftResponse> res) {
                    if (res.code() == 200) {
                        if (res.body() != null) {
                            if (res.body().getSuccess()){
                                listener.onSuccessGetAssignedShift(res.body().getShiftList());
                            }else if (res.body().getMessage()!=null){
                                listener.onFailedGetAssignedShift(res.body().getMessage());
                            }else{
                                listener.onFailedGetAssignedShift(context.getString(R.string.something_went_wrong));
                            }
                        }else{
                            listener.onFailedGetAssignedShift(context.getString(R.string.something_went_wrong));
                        }
                    } else {
                        HashMap<String, String> errormsg = retrofitRequest.getErrorMsg(res.errorBody());
                        if (errormsg.get("error").equals(SESSION_EXPIRED)){
                            refreshToken(null, new RefreshTokenListener() {
                                @Override
                                public void onSuccessRefreshToken() {
                                   getAssignedShift(listener);
                                }

                                @Override
                                public void onFailedRefreshToken(String message) {
                                    listener.onFailedGetAssignedShift(message);
                                }
                            });
                        }else {
                            listener.onFailedGetAssignedShift(errormsg.get("message"));
                        }
                    }
                }

                @Override
                public void onFailure(Call<AvailableShiftResponse> call, Throwable t) {
                    listener.onFailedGetAssignedShift(t.getMessage());
                }
            });
        }
    }

    /**
     * On success the new token is saved under the key the constructor reads, then the client is
     * rebuilt with it before the listener is told. That order matters because a retried request
     * must pick up the new token, or it would fail again with the old one. Non-200 replies report
     * only the error body's "message" and never check for session_expired, so a failed refresh
     * does not start another refresh.
     */
    public void refreshToken(String userId, final RefreshTokenListener listener){
        if (!BasicUtils.isNetworkAvailable(context)){
            listener.onFailedRefreshToken(context.getString(R.string.no_internet_connection));
        }else {
            if (userId == null) {
                // The stored user id is used only when the caller passes none; the shift methods
                // always pass null.
                userId = PreferenceHelper.getInstance(context).getString("com.lanletia.sourceology_staff_up_app_rapid_deployment_user_id");
            }
            Call<ReAuthTokenResponse> call = retrofitRequest.getApi().rapidDeploymentReauthToken(userId);
            call.enqueue(new Callback<ReAuthTokenResponse>() {
                @Override
                public void onResponse(Call<ReAuthTokenResponse> call, Response<ReAuthTokenResponse> res) {
                    if (res.code() == 200) {
                        // A 200 with a null body or a false success flag gives the generic
                        // message, and the stored token and client stay unchanged.
                        if (res.body()!=null && res.body().getSuccess()) {
                            String newToken = res.body().getData().getToken();
                            PreferenceHelper.getInstance(context).save("com.lanletia.sourceology_staff_up_app_rapid_deployment_token",newToken);
                            retrofitRequest.setRetrofitBuilderWithToken(baseUrl, newToken);
                            listener.onSuccessRefreshToken();
                        }else{
                            listener.onFailedRefreshToken(context.getString(R.string.something_went_wrong));
                        }
                    } else {
                        HashMap<String, String> errormsg = retrofitRequest.getErrorMsg(res.errorBody());
                        listener.onFailedRefreshToken(errormsg.get("message"));
                    }
                }

                @Override
                public void onFailure(Call<ReAuthTokenResponse> call, Throwable t) {
                    listener.onFailedRefreshToken(t.getMessage());
                }
            });
        }
    }


}
