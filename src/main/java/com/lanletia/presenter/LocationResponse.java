/*
 * Wraps the company lookup: a success flag plus the Company record as its data.
 */
package com.lanletia.presenter;

import com.lanletia.models.Company;

public class LocationResponse {
    private boolean success;
    private Company data;

    public boolean getSuccess() {
        return success;
    }

    public Company getData() {
        return data;
    }
}
