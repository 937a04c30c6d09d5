/*
 * Five social link strings, each readable only through its getter; a field that is never assigned
 * stays null.
 */
package com.lanletia.presenter;

/**
 * The company's social media links; an empty link hides its icon.
 */
public class SocialMediaData {
    private String facebook;
    private String twitter;
    private String instagram;
    private String linkedin;
    private String youtube;

    public String getFacebook() {
        return facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getLinkedin() {
        return linkedin;
    }

    public String getYoutube() {
        return youtube;
    }
}
