/*
 * Holds the msg text of an apply error reply; it is null when the reply has none.
 */
package com.lanletia.models;

public class ApplyNowErrorResponse {
    private String msg;

    public String getMsg() {
        return msg;
    }
}
