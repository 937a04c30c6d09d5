/*
 * Wraps the social links reply: a success flag and its SocialMediaData.
 */
package com.lanletia.presenter;

public class SocialMediaResponse {
    private boolean success;
    private SocialMediaData data;

    public boolean getSuccess() {
        return success;
    }

    public SocialMediaData getData() {
        return data;
    }
}
