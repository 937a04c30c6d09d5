/*
 * Serves both as a Gson-parsed industry from the server and as a Room row in the local industry
 * table. Gson fills id, name and the nested job titles by their JSON names, while Room stores only
 * id and name.
 */
package com.lanletia.fragments.rapid_deployment.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;
import com.lanletia.database.room_db.RoomDb;
import com.lanletia.fragments.rapid_deployment.profile.job_title.JobTitle;

import java.io.Serializable;
import java.util.List;

/**
 * A job industry with the job titles (positions) that belong to it; the user's chosen industry is
 * kept locally.
 */
@Entity(tableName = RoomDb.USER_PROFILE_JOB_INDUSTRY)
public class JobIndustry implements Serializable {

    /**
     * Room-generated key for the local row. It is separate from id, which is the server's
     * identifier and is kept in the industry_id column.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public int localId;
    @ColumnInfo(name = "industry_id")
    @SerializedName("id")
    private String id;
    @ColumnInfo(name = "industry")
    @SerializedName("name")
    private String name;
    /**
     * Left out of the table, so an industry read back through Room has a null job title list; job
     * titles are stored as rows of their own.
     */
    @Ignore
    @SerializedName("job_titles")
    private List<JobTitle> jobTitleList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<JobTitle> getJobTitleList() {
        return jobTitleList;
    }
}
