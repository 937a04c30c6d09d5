/*
 * Carries one shifts account between the app and the server as a Gson-mapped bean: @SerializedName
 * ties some fields to the server's key names, and the rest map by field name. Most fields are
 * getter/setter pairs. role, companyId, platform, locationId, latitude, longitude and
 * firebaseToken have only setters, so code fills them for outgoing requests and Gson reads the
 * fields directly. usersMeta is the one field with conversions: it is kept as JSON text and turned
 * into or out of a map or JSONObject on each call.
 */
package com.lanletia.fragments.rapid_deployment.model;

import com.google.gson.annotations.SerializedName;
import com.lanletia.fragments.rapid_deployment.profile.job_title.JobTitle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The shifts (rapid deployment) account, as sent to and read from api/user/register and
 * api/user/account. usersMeta holds the custom profile answers as JSON text.
 */
public class Profile implements Serializable {
    /**
     * Two ids arrive under different keys, userID and _id; they are separate fields and nothing
     * here keeps them in step.
     */
    @SerializedName("userID")
    private String userId;
    @SerializedName("_id")
    private String _userID;
    private String firstname;
    private String lastname;
    private String email;
    private String phone;
    private String role;
    @SerializedName("companyID")
    private String companyId;
    private String gender;
    private String platform;
    private String avatar;
    private String industry;
    private Availability availability;
    private List<JobTitle> jobPositions;
    /**
     * Held as JSON object text, e.g. {"size":"M"}, so Gson maps it as a plain string value.
     */
    private String usersMeta;
    private List<String> keywords;
    @SerializedName("locationID")
    private String locationId;
    private String latitude;
    private String longitude;
    private String firebaseToken;
    private boolean pending;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String get_userID() {
        return _userID;
    }

    public void set_userID(String _userID) {
        this._userID = _userID;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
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

    public void setRole(String role) {
        this.role = role;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public Availability getAvailability() {
        return availability;
    }

    public void setAvailability(Availability availability) {
        this.availability = availability;
    }

    public List<JobTitle> getJobPositions() {
        return jobPositions;
    }

    public void setJobPositions(List<JobTitle> jobPositions) {
        this.jobPositions = jobPositions;
    }

    public String getUsersMetaString() {
        return usersMeta;
    }

    /**
     * Parses the stored text anew on each call and copies every key into a new map, reading each
     * value with getString; text {"size":"M"} gives {size=M}. Returns null, not an empty map, when
     * no text is stored, and malformed text makes the JSONObject constructor throw JSONException.
     */
    public HashMap<String, String> getUsersMeta() throws JSONException {
        if (usersMeta == null)
            return null;
        JSONObject json = new JSONObject(usersMeta);
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.getString(key));
        }
        return map;
    }

    /**
     * Each call builds a new JSONObject from the text, so changes to the returned object do not
     * reach usersMeta unless passed back through setUsersMeta.
     */
    public JSONObject getUsersMetaJSON() throws JSONException {
        return usersMeta == null ? null : new JSONObject(usersMeta);
    }

    public void setUsersMeta(String usersMeta) {
        this.usersMeta = usersMeta;
    }

    /**
     * Serializes the map to JSON text, so {size=M} is stored as {"size":"M"}; a null map clears
     * the field rather than storing an empty object.
     */
    public void setUsersMeta(HashMap<String, String> usersMeta) {
        this.usersMeta = usersMeta == null ? null : new JSONObject(usersMeta).toString();
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }

    /**
     * A primitive, so it reads false whenever the value was never set.
     */
    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }
}
