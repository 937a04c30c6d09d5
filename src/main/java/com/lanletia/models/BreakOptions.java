package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The fixed break lengths, in minutes, a worker may pick; empty when breaks are open-ended.
 */
public class BreakOptions implements Serializable {
    @SerializedName("fixed_minutes")
    private List<Integer> fixedMinutes = new ArrayList<>();

    public List<Integer> getFixedMinutes() {
        return fixedMinutes;
    }
}
