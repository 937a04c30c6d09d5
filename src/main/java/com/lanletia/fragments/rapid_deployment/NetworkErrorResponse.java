package com.lanletia.fragments.rapid_deployment;

/**
 * The error body of the shifts service, e.g. {"error": "session_expired", "message": "..."}.
 */
public class NetworkErrorResponse {
    private String error;
    private String message;

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
