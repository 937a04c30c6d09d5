/*
 * Wraps the SQLite tables for the signed-in user, job alert keywords, company offices, and the
 * city and state lists built from cached jobs. Every call opens the database through the shared
 * helper. The user and office replace operations delete and reinsert inside one transaction, so a
 * failure leaves the old rows in place. Read methods return new objects filled from cursors; an
 * empty result gives an empty User, an empty list or an empty Contact rather than null.
 */
package com.lanletia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanletia.models.Contact;
import com.lanletia.models.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the tables that DBHelper creates. There is at most one stored user.
 */
public class DBAccess {

    private final DBHelper dbHelper;

    public DBAccess(Context context) {
        dbHelper = DBHelper.getHelper(context);
    }

    /**
     * Never null: with no stored user, an empty User whose fields are all null.
     */
    public User getUser() {
        User user = new User();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Takes the highest id, so if more than one row were ever present the newest insert would
        // win.
        try (Cursor c = db.rawQuery("SELECT user_id, first_name, last_name, email, user_phone, resume, company_id FROM TBL_USER ORDER BY id DESC LIMIT 1", null)) {
            if (c.moveToFirst()) {
                user.setUserID(c.getString(0));
                user.setFirstName(c.getString(1));
                user.setLastName(c.getString(2));
                user.setEmail(c.getString(3));
                user.setPhone(c.getString(4));
                user.resume = c.getString(5);
                user.setCompanyID(c.getString(6));
            }
        }
        return user;
    }

    public void storeUser(User user) {
        ContentValues values = new ContentValues();
        values.put("user_id", user.getUserID());
        values.put("first_name", user.getFirstName());
        values.put("last_name", user.getLastName());
        values.put("email", user.getEmail());
        values.put("user_phone", user.getPhone());
        values.put("resume", user.resume);
        values.put("company_id", user.getCompanyID());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Delete and insert commit together. If anything between them throws, endTransaction runs
        // without the success mark, the delete is rolled back and the previous user stays.
        db.beginTransaction();
        try {
            // Clearing first keeps the table to a single row.
            db.delete("TBL_USER", null, null);
            db.insert("TBL_USER", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void clearUser() {
        // Afterwards getUser returns an empty User.
        dbHelper.getWritableDatabase().delete("TBL_USER", null, null);
    }

    /**
     * The job alert keywords, oldest first.
     */
    public ArrayList<String> getAlerts() {
        ArrayList<String> alerts = new ArrayList<>();
        // ORDER BY id gives insertion order, oldest first.
        try (Cursor c = dbHelper.getReadableDatabase().rawQuery("SELECT keywords FROM TBL_KEYWORDS ORDER BY id", null)) {
            while (c.moveToNext())
                alerts.add(c.getString(0));
        }
        return alerts;
    }

    /**
     * Adds the keyword unless it is already stored.
     */
    public void storeAlerts(String keyword) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // An exact match on the stored text; any hit means the keyword is already there, and
        // nothing is written.
        try (Cursor c = db.rawQuery("SELECT id FROM TBL_KEYWORDS WHERE keywords = ?", new String[]{keyword})) {
            if (c.moveToFirst())
                return;
        }
        ContentValues values = new ContentValues();
        // Tagged with the current user id, which is null when no user is stored.
        values.put("user_id", getUser().getUserID());
        values.put("keywords", keyword);
        db.insert("TBL_KEYWORDS", null, values);
    }

    /**
     * Replaces the stored offices.
     */
    public void storeContacts(List<Contact> contacts) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // An empty list leaves the table empty, and the whole swap commits or rolls back as
            // one unit.
            db.delete("TBL_CONTACTS", null, null);
            for (Contact contact : contacts) {
                ContentValues values = new ContentValues();
                values.put("contact_id", contact.getId());
                values.put("name", contact.getName());
                values.put("address", contact.getAddress());
                values.put("phone", contact.getPhone());
                values.put("email", contact.getEmail());
                values.put("website", contact.getWebsite());
                values.put("geo_lat", contact.getGeoLat());
                values.put("geo_long", contact.getGeoLong());
                db.insert("TBL_CONTACTS", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<Contact> getContacts() {
        return queryContacts(null, null);
    }

    /**
     * The office with the given id, or an empty Contact when none matches.
     */
    public Contact getSelectedContact(String contactId) {
        // A null id becomes an empty string because query arguments cannot hold null.
        List<Contact> contacts = queryContacts("contact_id = ?", new String[]{contactId == null ? "" : contactId});
        // If ids are duplicated, the row with the lowest row id wins, given queryContacts'
        // ordering.
        return contacts.isEmpty() ? new Contact() : contacts.get(0);
    }

    /**
     * A null selection returns every row. Rows come back in id order, which is the order
     * storeContacts inserted them. The column order here must match the getString indices below.
     */
    private List<Contact> queryContacts(String selection, String[] args) {
        List<Contact> contacts = new ArrayList<>();
        try (Cursor c = dbHelper.getReadableDatabase().query("TBL_CONTACTS",
                new String[]{"contact_id", "name", "address", "phone", "email", "website", "geo_lat", "geo_long"},
                selection, args, null, null, "id")) {
            while (c.moveToNext()) {
                Contact contact = new Contact();
                contact.setId(c.getString(0));
                contact.setName(c.getString(1));
                contact.setAddress(c.getString(2));
                contact.setPhone(c.getString(3));
                contact.setEmail(c.getString(4));
                contact.setWebsite(c.getString(5));
                contact.setGeoLat(c.getString(6));
                contact.setGeoLong(c.getString(7));
                contacts.add(contact);
            }
        }
        return contacts;
    }

    /**
     * Drops the cached job entries.
     */
    public void deleteEntries() {
        dbHelper.getWritableDatabase().delete("TBL_JOBS", null, null);
    }

    /**
     * Rebuilds the city and state lists from the cached jobs.
     */
    public void updateCityStates() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Emptying and refilling commit together, so a failure keeps the old lists.
            db.delete("TBL_CITY", null, null);
            db.delete("TBL_STATE", null, null);
            // Jobs in cities B, A and B plus one with an empty city give rows A then B.
            db.execSQL("INSERT INTO TBL_CITY (city_name) SELECT DISTINCT job_city FROM TBL_JOBS WHERE job_city IS NOT NULL AND job_city != '' ORDER BY job_city");
            db.execSQL("INSERT INTO TBL_STATE (state_name) SELECT DISTINCT job_state FROM TBL_JOBS WHERE job_state IS NOT NULL AND job_state != '' ORDER BY job_state");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
