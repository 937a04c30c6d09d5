package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A break: it starts with breakOut (leaving work) and ends with breakIn (back at work).
 */
public class Break implements Serializable {
    @SerializedName("break_out")
    private BreakOut breakOut;
    @SerializedName("break_in")
    private BreakIn breakIn;

    public BreakOut getBreakOut() {
        return breakOut;
    }

    public void setBreakOut(BreakOut breakOut) {
        this.breakOut = breakOut;
    }

    public BreakIn getBreakIn() {
        return breakIn;
    }

    public void setBreakIn(BreakIn breakIn) {
        this.breakIn = breakIn;
    }
}
