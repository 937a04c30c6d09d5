/*
 * Holds the on-demand profile's email, first name and last name, and is read as the data object of
 * ProfileResponse; @SerializedName maps the names to the keys first_name and last_name.
 */
package com.lanletia.fragments.ondemand.profile.presenter;

import com.google.gson.annotations.SerializedName;

/**
 * The on-demand profile, keyed by email on the jobs service.
 */
public class ProfileBody {
    /**
     * Unannotated, so its key is "email".
     */
    private String email;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
