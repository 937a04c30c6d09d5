/*
 * Local SQLite store with ten tables, covering contacts, the user, keywords, jobs, matches,
 * states, cities, analytics events, applied jobs and apply-now message settings. getHelper hands
 * out one shared helper. SQLiteOpenHelper calls onCreate when the database file does not exist yet
 * and onUpgrade when the stored version is lower than DATABASE_VERSION. The schema is written out
 * in both methods, so a change to any table must be made in both places, and DATABASE_VERSION must
 * be raised for existing installs to pick it up.
 */
package com.lanletia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Name of the database file; changing it opens a new, empty database, and nothing here deletes
     * the old file.
     */
    private static final String DATABASE_NAME = "DB_LANLETIA_SOURCEOLOGY";

    /**
     * Raising this makes SQLiteOpenHelper run onUpgrade on installs that hold a lower version,
     * which wipes every table. A stored version higher than this one goes to SQLiteOpenHelper's
     * default downgrade handling, which throws.
     */
    private static final int DATABASE_VERSION = 9;

    /**
     * Shared instance, created lazily by getHelper.
     */
    private static DBHelper instance;

    /**
     * Synchronized so that two threads calling at once cannot build two helpers; the Context from
     * the first call is the one the shared instance keeps.
     */
    static synchronized DBHelper getHelper(Context context) {
        if (instance == null)
            instance = new DBHelper(context);
        return instance;
    }

    /**
     * Public, so callers can also create helpers separate from the shared instance that getHelper
     * returns.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null,
                DATABASE_VERSION);
    }

    /**
     * Runs when the database file is absent. Each table gets an autoincrement integer id, and the
     * other columns are mostly TEXT.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The contacts table's SQL is taken from SQLUtilityHelper, while the other tables are
        // written inline.
        sqLiteDatabase.execSQL(SQLUtilityHelper.CREATE_TBL_CONTACTS);
        sqLiteDatabase.execSQL("CREATE TABLE TBL_USER (id INTEGER PRIMARY KEY AUTOINCREMENT, member_item_id TEXT, first_name TEXT, last_name TEXT, email TEXT, profile_img TEXT, resume TEXT, company_id TEXT, created_at TEXT, updated_at TEXT, user_id TEXT, app_token TEXT, user_phone TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE TBL_KEYWORDS (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, keywords TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE TBL_JOBS (id INTEGER PRIMARY KEY AUTOINCREMENT, job_id TEXT, job_id_2 TEXT, reference_no TEXT, job_title TEXT, job_category TEXT, job_counselor TEXT,full_name TEXT, email TEXT, req_number TEXT, date_enter TEXT, date_enter_str TEXT, job_desc TEXT, job_city TEXT, job_state TEXT, jobs_geo TEXT, enter_by TEXT, last_modified TEXT, jcodes_id TEXT, jobs_zip TEXT, employment_term TEXT, jobs_area_code TEXT, pay_low TEXT, pay_high TEXT, pay_rate TEXT, pay_type TEXT, job_locale TEXT, job_employment_type_id TEXT, expire_date TEXT, url_desc TEXT, url_basket TEXT, company_id TEXT, viewed TEXT, applied TEXT, date_applied TEXT, unique_id TEXT, apply_link TEXT, contact_number TEXT)");
        // read is NUMERIC; apart from the VARCHAR(255) time_stamp in the analytics table, every
        // other data column across the tables is TEXT.
        sqLiteDatabase.execSQL("CREATE TABLE TBL_MATCHES (id INTEGER PRIMARY KEY AUTOINCREMENT, read NUMERIC, job_id TEXT, created_at TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE TBL_STATE (id INTEGER PRIMARY KEY AUTOINCREMENT, state_name TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE TBL_CITY (id INTEGER PRIMARY KEY AUTOINCREMENT, city_name TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE TBL_JOB_ALERTS_MATCHES_ANALYTICS (id INTEGER PRIMARY KEY AUTOINCREMENT, time_stamp VARCHAR(255), action TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE TBL_APPLIED_JOBS (id INTEGER PRIMARY KEY AUTOINCREMENT, job_id TEXT, applied_date TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE tbl_apply_now_message_config (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message_1 TEXT, message_2 TEXT, type TEXT)");
    }

    /**
     * oldV and newV are ignored: every upgrade drops all ten tables and recreates them empty, so
     * all local rows, TBL_USER included, are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldV, int newV) {
        // DROP TABLE IF EXISTS lets the upgrade run even when an older schema never created a
        // given table.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TBL_CONTACTS");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TBL_USER");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TBL_KEYWORDS");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TBL_JOBS");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TBL_MATCHES");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TBL_STATE");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TBL_CITY");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TBL_JOB_ALERTS_MATCHES_ANALYTICS");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TBL_APPLIED_JOBS");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS tbl_apply_now_message_config");
        // These CREATE statements repeat onCreate's so that a fresh install and an upgraded one
        // end with the same schema.
        sqLiteDatabase.execSQL(SQLUtilityHelper.CREATE_TBL_CONTACTS);
        sqLiteDatabase.execSQL("CREATE TABLE TBL_USER (id INTEGER PRIMARY KEY AUTOINCREMENT, member_item_id TEXT, first_name TEXT, last_name TEXT, email TEXT, profile_img TEXT, resume TEXT, company_id TEXT, created_at TEXT, updated_at TEXT, user_id TEXT, app_token TEXT, user_phone TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE TBL_KEYWORDS (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, keywords TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE TBL_JOBS (id INTEGER PRIMARY KEY AUTOINCREMENT, job_id TEXT, job_id_2 TEXT, reference_no TEXT, job_title TEXT, job_category TEXT, job_counselor TEXT,full_name TEXT, email TEXT, req_number TEXT, date_enter TEXT, date_enter_str TEXT, job_desc TEXT, job_city TEXT, job_state TEXT, jobs_geo TEXT, enter_by TEXT, last_modified TEXT, jcodes_id TEXT, jobs_zip TEXT, employment_term TEXT, jobs_area_code TEXT, pay_low TEXT, pay_high TEXT, pay_rate TEXT, pay_type TEXT, job_locale TEXT, job_employment_type_id TEXT, expire_date TEXT, url_desc TEXT, url_basket TEXT, company_id TEXT, viewed TEXT, applied TEXT, date_applied TEXT, unique_id TEXT, apply_link TEXT, contact_number TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE TBL_MATCHES (id INTEGER PRIMARY KEY AUTOINCREMENT, read NUMERIC, job_id TEXT, created_at TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE TBL_STATE (id INTEGER PRIMARY KEY AUTOINCREMENT, state_name TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE TBL_CITY (id INTEGER PRIMARY KEY AUTOINCREMENT, city_name TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE TBL_JOB_ALERTS_MATCHES_ANALYTICS (id INTEGER PRIMARY KEY AUTOINCREMENT, time_stamp VARCHAR(255), action TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE TBL_APPLIED_JOBS (id INTEGER PRIMARY KEY AUTOINCREMENT, job_id TEXT, applied_date TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE tbl_apply_now_message_config (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message_1 TEXT, message_2 TEXT, type TEXT)");
    }
}
