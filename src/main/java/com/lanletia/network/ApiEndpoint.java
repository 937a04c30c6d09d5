/*
 * Declares the Retrofit service interface the app uses to reach its backend: each method pairs an
 * HTTP verb and a relative path with a return type, and Retrofit generates the implementation at
 * runtime. Paths resolve against the base URL of the Retrofit instance that creates the service,
 * except in @Url methods, where the caller passes the whole target address. Most methods return a
 * Call, which the caller executes or enqueues exactly once. A few return an RxJava Single or
 * Observable, which needs an RxJava call adapter registered on that Retrofit instance. Maps and
 * body objects are serialized by whichever converter that instance is configured with.
 */
package com.lanletia.network;

import com.lanletia.applynow.ApplyJobResponse;
import com.lanletia.applynow.UpdateMemberResponse;
import com.lanletia.fragments.advance_search.GetCityStateResponse;
import com.lanletia.fragments.alerts_matches.presenter.JobAlertResponse;
import com.lanletia.fragments.alerts_matches.presenter.JobMatchListBody;
import com.lanletia.fragments.application_status.ApplicationStatusResponse;
import com.lanletia.fragments.job.custom_filter.CustomFilterResponse;
import com.lanletia.fragments.onboarding.presenter.AssignedPacketResponse;
import com.lanletia.fragments.onboarding.presenter.AuthenticationResponse;
import com.lanletia.fragments.onboarding.presenter.OnBoardingResponse;
import com.lanletia.fragments.onboarding.presenter.PlaidAuthResponse;
import com.lanletia.fragments.onboarding.presenter.PlaidCreateLinkTokenResponse;
import com.lanletia.fragments.ondemand.jobs_presenter.response.ActiveJobResponse;
import com.lanletia.fragments.ondemand.jobs_presenter.response.JobsResponse;
import com.lanletia.fragments.ondemand.profile.presenter.CreateProfileResponse;
import com.lanletia.fragments.ondemand.profile.presenter.JobCategoryResponse;
import com.lanletia.fragments.ondemand.profile.presenter.JobRequirementsResponse;
import com.lanletia.fragments.ondemand.profile.presenter.ProfileBody;
import com.lanletia.fragments.ondemand.profile.presenter.ProfileResponse;
import com.lanletia.fragments.rapid_deployment.model.Profile;
import com.lanletia.fragments.rapid_deployment.model.ReAuthTokenResponse;
import com.lanletia.fragments.rapid_deployment.response.AccountProfileResponse;
import com.lanletia.fragments.rapid_deployment.response.AvailableShiftResponse;
import com.lanletia.fragments.rapid_deployment.response.CheckProfileResponse;
import com.lanletia.fragments.rapid_deployment.response.JobIndustryResponse;
import com.lanletia.fragments.rapid_deployment.response.RegisterUserResponse;
import com.lanletia.fragments.rapid_deployment.response.VerifyOTPResponse;
import com.lanletia.jobmatches.JobMatchesResponse;
import com.lanletia.messages.MessagesResponse;
import com.lanletia.models.AnalyticLogDataBody;
import com.lanletia.models.AppSettingsResponse;
import com.lanletia.models.BulkTimeKeepingNotePerDay;
import com.lanletia.models.Career;
import com.lanletia.models.ClientDashboardResponse;
import com.lanletia.models.Job;
import com.lanletia.models.JobCount;
import com.lanletia.models.JobSearchBody;
import com.lanletia.models.JobSubmissionResponse;
import com.lanletia.models.MatchCount;
import com.lanletia.models.NewJobCount;
import com.lanletia.models.PrimaryInstitution;
import com.lanletia.models.ProfileSettingsResponse;
import com.lanletia.models.SmsSettings;
import com.lanletia.models.SuccessResponse;
import com.lanletia.models.TwilioNumber;
import com.lanletia.models.UserResponse;
import com.lanletia.presenter.AboutMenuResponse;
import com.lanletia.presenter.EmailVerifiedResponse;
import com.lanletia.presenter.ForceUpdateResponse;
import com.lanletia.presenter.GroupOfficeNotificationResponse;
import com.lanletia.presenter.JobSearchResponse;
import com.lanletia.presenter.LocationResponse;
import com.lanletia.presenter.MemberAuthorizeResponse;
import com.lanletia.presenter.ReferAFriendResponse;
import com.lanletia.presenter.SocialMediaResponse;
import com.lanletia.timesheet.presenter.AddTimeCardResponse;
import com.lanletia.timesheet.presenter.BodyUpdateTimeCard;
import com.lanletia.timesheet.presenter.CreateTimeSheetBody;
import com.lanletia.timesheet.presenter.CreateTimeSheetResponse;
import com.lanletia.timesheet.presenter.GetTimeSheetResponse;
import com.lanletia.timesheet.presenter.SyncDeletedTimeCardsBody;
import com.lanletia.timesheet.presenter.SyncTimeCardsBody;
import com.lanletia.timesheet.presenter.TimeRecordUsersBody;
import com.lanletia.timesheet.presenter.TimeRecordUsersResponse;
import com.lanletia.timesheet.presenter.TimeSheetSubmissionResponse;
import com.lanletia.timesheet.presenter.TimeSheetTimeRecordResponse;
import com.lanletia.timesheet.presenter.TimeSheetUserResponse;
import com.lanletia.timesheet.presenter.UpdateTimeCardResponse;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiEndpoint {

    // Message
    @GET("v2/api/notifications/{user_id}")
    Call<MessagesResponse> getMessages(@Path("user_id") String user_id);

    // Locations
    @GET("v2/api/location/{company_id}")
    Call<LocationResponse> getLocations(@Path("company_id") String company_id);

    // GET PROFILE SETTINGS
    @GET("v2/api/user/profile/settings/{company_id}")
    Call<ProfileSettingsResponse> getProfileSettings(@Path("company_id") String company_id);

    // GET INFO DETAILS
    @GET("v2/app/user/info/{user_id}")
    Call<UserResponse> getUserInfo(@Path("user_id") String user_id);

    @GET
    Single<UserResponse> getKeyWordCount(@Url String url);


    // ADD MEMBER
    @POST("v2/app/addmember")
    Call<Object> createUser(@Body HashMap<String, String> params);

    // UPDATE MEMBER
    @POST("v2/app/updatemember/{user_id}")
    Call<UpdateMemberResponse> updateMember(@Path("user_id") String user_id, @Body HashMap<String, Object> params);

    // RAPID DEPLOYMENT ACCOUNT
    @POST("api/user/register")
    Call<RegisterUserResponse> registerUserRapidDeployment(@Body Profile body);
    /**
     * PUT to the same account resource that rapidDeploymentGetAccount reads. It reuses the Profile
     * body and the RegisterUserResponse type of registerUserRapidDeployment, so one Profile object
     * can serve both create and update.
     */
    @PUT("api/user/account")
    Call<RegisterUserResponse> updateUserRapidDeployment(@Body Profile body);


    // SOCIAL MEDIA
    @GET("v2/api/social-media/{company_id}")
    Call<SocialMediaResponse> getSocialMediaLink(@Path("company_id") String company_id);

    // TWILIO NUMBER
    @GET("v2/api/twilio/{company_id}")
    Call<TwilioNumber> getTwilioNumber(@Path("company_id") String company_id);

    // APP SETTINGS
    @GET("v2/api/app/settings/{company_id}")
    Call<AppSettingsResponse> getAppSettings(@Path("company_id") String company_id);

    /**
     * Like the other per-company settings lookups, it takes only the company id as a path segment.
     * The response body maps straight onto SmsSettings.
     */
    @GET("v2/api/sms-settings/{company_id}")
    Call<SmsSettings> getSmsSettings(@Path("company_id") String company_id);

    /**
     * Another per-company lookup; the city and state list comes back wrapped in
     * GetCityStateResponse.
     */
    @GET("v2/api/citystate/{company_id}")
    Call<GetCityStateResponse> getCityStates(@Path("company_id") String company_id);

    // TOTAL NUMBER OF EXISTING JOBS
    @GET("admin/company/count/sourceology")
    Single<JobCount> getJobCount();

    // NEW JOBS COUNTS
    @GET
    Single<JobCount> checkNewJobs(@Url String url);

    /**
     * Reuses the JobCount type for a match count. As with checkNewJobs, the caller builds the
     * whole address, so one method can target whichever count route the caller chooses.
     */
    @GET
    Single<JobCount> getMatchCount(@Url String url);

    /**
     * Returns an Observable of the full job list from a URL the caller builds. A plain HTTP call
     * emits one list and then completes, or signals an error when the status is not 2xx.
     */
    @GET
    Observable<List<Job>> getJobs(@Url String url);

    /**
     * Match list from a caller-built URL, emitted once as a Single of JobMatchesResponse.
     */
    @GET
    Single<JobMatchesResponse> getJobMatchList(@Url String url);


    /**
     * POST with a JobMatchListBody that describes the match criteria. The count comes back untyped
     * as Object, so callers must read the fields out of the deserialized structure themselves.
     */
    @POST("v2/api/jobs/advance/matches")
    Call<Object> getMatchesCount(@Body JobMatchListBody params);

    // GET MATCHES COUNT
    @GET("v2/app/user/matches/{user_id}")
    Call<MatchCount> alertMatchCount(@Path("user_id") String user_id);

    /**
     * Both values travel as text path segments, so the caller passes a millisecond timestamp as
     * its decimal string. Because this is a GET, nothing is sent in a body.
     */
    @GET("v2/app/jobs/isnew/{company_id}/{date_millis}")
    Call<NewJobCount> newJobCounts(@Path("company_id") String company_id, @Path("date_millis") String date_millis);


    // GET CUSTOM FILTER DATA
    @GET("v2/job/custom/filter/{company_id}")
    Call<CustomFilterResponse> getCustomFilter(@Path("company_id") String company_id);

    // SEARCH JOBS
    @POST("v2/api/jobs/search")
    Call<JobAlertResponse> searchJobs(@Body JobSearchBody searchBody);

    @POST
    Single<JobSearchResponse> getSearchJobs(@Url String url, @Body HashMap<String, String> params);

    // List application status
    @GET("v2/job/applications/{company_id}/{page_num}/{email}")
    Call<List<ApplicationStatusResponse>> getApplicationStatus(@Path("company_id") String company_id,
                                                               @Path("page_num") String page_num,
                                                               @Path("email") String email,
                                                               @Query("lang") String language);

    // GET APPLY LINK CONFIGURATION SETTINGS
    @GET("v2/api/config-settings/apply-link/{company_id}")
    Call<Object> getApplyLinkConfigSettings(@Path("company_id") String company_id);


    // GET APPLY NOW AND REFER A FRIEND CONFIG SETTINGS
    @GET("v2/api/config-settings/{company_id}")
    Call<Object> getApplyNowReferAFriendConfig(@Path("company_id") String company_id,
                                               @Query("lang") String language);


    // GET JOB SUBMISSION CONFIG
    @GET("v2/api/job-submission/{company_id}")
    Call<JobSubmissionResponse> getJobSubmission(@Path("company_id") String company_id,
                                                 @Query("lang") String language);

    // API to get messages configuration
    @GET("v2/api/config-settings/messages/{company_id}")
    Call<Object> messageConfig(@Path("company_id") String company_id,
                               @Query("lang") String language);



    // CHECK PROFILE ACCOUNT
    @POST("api/user/register/check/account")
    Call<CheckProfileResponse> checkShiftProfileAccount(@Body HashMap<String, String> params);


    /**
     * Adds one time card from a flat string map. Any numeric or time values must be formatted as
     * strings before they go in.
     */
    @POST("v2/app/timerecord/timecard")
    Call<AddTimeCardResponse> addTimeCard(@Body HashMap<String, String> params);

    /**
     * Sends inserted or edited time cards together in one PUT under the v2 route. Deleted cards go
     * through syncDeletedTimeCards, and both calls share UpdateTimeCardResponse, so one handler
     * can process the results of either.
     */
    @PUT("v2/app/timerecord/timecard/v2")
    Call<UpdateTimeCardResponse> syncInsertUpdateTimeCards(@Body SyncTimeCardsBody cards);

    /**
     * Companion to syncInsertUpdateTimeCards: deleted cards go in their own body type to the v2
     * reset route.
     */
    @PUT("v2/app/timerecord/timecard-reset/v2")
    Call<UpdateTimeCardResponse> syncDeletedTimeCards(@Body SyncDeletedTimeCardsBody cards);

    /**
     * This path has no v2 prefix, so it resolves to app/timerecord/timecard directly under the
     * base URL. It takes a typed BodyUpdateTimeCard rather than a map.
     */
    @PUT("app/timerecord/timecard")
    Call<UpdateTimeCardResponse> updateTimeCard(@Body BodyUpdateTimeCard params);

    /**
     * The body maps each key to a list of per-day notes, so comments for several days go out in
     * one request. The single-card writeComment below uses the v2 route with flat strings instead.
     */
    @POST("app/timerecord/timecard/comment/v2")
    Call<SuccessResponse> writeCommentForBulkTimeKeeping(@Body HashMap<String, List<BulkTimeKeepingNotePerDay>> params);


    /**
     * Comment on a single time card. The v2 path differs from the bulk variant above, which has no
     * v2 segment.
     */
    @POST("v2/app/timerecord/timecard/comment")
    Call<SuccessResponse> writeComment(@Body HashMap<String, String> params);

    /**
     * Clears time through a PUT to the reset route rather than through a DELETE. It shares
     * UpdateTimeCardResponse with the update calls.
     */
    @PUT("app/timerecord/timecard-reset")
    Call<UpdateTimeCardResponse> deleteTime(@Body HashMap<String, String> params);

    /**
     * Removes one time card by id with HTTP DELETE; no body is sent.
     */
    @DELETE("v2/app/timerecord/timecard/{timecard_id}")
    Call<SuccessResponse> deleteTimeCard(@Path("timecard_id") String timecard_id);

    /**
     * Removes a whole time sheet by id, also as a DELETE with no body.
     */
    @DELETE("v2/app/timerecord/timesheet/{timesheet_id}")
    Call<SuccessResponse> deleteTimeSheet(@Path("timesheet_id") String timesheet_id);

    /**
     * Creates a time sheet from a typed body. The CreateTimeSheetResponse carries the result that
     * later timesheet calls refer to by timesheet_id.
     */
    @POST("v2/app/timerecord/timesheet")
    Call<CreateTimeSheetResponse> createTimeSheet(@Body CreateTimeSheetBody params);

    @PUT("v2/app/timerecord/timesheet")
    @Multipart
    Call<TimeSheetSubmissionResponse> submitTimeSheet(@Part("comment")RequestBody comment,
                                                      @Part("location_id")RequestBody locationId,
                                                      @Part("user_id")RequestBody userId,
                                                      @Part("timesheet_id")RequestBody timesheetId,
                                                      @Part("status")RequestBody status,
                                                      @Part MultipartBody.Part userCert
                                                      );

    // USER SHIFT
    @GET("api/shifts/accepted")
    Call<AvailableShiftResponse> rapidDeploymentAssignedShift();

    /**
     * Without an id segment this lists offered shifts. The same api/shifts prefix with an id
     * serves available shifts per industry and accepts or declines an offer.
     */
    @GET("api/shifts")
    Call<AvailableShiftResponse> rapidDeploymentJobOffers();

    /**
     * Accepts or declines an offered shift with a POST whose map body carries the decision. By
     * contrast, acceptDeclineShift encodes the choice in the path.
     */
    @POST("api/shifts/{shift_id}")
    Call<SuccessResponse> acceptDeclineJobOffer(@Path("shift_id") String shift_id,
                                                @Body HashMap<String, String> params);

    /**
     * status is an int written as its decimal text in the path, so 1 gives
     * api/shifts/interest/{shift_id}/1. The request is a GET even though it records a choice.
     */
    @GET("api/shifts/interest/{shift_id}/{status}")
    Call<SuccessResponse> acceptDeclineShift(@Path("shift_id") String shift_id,
                                             @Path("status") int status);

    // AVAILABLE SHIFT
    @GET("api/shifts/{industry_id}")
    Call<AvailableShiftResponse>
    rapidDeploymentAvailableShift(@Path("industry_id") String industry_id);

    // REQUEST FOR EMAIL OTP
    @GET("api/user/register/request/otp/{user_id}")
    Call<SuccessResponse> rapidDeploymentRequestEmailOTP(@Path("user_id") String user_id);

    // EMAIL OTP VERIFICATION
    @POST("api/user/register/verify/otp")
    Call<VerifyOTPResponse> rapidDeploymentEmailOTPVerification(@Body HashMap<String, String> params);

    // JOB INDUSTRY
    @GET("api/public/categories/{company_id}")
    Call<JobIndustryResponse> jobIndustry(@Path("company_id") String company_id);

    // GET RE-AUTHENTICATION TOKEN
    @GET("api/user/reauthenticate/{user_id}")
    Call<ReAuthTokenResponse> rapidDeploymentReauthToken(@Path("user_id") String user_id);

    // Get user profile detail from Rapid Deployment
    @GET("api/user/account")
    Call<AccountProfileResponse> rapidDeploymentGetAccount();

    // APPLY JOB
    @POST("v2/mail/send")
    Call<ApplyJobResponse>
    applyJobNoResume(
            @Query("lang") String language,
            @Body HashMap<String, String> params);

    @Multipart
    @POST("v2/mail/attachment/send")
    Call<ApplyJobResponse>
    applyJobWithResume(
            @Query("lang") String language,
            @PartMap Map<String, RequestBody> params,
            @Part MultipartBody.Part file);

    // REFER A FRIEND
    // Send Email
    @FormUrlEncoded
    @POST("v2/api/refer-now")
    Call<ReferAFriendResponse>
    referAFriendEmail(
            @Field("first_name") String first_name,
            @Field("last_name") String last_name,
            @Field("referal_first_name") String referal_first_name,
            @Field("referal_last_name") String referal_last_name,
            @Field("email") String email,
            @Field("phone") String phone,
            @Field("job_id") String job_id,
            @Field("company_id") String company_id,
            @Field("user_id") String user_id,
            @Field("user_email") String user_email,
            @Field("is_job") int isJob);

    // Send SMS
    @FormUrlEncoded
    @POST("v2/api/refer-now/sms")
    Call<ReferAFriendResponse>
    referAFriendSms(
            @Field("first_name") String first_name,
            @Field("last_name") String last_name,
            @Field("referal_first_name") String referal_first_name,
            @Field("referal_last_name") String referal_last_name,
            @Field("email") String email,
            @Field("phone") String phone,
            @Field("job_id") String job_id,
            @Field("company_id") String company_id,
            @Field("user_id") String user_id,
            @Field("user_email") String user_email,
            @Field("is_job") int isJob);

    // UPDATE MATCHES AS READ
    @GET("v2/app/jobs/read/{user_id}/{job_id}")
    Call<SuccessResponse>
    markMatchesAsRead(
            @Path("user_id") String user_id,
            @Path("job_id") String job_id);

    // MARK JOB AS READ
    @GET("v2/api/jobs/read/{user_id}/{jobId}")
    Call<SuccessResponse>
    setJobAsRead(
            @Path("user_id") String user_id,
            @Path("jobId") String job_id);

    // TIMESHEETS
    @GET("v2/app/timerecord/timesheet-user/{company_id}/{email}")
    Call<TimeSheetTimeRecordResponse> getCompanyLocation(@Path("company_id") String company_id,
                                                         @Path("email") String email);

    /**
     * Lists the time sheets of one time-record user. That id comes from the timesheet-user lookup
     * above, not from the app's user id.
     */
    @GET("v2/app/timerecord/timesheets/{timesheet_user_id}")
    Call<GetTimeSheetResponse> getTimeSheets(@Path("timesheet_user_id") String timesheet_user_id);

    /**
     * The fixed query string stays in the template, and Retrofit appends page and limit after it:
     * page 2 with limit 20 gives ?showArchives=true&page=2&limit=20. Both are ints, so neither can
     * be left out.
     */
    @GET("v2/app/timerecord/timesheets/{timesheet_user_id}?showArchives=true")
    Call<GetTimeSheetResponse> getArchives(@Path("timesheet_user_id") String timesheet_user_id,
                                           @Query("page") int page,
                                           @Query("limit") int limit);

    /**
     * Lists the custom time-sheet users under a manager's user id.
     */
    @GET("v2/app/timerecord/custom-ts-users/{manager_user_id}")
    Call<TimeSheetUserResponse> getTimeSheetUsers(@Path("manager_user_id") String manager_user_id);
    // Active jobs
    @GET("user-interested-job/list/{user_id}")
    Call<ActiveJobResponse>
    activeJobs(@Path("user_id") String user_id,
               @Query("job_status") String jobStatus);

    // USER INFORMATION
    // On Demand Get Profile
    @GET("user-on-demand/profile/info")
    Call<ProfileResponse> getProfile(@Query("company_id") String company_id,
                                     @Query("email") String email);

    // On Demand Create Profile
    @POST("user-on-demand")
    Call<CreateProfileResponse> onDemandCreateProfile(@Query("company_id") String company_id,
                                                      @Body ProfileBody body);

    // On Demand Update Profile
    @PUT("user-on-demand/{user_id}")
    Call<CreateProfileResponse> onDemandUpdateProfile(@Path("user_id") String user_id,
                                                      @Query("company_id") String company_id,
                                                      @Body ProfileBody body);
    // Get On Demand job category
    @GET("categories/list/{company_id}")
    Call<JobCategoryResponse> getOnDemandJobCategory(@Path("company_id") String company_id);

    // Get On Demand job requirements
    @GET("job-requirements")
    Call<JobRequirementsResponse> getOnDemandJobRequirements();
    // EMAIL VERIFICATION
    @GET("v2/api/email_verified/{user_id}")
    Call<EmailVerifiedResponse>
    emailVerifyChecker(@Path("user_id") String user_id,
                       @Query("send_if_not") boolean sendIfNot);

    // APP VERSION CHECKER
    @GET("v2/api/settings/{company_id}/{app_version}")
    Call<ForceUpdateResponse>
    appVersionChecker(@Path("company_id") String company_id,
                      @Path("app_version") String app_version);

    // GET OTHER SETTINGS
    @GET("v2/api/career-resources/{company_id}")
    Call<List<Career>> getCareerResources(@Path("company_id") String company_id);

    /**
     * The icon settings come back untyped as Object, so the caller has to inspect the deserialized
     * structure.
     */
    @GET("v2/api/career-resources/icon/{company_id}")
    Call<Object> careerResourceIcon(@Path("company_id") String company_id);

    /**
     * About menu for a company; lang is added as a query parameter only when it is non-null.
     */
    @GET("v2/api/about-menu/{company_id}")
    Call<AboutMenuResponse> aboutMenu(@Path("company_id") String company_id,
                                      @Query("lang") String language);

    // REFER AND EARN ANALYTIC LOG
    @POST("v2/api/analytics/log")
    Call<Object> referAFriendAnalyticLog(@Body HashMap<String, String> params);

    // ACTION LOGS
    @POST("v2/api/log-action")
    Call<SuccessResponse> callLogAction(@Body HashMap<String, String> params);

    /**
     * Sends several action logs in one AnalyticLogDataBody, instead of one string map per call as
     * callLogAction does.
     */
    @POST("v2/api/log-action/multiple")
    Call<SuccessResponse> callLogActionMultiple(@Body AnalyticLogDataBody body);

    // TOKEN AUTHORIZATION
    @POST("v2/api/member/authorize")
    Call<MemberAuthorizeResponse> getToken(@Body HashMap<String, String> params);

    // REFRESH TOKEN
    @GET("v2/api/member/refresh-token")
    Call<MemberAuthorizeResponse> getFreshToken();

    // ADD USER TO OFFICE NOTIFICATION GROUP
    @GET("v2/group/office-notification/{user_id}")
    Call<GroupOfficeNotificationResponse> addUserToOfficeNotificationGroup(
            @Path("user_id") String user_id);

    // GET ONBOARDING AND AUTHENTICATION
    @GET("v2/api/onboarding/{company_id}/{user_id}")
    Call<OnBoardingResponse> getOnBoarding(@Path("company_id") String company_id,
                                           @Path("user_id") String user_id);

    /**
     * Both ids are required path segments, so a null workflow instance or step id fails before any
     * request is sent.
     */
    @GET("v2/api/onboarding/authenticated/url/{workflow_instance_id}/{step_id}")
    Call<AuthenticationResponse> getOnBoardingAuthentication(
            @Path("workflow_instance_id") String workflow_instance_id,
            @Path("step_id") String step_id
    );

    // ASSIGNED ONBOARDING PACKETS
    @GET("v2/api/onboarding/assign/packets/{user_id}")
    Call<AssignedPacketResponse> getAssignedPackets(
            @Path("user_id") String user_id
    );

    @POST("v2/app/timerecord/users/{company_id}")
    Call<TimeRecordUsersResponse> getTimeRecordUsers(
            @Body TimeRecordUsersBody body,
            @Path("company_id") String companyid
    );

    /**
     * GET with no parameters. The link token comes back in PlaidCreateLinkTokenResponse.
     */
    @GET("v2/api/plaid/create-link-token")
    Call<PlaidCreateLinkTokenResponse> plaidCreateLinkToken();

    /**
     * Posts a string map to the set-access-token route and returns PlaidAuthResponse.
     */
    @POST("v2/api/plaid/set-access-token")
    Call<PlaidAuthResponse> plaidSetAccessToken(@Body HashMap<String, String> params);


    // Get Primary Institution branches
    @GET("v2/app/get-primary-institution/{routing_number}")
    Call<PrimaryInstitution> getPrimaryInstitution(
            @Path("routing_number") String routing_number
    );

    /**
     * Dashboard data keyed by company id and email, both URL-encoded into the path.
     */
    @GET("v2/app/client-dashboard/{company_id}/{email}")
    Call<ClientDashboardResponse> clientDashboard(
            @Path("company_id") String company_id,
            @Path("email") String email
    );

    /**
     * Multipart POST in which each bank field is its own named text part. The unnamed file part
     * carries its own headers, and it is left out when null.
     */
    @Multipart
    @POST("v2/api/onboarding/save/form/direct-deposit")
    Call<SuccessResponse> saveDirectDepositForm(
            @Part("account_name") RequestBody account_name,
            @Part("account_number") RequestBody account_number,
            @Part("account_type") RequestBody account_type,
            @Part("routing_number") RequestBody routing_number,
            @Part("bank_name") RequestBody bank_name,
            @Part("ssn") RequestBody ssn,
            @Part("company_id") RequestBody company_id,
            @Part("user_id") RequestBody user_id,
            @Part MultipartBody.Part file
    );

    /**
     * The leading slash makes this path absolute on the host, so any path segments in the base URL
     * are dropped. No other route in this interface starts with a slash.
     */
    @DELETE("/v2/api/delete/{user_id}")
    Call<SuccessResponse> deleteUser(@Path("user_id") String user_id);

    /**
     * Path has neither a v2 nor an api prefix. The match results for the user come back in
     * JobsResponse.
     */
    @GET("jobs-on-demand/match/{user_id}")
    Call<JobsResponse> findJobs(@Path("user_id") String user_id);
}
