package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The member record of v2/app/user/info: its notification groups, its alert keywords (comma
 * separated) and the custom profile answers as JSON text.
 */
public class MemberItem {
    @SerializedName("user_id")
    private String userId;
    private String email;
    private String keywords;
    private List<String> groups;
    @SerializedName("users_meta")
    private String usersMeta;

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getKeywords() {
        return keywords;
    }

    public List<String> getGroups() {
        return groups;
    }

    public JSONObject getUsersMetaJSON() throws JSONException {
        return new JSONObject(usersMeta == null || usersMeta.isEmpty() ? "{}" : usersMeta);
    }
}
