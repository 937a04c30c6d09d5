/*
 * A read-only job record. No constructor or setter assigns its fields, so they get their values
 * from outside, for example by reflection-based deserialization. Because it is Serializable, a
 * whole job can be passed as one value.
 */
package com.lanletia.models;

import java.io.Serializable;

public class Job implements Serializable {
    private String id;
    private String title;
    private String division;
    private String city;
    private String state;
    private String description;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDivision() {
        return division;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getDescription() {
        return description;
    }
}
