package com.lanletia.fragments.rapid_deployment.model;

public class ReAuthTokenResponse {
    private boolean success;
    private Token data;

    public boolean getSuccess() {
        return success;
    }

    public Token getData() {
        return data;
    }

    /**
     * A shifts session token; the message comes with it when an OTP check issues it.
     */
    public static class Token {
        private String token;
        private String message;

        public String getToken() {
            return token;
        }

        public String getMessage() {
            return message;
        }
    }
}
