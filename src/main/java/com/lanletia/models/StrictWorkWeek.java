package com.lanletia.models;

import java.io.Serializable;

/**
 * enabled is "user-defined" when the worker may add dates.
 */
public class StrictWorkWeek implements Serializable {
    private String enabled;

    public String getEnabled() {
        return enabled;
    }
}
