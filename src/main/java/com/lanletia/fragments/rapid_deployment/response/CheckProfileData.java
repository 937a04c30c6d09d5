/*
 * Gson shape of the data part of a profile check: the user id, whether the profile is incomplete,
 * and a User.
 */
package com.lanletia.fragments.rapid_deployment.response;

import com.lanletia.models.User;

public class CheckProfileData {
    private String userID;
    private boolean inComplete;
    private User user;

    public String getUserID() {
        return userID;
    }

    public boolean isInComplete() {
        return inComplete;
    }

    public User getUser() {
        return user;
    }
}
