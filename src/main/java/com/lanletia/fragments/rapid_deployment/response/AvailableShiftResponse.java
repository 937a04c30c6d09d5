/*
 * Gson shape of a shift list reply: a success flag, the message text, and the shifts under data. A
 * missing data key leaves shiftList null rather than empty.
 */
package com.lanletia.fragments.rapid_deployment.response;

import com.google.gson.annotations.SerializedName;
import com.lanletia.fragments.rapid_deployment.model.Shift;

import java.util.List;

public class AvailableShiftResponse {
    private boolean success;
    private String message;
    @SerializedName("data")
    private List<Shift> shiftList;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<Shift> getShiftList() {
        return shiftList;
    }
}
