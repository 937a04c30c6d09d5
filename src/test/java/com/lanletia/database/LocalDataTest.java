/*
 * Runs the app's local storage under Robolectric in three ways. First it round-trips users,
 * alerts, contacts and jobs through a fresh database via DBAccess. Then it writes a version-8 file
 * before the helper opens and expects it rebuilt empty at version 9. Last it writes a version-1
 * Room file and expects it migrated to version 6 with its rows kept. The count helper reads row
 * counts straight through SQL, so assertions do not rely on DBAccess's own readers.
 */
package com.lanletia.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;
import org.robolectric.RuntimeEnvironment;

import com.lanletia.AppController;
import com.lanletia.database.room_db.RoomDb;
import com.lanletia.models.Contact;
import com.lanletia.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    /**
     * Robolectric's application, used both to locate database files and to obtain the DBHelper
     * instance.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void freshDatabaseStoresAndReadsBack() {
        DBAccess db = AppController.getInstance().getDBAccess();
        // An empty store is expected to yield a User object with a null id rather than null
        // itself, since the call chains straight into getUserID.
        assertNull(db.getUser().getUserID());

        User user = new User();
        user.setUserID("u1");
        user.setFirstName("Ann");
        user.setEmail("ann@mail.example");
        db.storeUser(user);
        // Storing the same object again with a new id, then reading "u2" back, shows the later
        // write is the one getUser returns.
        user.setUserID("u2");
        db.storeUser(user);
        assertEquals("u2", db.getUser().getUserID());
        assertEquals("Ann", db.getUser().getFirstName());
        db.clearUser();
        assertNull(db.getUser().getUserID());

        // Three stores with "nurse" twice are expected to read back as two entries in first-stored
        // order, so duplicates are dropped.
        db.storeAlerts("nurse");
        db.storeAlerts("driver");
        db.storeAlerts("nurse");
        assertEquals(Arrays.asList("nurse", "driver"), db.getAlerts());

        Contact office = new Contact();
        office.setId("off-1");
        office.setGeoLat("40.7");
        db.storeContacts(Arrays.asList(office));
        assertEquals("40.7", db.getSelectedContact("off-1").getGeoLat());
        // An unknown contact id is expected to give an empty Contact (null id), not null.
        assertNull(db.getSelectedContact("other").getId());

        // The job row is written directly through SQL with a city and state, so updateCityStates
        // has exactly one pair to derive its single TBL_CITY row from.
        SQLiteDatabase sql = DBHelper.getHelper(context).getWritableDatabase();
        sql.execSQL("INSERT INTO TBL_JOBS (job_id, job_city, job_state) VALUES ('j1', 'Austin', 'TX')");
        db.updateCityStates();
        assertEquals(1, count(sql, "TBL_CITY"));
        db.deleteEntries();
        assertEquals(0, count(sql, "TBL_JOBS"));
    }

    @Test
    public void upgradeRecreatesEveryTable() {
        // The old file must exist at the helper's path before anything opens it, so the helper
        // finds an older schema instead of creating a new one.
        File path = context.getDatabasePath("DB_LANLETIA_SOURCEOLOGY");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE TBL_USER (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT)");
        old.execSQL("INSERT INTO TBL_USER (user_id) VALUES ('old')");
        // Version 8 is below the 9 asserted later, so the next open takes the upgrade path.
        old.setVersion(8);
        old.close();

        // The row with user_id 'old' is expected gone after the first open, so the upgrade drops
        // existing data instead of carrying it over.
        assertNull(AppController.getInstance().getDBAccess().getUser().getUserID());
        SQLiteDatabase sql = DBHelper.getHelper(context).getReadableDatabase();
        assertEquals(9, sql.getVersion());
        // Tables absent from the old file must now exist; a query on a missing table would throw
        // instead of counting 0.
        assertEquals(0, count(sql, "TBL_CONTACTS"));
        assertEquals(0, count(sql, "tbl_apply_now_message_config"));
    }

    @Test
    public void roomMigratesFromVersionOneKeepingRows() {
        File path = context.getDatabasePath("sourceology_room_db");
        path.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(path, null);
        // The two tables mirror the version-1 schema, including the NOT NULL columns, so Room's
        // migrations start from the shape they expect.
        v1.execSQL("CREATE TABLE time_sheet_entries_table (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, time_sheet_id TEXT, time_card_id TEXT, type TEXT, time INTEGER NOT NULL, latitude REAL NOT NULL, longitude REAL NOT NULL, is_synced INTEGER NOT NULL, action INTEGER NOT NULL)");
        v1.execSQL("CREATE TABLE deleted_time_card_table (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, time_sheet_id TEXT, time_card_id TEXT, type TEXT)");
        v1.execSQL("INSERT INTO time_sheet_entries_table (time_sheet_id, time_card_id, type, time, latitude, longitude, is_synced, action) VALUES ('ts1', 'tc1', 'time_in', 1000, 1.5, 2.5, 0, 1)");
        v1.setVersion(1);
        v1.close();

        // Asking the open helper for a writable database forces Room to open the file and run its
        // migrations from 1 to 6.
        SupportSQLiteDatabase db = RoomDb.getDatabase(context).getOpenHelper().getWritableDatabase();
        assertEquals(6, db.getVersion());
        // The row inserted at version 1 must still be readable, so the migrations altered the
        // table rather than recreating it empty.
        try (Cursor c = db.query("SELECT time_card_id FROM time_sheet_entries_table")) {
            assertTrue(c.moveToFirst());
            assertEquals("tc1", c.getString(0));
        }
        // Inserting into tables that version 1 lacked proves the migrations created them; the NULL
        // time_card_id shows that column accepts null.
        db.execSQL("INSERT INTO user_profile (user_id, is_complete) VALUES ('u1', 1)");
        db.execSQL("INSERT INTO bulk_time_keeping_note (time_sheet_id, time_card_id, note) VALUES ('ts1', NULL, 'n')");
    }

    /**
     * Table names are concatenated into the SQL, so callers pass fixed names only; COUNT(*) always
     * returns exactly one row, so moveToFirst cannot fail here.
     */
    private static int count(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
