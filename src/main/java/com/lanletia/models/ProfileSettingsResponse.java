/*
 * A response wrapper holding a success flag and the list of custom profile questions, which is
 * null when the JSON has no data.
 */
package com.lanletia.models;

import java.util.List;

public class ProfileSettingsResponse {
    private boolean success;
    private List<ProfileSettingsField> data;

    public boolean getSuccess() {
        return success;
    }

    public List<ProfileSettingsField> getData() {
        return data;
    }
}
