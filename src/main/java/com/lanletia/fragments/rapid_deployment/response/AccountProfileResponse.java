/*
 * Gson shape of the account reply: a success flag and the Profile found under the JSON key data.
 */
package com.lanletia.fragments.rapid_deployment.response;

import com.google.gson.annotations.SerializedName;
import com.lanletia.fragments.rapid_deployment.model.Profile;

public class AccountProfileResponse {
    private boolean success;
    @SerializedName("data")
    private Profile profile;

    public boolean isSuccess() {
        return success;
    }

    public Profile getProfile() {
        return profile;
    }
}
