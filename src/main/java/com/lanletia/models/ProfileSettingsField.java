package com.lanletia.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;
import com.lanletia.database.room_db.RoomDb;

import java.io.Serializable;
import java.util.List;

/**
 * A custom profile question from the profile settings, and, stored locally, the user's answer
 * to it.
 */
@Entity(tableName = RoomDb.USER_PROFILE_CUSTOM_FIELD)
public class ProfileSettingsField implements Serializable {

    @PrimaryKey(autoGenerate = true)
    public int id;
    @ColumnInfo(name = "name")
    @SerializedName("name")
    private String name;
    @ColumnInfo(name = "slug")
    @SerializedName("slug")
    private String slug;
    /** "true" or "false". */
    @ColumnInfo(name = "required")
    @SerializedName("required")
    private String required;
    /** The kind of answer, e.g. "URL". */
    @ColumnInfo(name = "type")
    @SerializedName("type")
    private String type;
    @ColumnInfo(name = "answer")
    @SerializedName("answer")
    private String answer;
    /** The choices of a list question. */
    @Ignore
    @SerializedName("options")
    private List<String> options;

    /** Set when a row's answer was picked outside its text field, which then loses focus. */
    @Ignore
    private transient boolean removeFocus;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public List<String> getOptions() {
        return options;
    }

    public boolean isRemoveFocus() {
        return removeFocus;
    }

    public void setRemoveFocus(boolean removeFocus) {
        this.removeFocus = removeFocus;
    }
}
