/*
 * Loads the company's job submission settings in the saved language and passes them on with a form
 * address that carries the member's email. The whole flow is one enqueued call. Its callback
 * reports to the listener with either the data or a failure message.
 */
package com.lanletia.presenter;

import android.content.Context;
import android.net.Uri;

import com.lanletia.BuildConfig;
import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.JobSubmission;
import com.lanletia.models.JobSubmissionResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The request-staff (job submission) setting of the drawer.
 */
public class JobSubmissionPresenter {

    public interface OnJobSubmissionListener {
        void onSuccessGetJobSubmission(JobSubmission jobSubmissionJsonObj, String webUrl);

        void onFailedGetJobSubmission(String message);
    }

    /**
     * webUrl is the submission form's address with the member's email filled in, when there is
     * one.
     */
    public void getJobSubmissionSettings(Context context, final String email, final OnJobSubmissionListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetJobSubmission(context.getString(R.string.no_internet_connection));
            return;
        }
        final RetrofitRequest request = RetrofitRequest.getInstance(context);
        // The language comes from the "language_key" preference and goes to the request unchanged.
        String lang = PreferenceHelper.getInstance(context).getString("language_key");
        request.getApi().getJobSubmission(BuildConfig.COMPANY_ID, lang).enqueue(new Callback<JobSubmissionResponse>() {
            @Override
            public void onResponse(Call<JobSubmissionResponse> call, Response<JobSubmissionResponse> res) {
                JobSubmissionResponse body = res.body();
                // A non-200 code, a missing body, a false success flag or missing data each count
                // as failure.
                if (res.code() != 200 || body == null || !body.getSuccess() || body.getData() == null) {
                    listener.onFailedGetJobSubmission(request.failureMessage(res, null));
                    return;
                }
                String url = body.getData().getUrl();
                // A null address or an empty email leaves the address as it is. Otherwise "email"
                // is appended in encoded form, as "?email=..." or, when a query already exists,
                // "&email=...".
                if (url != null && email != null && !email.isEmpty())
                    url = Uri.parse(url).buildUpon().appendQueryParameter("email", email).build().toString();
                listener.onSuccessGetJobSubmission(body.getData(), url);
            }

            @Override
            public void onFailure(Call<JobSubmissionResponse> call, Throwable t) {
                listener.onFailedGetJobSubmission(t.getMessage());
            }
        });
    }
}
