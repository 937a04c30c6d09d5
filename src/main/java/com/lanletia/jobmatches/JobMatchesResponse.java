/*
 * A job matches reply: a success flag and the matched jobs, which may be null.
 */
package com.lanletia.jobmatches;

import com.lanletia.models.Job;

import java.util.List;

public class JobMatchesResponse {
    private boolean success;
    private List<Job> data;

    public boolean getSuccess() {
        return success;
    }

    public List<Job> getData() {
        return data;
    }
}
