/*
 * AndroidViewModel that takes the ProfileDao from the app's Room database once, at construction.
 * It passes the DAO's LiveData queries through unchanged, so screens observe the stored profile
 * and its custom field answers without touching Room directly.
 */
package com.lanletia.fragments.rapid_deployment.profile.dao;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.lanletia.database.room_db.RoomDb;
import com.lanletia.models.ProfileSettingsField;
import com.lanletia.models.UserProfile;

import java.util.List;

/**
 * Screens read the locally stored shifts profile through this.
 */
public class ProfileViewModel extends AndroidViewModel {

    private final ProfileDao profileDao;

    public ProfileViewModel(@NonNull Application application) {
        super(application);
        profileDao = RoomDb.getDatabase(application).profileDao();
    }

    /**
     * Emits null while no profile is stored.
     */
    public LiveData<UserProfile> getUserProfile() {
        return profileDao.getUserProfile();
    }

    /**
     * One row per stored custom field answer; Room emits an empty list, not null, when none are
     * stored.
     */
    public LiveData<List<ProfileSettingsField>> getCustomFieldAnswers() {
        return profileDao.getCustomFieldAnswers();
    }
}
