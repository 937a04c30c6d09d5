/*
 * Wraps the job search API call. callJobList checks connectivity, may overwrite the body's
 * keywords, enqueues the search and sends the result to the one registered listener. Failures and
 * unsuccessful replies go to onFailedGetJobAlerts, alert searches get the raw response, and list
 * searches get the job list plus the response. The listener must be set before callJobList runs,
 * since every path calls it.
 */
package com.lanletia.fragments.alerts_matches.presenter;

import android.content.Context;

import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.Job;
import com.lanletia.models.JobCountUnread;
import com.lanletia.models.JobSearchBody;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Searches the jobs page by page: the job list (all jobs matching the body's keywords) or a job
 * alert (the jobs matching one keyword).
 */
public class JobListPaginationPresenter {
    private final Context context;
    /**
     * Not final and not null-checked. Only one listener is held, and each set call replaces it.
     */
    private OnGetJobAlertsListener listener;

    public JobListPaginationPresenter(Context context) {
        this.context = context;
    }

    public interface OnGetJobAlertsListener {
        void onSuccessGetJobAlerts(JobAlertResponse response);

        void onFailedGetJobAlerts(String errorMessage);

        void onSuccessGetJobs(List<Job> jobs, JobAlertResponse response, JobCountUnread jobCountUnread);
    }

    public void setOnGetJobAlertListener(OnGetJobAlertsListener listener) {
        this.listener = listener;
    }

    /**
     * A non-null keyword replaces the body's keywords. An alert search answers through
     * onSuccessGetJobAlerts, a job list page through onSuccessGetJobs.
     */
    public void callJobList(String keyword, JobSearchBody body, final boolean isJobAlert) {
        // When offline, the listener is told at once and no request is made.
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetJobAlerts(context.getString(R.string.no_internet_connection));
            return;
        }
        // This writes into the caller's body, so the keyword stays there for later calls that pass
        // null.
        if (keyword != null)
            body.setKeywords(keyword);
        final RetrofitRequest request = RetrofitRequest.getInstance(context);
        request.getApi().searchJobs(body).enqueue(new Callback<JobAlertResponse>() {
            @Override
            public void onResponse(Call<JobAlertResponse> call, Response<JobAlertResponse> res) {
                JobAlertResponse response = res.body();
                // Three failure cases share one path: a status other than 200, an empty body, or
                // success false. The server's message goes to failureMessage only when a body
                // exists.
                if (res.code() != 200 || response == null || !response.getSuccess()) {
                    listener.onFailedGetJobAlerts(request.failureMessage(res, response != null ? response.getMessage() : null));
                    return;
                }
                if (isJobAlert) {
                    listener.onSuccessGetJobAlerts(response);
                    return;
                }
                // A null data list becomes an empty one, so the listener can loop over it without
                // a null check.
                List<Job> jobs = response.getData() != null ? response.getData() : new ArrayList<>();
                // A fresh JobCountUnread is passed here, not one read from the reply.
                listener.onSuccessGetJobs(jobs, response, new JobCountUnread());
            }

            @Override
            public void onFailure(Call<JobAlertResponse> call, Throwable t) {
                // A transport error passes the exception's message, which may be null.
                listener.onFailedGetJobAlerts(t.getMessage());
            }
        });
    }
}
