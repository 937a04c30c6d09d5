/*
 * A Room entity for the table named by RoomDb.USER_PROFILE, holding the signed-in profile in one
 * row. Each private field is a column named by its @ColumnInfo annotation. Room reads and writes
 * these columns through the matching getter and setter, so each column needs both. Because the
 * class is Serializable, a loaded row can be passed on as a whole.
 */
package com.lanletia.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.lanletia.database.room_db.RoomDb;

import java.io.Serializable;

/**
 * The signed-in shifts user's profile, kept locally in one row.
 */
@Entity(tableName = RoomDb.USER_PROFILE)
public class UserProfile implements Serializable {

    /**
     * Room assigns id on insert when it is 0, so a new row must be inserted with id left at 0. The
     * field is public, so Room uses it directly without accessors.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    /**
     * The user id is stored as a plain column, not as the key, so nothing in this class prevents
     * two rows from holding the same id.
     */
    @ColumnInfo(name = "user_id")
    private String userId;
    @ColumnInfo(name = "first_name")
    private String firstName;
    @ColumnInfo(name = "last_name")
    private String lastName;
    @ColumnInfo(name = "email")
    private String email;
    @ColumnInfo(name = "phone_number")
    private String phoneNumber;
    /**
     * availableDays and availableTime are each stored as one text column. Any list inside them
     * must be encoded by the code that sets them.
     */
    @ColumnInfo(name = "available_days")
    private String availableDays;
    @ColumnInfo(name = "available_time")
    private String availableTime;
    @ColumnInfo(name = "profile_image_url")
    private String profileImageUrl;
    /**
     * is_complete is a primitive boolean, so a row saved without setting it reads false. Its
     * accessors are isComplete() and setComplete(), below.
     */
    @ColumnInfo(name = "is_complete")
    private boolean isComplete;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAvailableDays() {
        return availableDays;
    }

    public void setAvailableDays(String availableDays) {
        this.availableDays = availableDays;
    }

    public String getAvailableTime() {
        return availableTime;
    }

    public void setAvailableTime(String availableTime) {
        this.availableTime = availableTime;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }
}
