/*
 * Reply whose "data" object is read into a ProfileBody, next to a success flag.
 */
package com.lanletia.fragments.ondemand.profile.presenter;

import com.google.gson.annotations.SerializedName;

public class ProfileResponse {
    private boolean success;
    @SerializedName("data")
    private ProfileBody profile;

    public boolean isSuccess() {
        return success;
    }

    public ProfileBody getProfile() {
        return profile;
    }
}
