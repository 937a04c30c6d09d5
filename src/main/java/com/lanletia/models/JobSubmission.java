package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

/**
 * The drawer's request-staff row: shown when showBtn is set, opening url.
 */
public class JobSubmission {
    @SerializedName("show_btn")
    private boolean showBtn;
    @SerializedName("menu_name")
    private String menuName;
    private String url;

    public boolean isShowBtn() {
        return showBtn;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getUrl() {
        return url;
    }
}
