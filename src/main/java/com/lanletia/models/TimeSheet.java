package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The member's time sheet account (timesheet user) at a company: its id lists the time sheets.
 */
public class TimeSheet implements Serializable {
    private String id;
    private String email;
    @SerializedName("is_user")
    private boolean user;
    @SerializedName("is_manager")
    private boolean manager;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public boolean isUser() {
        return user;
    }

    public boolean isManager() {
        return manager;
    }
}
