/*
 * A Serializable member record that Gson maps from snake_case JSON keys. It carries the member's
 * name, contact details, company, role and profile data, availability, job positions and a map
 * from users_meta. userID, firstName, lastName, email, phone and resume are public fields, so
 * other code can read or write them directly without the accessors. AppSettingsPresenter reads
 * userID this way.
 */
package com.lanletia.models;

import com.google.gson.annotations.SerializedName;
import com.lanletia.fragments.rapid_deployment.model.Availability;
import com.lanletia.fragments.rapid_deployment.profile.job_title.JobTitle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * The app's member: the one row of TBL_USER, and the user object of the shifts account check.
 */
public class User implements Serializable {

    /**
     * AppSettingsPresenter reads this as getUser().userID whenever a call needs the stored
     * member's id and no id was passed in.
     */
    @SerializedName("user_id")
    public String userID;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("last_name")
    public String lastName;
    @SerializedName("email")
    public String email;
    @SerializedName("phone")
    public String phone;
    /**
     * resume has no getter or setter, so it is only reachable as a public field.
     */
    @SerializedName("resume")
    public String resume;
    /**
     * Of the private fields from here on, only companyID has a setter. The others keep whatever
     * deserialization gave them, or null.
     */
    @SerializedName("company_id")
    private String companyID;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("role")
    private String role;
    @SerializedName("gender")
    private String gender;
    @SerializedName("platform")
    private String platform;
    @SerializedName("industry")
    private String industry;
    /**
     * availability and jobPositions are types defined elsewhere, and each is left null when its
     * key is absent.
     */
    @SerializedName("availability")
    private Availability availability;
    @SerializedName("job_positions")
    private List<JobTitle> jobPositions;
    /**
     * The users_meta value, read here as a map from key to text. MemberItem reads the same JSON
     * key as JSON text instead.
     */
    @SerializedName("users_meta")
    private HashMap<String, String> usersMeta;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCompanyID() {
        return companyID;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getRole() {
        return role;
    }

    public String getGender() {
        return gender;
    }

    public String getPlatform() {
        return platform;
    }

    public String getIndustry() {
        return industry;
    }

    public Availability getAvailability() {
        return availability;
    }

    public List<JobTitle> getJobPositions() {
        return jobPositions;
    }

    public HashMap<String, String> getUsersMeta() {
        return usersMeta;
    }
}
