/*
 * A response holding a success flag and the company's Twilio number, read from twilio_number.
 * AppSettingsPresenter passes the number on only when success is true.
 */
package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

public class TwilioNumber {
    private boolean success;
    @SerializedName("twilio_number")
    private String twilioNumber;

    public boolean getSuccess() {
        return success;
    }

    public String getTwilioNumber() {
        return twilioNumber;
    }
}
