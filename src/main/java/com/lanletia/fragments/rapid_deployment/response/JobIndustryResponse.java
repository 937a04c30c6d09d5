/*
 * Gson shape of the industry list reply; each JobIndustry arrives with its nested job titles
 * already parsed.
 */
package com.lanletia.fragments.rapid_deployment.response;

import com.lanletia.fragments.rapid_deployment.model.JobIndustry;

import java.util.List;

public class JobIndustryResponse {
    private boolean success;
    private List<JobIndustry> data;

    public boolean getSuccess() {
        return success;
    }

    public List<JobIndustry> getData() {
        return data;
    }
}
