/*
 * Backend feature switches for on-demand work, the job list and the application status menu. The
 * fields are filled by their snake_case keys, and a key missing from the reply leaves its flag
 * false.
 */
package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

public class AppSettingsResponse {
    private boolean success;
    @SerializedName("show_on_demand")
    private boolean showOnDemand;
    @SerializedName("show_job_list")
    private boolean showJobList;
    @SerializedName("show_application_status_menu")
    private boolean showApplicationStatusMenu;

    public boolean getSuccess() {
        return success;
    }

    public boolean isShowOnDemand() {
        return showOnDemand;
    }

    public boolean isShowJobList() {
        return showJobList;
    }

    public boolean isShowApplicationStatusMenu() {
        return showApplicationStatusMenu;
    }
}
