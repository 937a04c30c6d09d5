/*
 * Holds the answer to a version check: a success flag, whether this version is the latest, a
 * message and a store address.
 */
package com.lanletia.presenter;

import com.google.gson.annotations.SerializedName;

public class ForceUpdateResponse {
    private boolean success;
    /**
     * Filled from the "is_latest_version" key rather than the field name.
     */
    @SerializedName("is_latest_version")
    private boolean latestVersion;
    private String message;
    @SerializedName("play_store_url")
    private String playStoreUrl;

    public boolean getSuccess() {
        return success;
    }

    public boolean isLatestVersion() {
        return latestVersion;
    }

    public String getMessage() {
        return message;
    }

    public String getPlayStoreUrl() {
        return playStoreUrl;
    }
}
