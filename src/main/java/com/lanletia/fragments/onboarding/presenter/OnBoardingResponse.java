/*
 * Gson fills this from the reply; @SerializedName maps the snake_case keys, and the other fields
 * use their own names.
 */
package com.lanletia.fragments.onboarding.presenter;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The member's onboarding packets; activeForms counts the forms still to complete in all of them.
 */
public class OnBoardingResponse {
    private boolean success;
    @SerializedName("has_packet")
    private boolean hasPacket;
    @SerializedName("active_forms")
    private int activeForms;
    /**
     * Stays null when the reply has no "packets" key, so callers check before iterating.
     */
    private List<Packet> packets;

    public boolean getSuccess() {
        return success;
    }

    public boolean getHasPacket() {
        return hasPacket;
    }

    public int getActiveForms() {
        return activeForms;
    }

    public List<Packet> getPackets() {
        return packets;
    }

    public static class Packet {
        private String name;
        /**
         * Per-packet count, read from the same "active_forms" key as the top-level total.
         */
        @SerializedName("active_forms")
        private int activeForms;

        public String getName() {
            return name;
        }

        public int getActiveForms() {
            return activeForms;
        }
    }
}
