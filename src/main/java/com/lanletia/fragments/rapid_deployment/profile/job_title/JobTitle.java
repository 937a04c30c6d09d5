package com.lanletia.fragments.rapid_deployment.profile.job_title;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;
import com.lanletia.database.room_db.RoomDb;

import java.io.Serializable;

/**
 * A job title (position) of an industry; the user's chosen positions are kept locally. A JobTitle
 * without a job id is the profile form's "add a position" row.
 */
@Entity(tableName = RoomDb.USER_PROFILE_JOB_POSITION)
public class JobTitle implements Serializable {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public int localId;
    @ColumnInfo(name = "job_position_id")
    @SerializedName("id")
    private String jobId;
    @ColumnInfo(name = "job_position")
    @SerializedName("title")
    private String title;

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
