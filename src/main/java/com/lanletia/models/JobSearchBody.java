/*
 * The request body for a job search, built through setters. Its @SerializedName annotations make
 * Gson write companyId, perPage, userId and locationState as company_id, per_page, user_id and
 * location_state. Only keywords and page can be read back. An unset page or perPage is sent as 0,
 * and unset text fields stay null.
 */
package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

public class JobSearchBody {
    @SerializedName("company_id")
    private String companyId;
    private String keywords;
    private int page;
    @SerializedName("per_page")
    private int perPage;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("location_state")
    private String locationState;

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLocationState(String locationState) {
        this.locationState = locationState;
    }
}
