package com.lanletia.models;

import java.util.List;

/**
 * The company with its offices, which are kept locally as contacts.
 */
public class Company {
    private String name;
    private List<Contact> locations;

    public String getName() {
        return name;
    }

    public List<Contact> getLocations() {
        return locations;
    }
}
