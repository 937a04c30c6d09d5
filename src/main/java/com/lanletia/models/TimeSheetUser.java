/*
 * The read-only name and email of a time sheet user, with the name read from the JSON key
 * full_name.
 */
package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TimeSheetUser implements Serializable {
    @SerializedName("full_name")
    private String fullName;
    private String email;

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }
}
