package com.lanletia.database;

/**
 * SQL shared by DBHelper's onCreate and onUpgrade.
 */
public class SQLUtilityHelper {

    /**
     * The company's offices, as LocationPresenter stores them. contact_id is the server's office
     * id, the value kept under "selected_nearest_office".
     */
    public static final String CREATE_TBL_CONTACTS = "CREATE TABLE TBL_CONTACTS (id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id TEXT, name TEXT, address TEXT, phone TEXT, email TEXT, website TEXT, geo_lat TEXT, geo_long TEXT)";
}
