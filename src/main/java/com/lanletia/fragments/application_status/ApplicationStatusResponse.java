/*
 * A Gson model of one application row. The snake_case JSON keys map to the camel-case fields, and
 * only getters are offered, so values are set only by deserialization.
 */
package com.lanletia.fragments.application_status;

import com.google.gson.annotations.SerializedName;

/**
 * One job application and where it stands.
 */
public class ApplicationStatusResponse {
    @SerializedName("job_id")
    private String jobId;
    @SerializedName("job_title")
    private String jobTitle;
    private String status;
    /**
     * Read as a long; Gson leaves it at 0 when the key is absent.
     */
    @SerializedName("date_applied")
    private long dateApplied;

    public String getJobId() {
        return jobId;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getStatus() {
        return status;
    }

    public long getDateApplied() {
        return dateApplied;
    }
}
