package com.lanletia.applynow;

import android.content.Context;
import android.util.Log;

import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.ApplyNowErrorResponse;
import com.lanletia.models.Job;
import com.lanletia.models.User;
import com.lanletia.models.UserProfile;
import com.lanletia.presenter.AppSettingsPresenter;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Submits a job application with or without a resume file and reports the result to an
 * ApplyNowView. A 401 response hands the outcome to a token refresh and retry instead of reporting
 * it here.
 */
public class ApplyNowPresenter {
    private static final String TAG ="ApplyNowPresenter";
    private Context context;
    private ApplyNowView callback;
    private User user;
    private AppSettingsPresenter appSettingsPresenter;

    public ApplyNowPresenter(Context context, ApplyNowView callback) {
        this.callback = callback;
        this.context = context;
        appSettingsPresenter = new AppSettingsPresenter();

        // The user is read once, when the presenter is built.
        user = AppController.getInstance().getDBAccess().getUser();
    }

    /**
     * Sends the application as plain form fields with no attachment. With no network it reports
     * no_internet_connection straight away, and neither showLoading nor removeLoading is called.
     */
    public void callApplyJobNoResume(final String userId, String fname, String lname,
                                     String fromEmail, String toEmail, String toName, String phone,
                                     String cellphone, final String jobId, final String division, final JSONObject customProfileFields) {

        if(BasicUtils.isNetworkAvailable(context)) {
            Log.d(TAG,"callApplyJobNoResume()");
            HashMap<String, String> data = new HashMap<>();
            // Each custom profile answer is a field of its own, keyed by its slug; the fixed
            // fields below take precedence over a slug of the same name.
            if(customProfileFields != null) {
                for(Iterator<String> keys = customProfileFields.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, customProfileFields.optString(key));
                }
            }
            data.put("user_id", userId);
            data.put("firstName", fname);
            data.put("lastName", lname);
            data.put("company_id", "sourceology");
            data.put("from_email", fromEmail);
            data.put("to_email", toEmail);
            data.put("to_name", toName);
            data.put("phone", phone);
            data.put("cellphone", cellphone);
            data.put("job_id", jobId);

            // An empty division is left out of the request instead of being sent blank.
            if(division != null && !division.isEmpty())
                data.put("division", division);

            PreferenceHelper pref = PreferenceHelper.getInstance(context);
            // The language is "en" unless a "language_key" preference is stored. It is passed as
            // the first argument of the API call.
            String lang = "en";

            if(pref.contains("language_key")) {
                lang = pref.getString("language_key");
            }

            callback.showLoading();
            Call<ApplyJobResponse> call = RetrofitRequest.getInstance(context).getApi().applyJobNoResume(lang, data);

            call.enqueue(new Callback<ApplyJobResponse>() {
                @Override
                public void onResponse(Call<ApplyJobResponse> call, Response<ApplyJobResponse> res) {
                    Log.d(TAG, "callApplyJobNoResume: res code = " + res.code());

                    // Token expired: refresh it and retry the request
                    if(res.code() == 401) {
                        // On a 401 the token is refreshed and the whole call is made again with
                        // the same arguments. That retry calls showLoading again. If the refresh
                        // fails, the loading state is cleared and the refresh message is reported.
                        appSettingsPresenter.getToken(null, true, new AppSettingsPresenter.GetTokenListener() {
                            @Override
                            public void onSuccessGetToken() {
                                callApplyJobNoResume(userId,fname,lname,
                                        fromEmail,toEmail,toName,phone,
                                        cellphone,jobId,division,customProfileFields);
                            }

                            @Override
                            public void onFailedGetToken(String msg) {
                                callback.removeLoading();
                                callback.onFailedResponse(msg);
                            }
                        });
                        // Returning here keeps the 401 from also reaching the generic failure
                        // below.
                        return;
                    }

                    // A 200 with a body can still be a rejection when getSuccess() is false. The
                    // message of the first data entry is shown if it is non-empty; otherwise the
                    // generic apply_now_error_msg is shown.
                    if (res.code() == 200 && res.body() != null) {
                        callback.removeLoading();
                        if(res.body().getSuccess()) {
                            callback.onSuccessApplyJob(res.body());
                        } else {

                            if(res.body().getData() != null && res.body().getData().size() > 0) {
                                String msg = res.body().getData().get(0).getMsg();

                                if(msg != null && !msg.isEmpty()) {
                                    callback.onFailedResponse(msg);
                                } else {
                                    callback.onFailedResponse(context.getString(R.string.apply_now_error_msg));
                                }

                            } else {
                                callback.onFailedResponse(context.getString(R.string.apply_now_error_msg));
                            }

                        }

                        return;
                    }

                    // Any other status code, and a 200 with no body, gets the generic message.
                    callback.removeLoading();
                    callback.onFailedResponse(context.getString(R.string.apply_now_error_msg));
                }

                @Override
                public void onFailure(Call<ApplyJobResponse> call, Throwable t) {
                    callback.removeLoading();
                    callback.onFailedResponse(t.getMessage());
                }
            });
        } else {
            callback.onFailedResponse(context.getString(R.string.no_internet_connection));
        }
    }

    /**
     * Sends the application as multipart with the resume file attached. The file name and MIME
     * type come from the "resume_name" and "resume_file_type" preferences, not from the path. Each
     * identity field comes from userProfile when it is non-null, otherwise from the user
     * parameter, which shadows the field of the same name. This path does not check the network
     * and does not call showLoading.
     */
    public void applyJobWithResume(UserProfile userProfile, User user, Job job, String resumeFilePath, JSONObject customProfileField) throws JSONException {

        PreferenceHelper pref = PreferenceHelper.getInstance(context);

        String fileName = pref.getString("resume_name");
        String fileType = pref.getString("resume_file_type");

        Log.d(TAG, "RESUME FILE PATH: " + resumeFilePath);
        Log.d(TAG, "RESUME FILE NAME: " + fileName);
        Log.d(TAG, "RESUME FILE TYPE: " + fileType);
        Log.d(TAG,"JobId: " + job.getId());

        String lang = "en";

        if(pref.contains("language_key")) {
            lang = pref.getString("language_key");
        }

        RequestBody resumeFile = RequestBody.create(new File(resumeFilePath), MediaType.parse(fileType));

        Map<String, RequestBody> params = new HashMap<>();

        // The custom profile answers go as on the no-resume path, one part each.
        if(customProfileField != null) {
            for(Iterator<String> keys = customProfileField.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, toRequestBody(customProfileField.getString(key)));
            }
        }

        params.put("user_id", toRequestBody( (userProfile != null) ? userProfile.getUserId(): user.getUserID()));
        params.put("firstName", toRequestBody((userProfile != null) ? userProfile.getFirstName(): user.getFirstName()));
        params.put("lastName", toRequestBody((userProfile != null) ? userProfile.getLastName(): user.getLastName()));
        params.put("from_email", toRequestBody((userProfile != null) ? userProfile.getEmail(): user.email));
        params.put("company_id", toRequestBody("sourceology"));
        // The recipient fields are fixed here, while the no-resume path takes them from its
        // caller.
        params.put("to_email", toRequestBody("recruiter@mailbox.example"));
        params.put("to_name", toRequestBody("Name"));
        params.put("file_name", toRequestBody(fileName));
        params.put("phone", toRequestBody((userProfile != null) ? userProfile.getPhoneNumber(): user.phone));
        params.put("cellphone", toRequestBody((userProfile != null) ? userProfile.getPhoneNumber(): user.phone));
        params.put("job_id", toRequestBody(job.getId()));

        if(job.getDivision() != null && !job.getDivision().isEmpty())
            params.put("division", toRequestBody(job.getDivision()));

        // The file goes in the form part named "attachment", under the stored file name.
        MultipartBody.Part body = MultipartBody.Part.createFormData("attachment", fileName, resumeFile);

        RetrofitRequest.getInstance(context).getApi().applyJobWithResume(lang, params, body).enqueue(new Callback<ApplyJobResponse>() {
            @Override
            public void onResponse(Call<ApplyJobResponse> call, Response<ApplyJobResponse> res) {
                Log.d(TAG, "RES CODE: " + res.code());

                // Token expired: refresh it and retry the request
                if(res.code() == 401) {
                    // Same refresh-and-retry on 401. The retry reads the preferences again and
                    // rebuilds the body from the file. It is wrapped in a try block because the
                    // listener cannot rethrow the JSONException.
                    appSettingsPresenter.getToken(null, true, new AppSettingsPresenter.GetTokenListener() {
                        @Override
                        public void onSuccessGetToken() {

                            try {
                                applyJobWithResume(userProfile,user,job,resumeFilePath,customProfileField);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.removeLoading();
                                callback.onFailedResponse(e.getMessage());
                            }
                        }

                        @Override
                        public void onFailedGetToken(String msg) {
                            callback.removeLoading();
                            callback.onFailedResponse(msg);
                        }
                    });
                    return;
                }

                if (res.code() == 200 && res.body() != null) {
                    callback.removeLoading();
                    if(res.body().getSuccess()) {
                        callback.onSuccessApplyJob(res.body());
                    } else {

                        if(res.body().getData() != null && res.body().getData().size() > 0) {
                            String msg = res.body().getData().get(0).getMsg();

                            if(msg != null && !msg.isEmpty()) {
                                callback.onFailedResponse(msg);
                            } else {
                                callback.onFailedResponse(context.getString(R.string.apply_now_error_msg));
                            }

                        } else {
                            callback.onFailedResponse(context.getString(R.string.apply_now_error_msg));
                        }

                    }
                } else if(res.code() == 503) {
                    callback.removeLoading();
                    callback.onFailedResponse(context.getString(R.string.something_went_wrong));
                } else {
                    callback.removeLoading();
                    callback.onFailedResponse(context.getString(R.string.apply_now_error_msg));
                }

            }

            @Override
            public void onFailure(Call<ApplyJobResponse> call, Throwable t) {
                callback.removeLoading();
                Log.d(TAG,"onFailure: " + t.getMessage());
                callback.onFailedResponse(t.getMessage());
            }
        });
    }

    /**
     * Every text field is sent as its own text/plain part.
     */
    private RequestBody toRequestBody (String value) {
        return RequestBody.create(value,MediaType.parse("text/plain"));
    }

    /**
     * The view sees showLoading before a request is sent and removeLoading before each outcome
     * callback.
     */
    public interface ApplyNowView {
        void showLoading();
        void onSuccessApplyJob(ApplyJobResponse applyJobResponse);
        void onFailedResponse(String msg);
        void removeLoading();
    }
}
