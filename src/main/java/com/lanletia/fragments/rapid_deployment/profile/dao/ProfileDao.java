/*
 * Room DAO over the four tables holding the one locally stored shifts profile. Reads return
 * LiveData, so observers are refreshed when storeProfile rewrites the tables. storeProfile is the
 * only public write: it clears all four tables and inserts the new data inside one transaction.
 */
package com.lanletia.fragments.rapid_deployment.profile.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import com.lanletia.fragments.rapid_deployment.model.JobIndustry;
import com.lanletia.fragments.rapid_deployment.profile.job_title.JobTitle;
import com.lanletia.models.ProfileSettingsField;
import com.lanletia.models.UserProfile;

import java.util.List;

/**
 * The local copy of the shifts user's profile: one profile row, its custom field answers, its
 * industry and its job positions.
 */
@Dao
public abstract class ProfileDao {

    /**
     * Because storeProfile empties the table before inserting, at most one row exists here; the
     * query emits null when there is none.
     */
    @Query("SELECT * FROM user_profile LIMIT 1")
    public abstract LiveData<UserProfile> getUserProfile();

    @Query("SELECT * FROM user_profile_custom_field")
    public abstract LiveData<List<ProfileSettingsField>> getCustomFieldAnswers();

    @Query("SELECT * FROM job_industry LIMIT 1")
    public abstract LiveData<JobIndustry> getJobIndustry();

    @Query("SELECT * FROM job_position")
    public abstract LiveData<List<JobTitle>> getJobPositions();

    /**
     * Replaces the whole stored profile in one transaction.
     */
    @Transaction
    public void storeProfile(UserProfile profile, List<ProfileSettingsField> customFields,
                             JobIndustry industry, List<JobTitle> jobPositions) {
        // All deletes run before any insert, inside the transaction, so observers never see old
        // and new rows mixed, and an exception during an insert rolls back the deletes as well.
        deleteUserProfile();
        deleteCustomFields();
        deleteJobIndustry();
        deleteJobPositions();
        insertUserProfile(profile);
        insertCustomFields(customFields);
        insertJobIndustry(industry);
        insertJobPositions(jobPositions);
    }

    @Insert
    abstract void insertUserProfile(UserProfile profile);

    @Insert
    abstract void insertCustomFields(List<ProfileSettingsField> customFields);

    @Insert
    abstract void insertJobIndustry(JobIndustry industry);

    @Insert
    abstract void insertJobPositions(List<JobTitle> jobPositions);

    @Query("DELETE FROM user_profile")
    abstract void deleteUserProfile();

    @Query("DELETE FROM user_profile_custom_field")
    abstract void deleteCustomFields();

    @Query("DELETE FROM job_industry")
    abstract void deleteJobIndustry();

    @Query("DELETE FROM job_position")
    abstract void deleteJobPositions();
}
