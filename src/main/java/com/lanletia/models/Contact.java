/*
 * A plain mutable holder with one getter and one setter per field and no checks. Every value is a
 * String, coordinates included, so callers must handle null and parse geoLat and geoLong before
 * using them as numbers.
 */
package com.lanletia.models;

import java.io.Serializable;

/**
 * An office of the company, stored in TBL_CONTACTS. All fields are null in the empty Contact that
 * the database accessor returns when no office matches.
 */
public class Contact implements Serializable {

    private String id;
    private String name;
    private String address;
    private String phone;
    private String email;
    private String website;
    /**
     * Kept as text: "40.71" parses with Double.parseDouble, but a null value makes that call
     * throw.
     */
    private String geoLat;
    private String geoLong;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getGeoLat() {
        return geoLat;
    }

    public void setGeoLat(String geoLat) {
        this.geoLat = geoLat;
    }

    public String getGeoLong() {
        return geoLong;
    }

    public void setGeoLong(String geoLong) {
        this.geoLong = geoLong;
    }
}
