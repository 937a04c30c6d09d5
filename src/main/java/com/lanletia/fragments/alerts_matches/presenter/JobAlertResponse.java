package com.lanletia.fragments.alerts_matches.presenter;

import com.google.gson.annotations.SerializedName;
import com.lanletia.models.Job;

import java.util.List;

/**
 * One page of a job search and the number of all jobs that match it.
 */
public class JobAlertResponse {
    private boolean success;
    private String message;
    @SerializedName("total_jobs")
    private int totalJobs;
    private int page;
    private List<Job> data;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getTotalJobs() {
        return totalJobs;
    }

    public int getPage() {
        return page;
    }

    public List<Job> getData() {
        return data;
    }
}
