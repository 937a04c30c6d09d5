/*
 * Defines the app's Room database: seven entity tables for time-sheet entries, bulk time-keeping
 * notes, deleted time cards, the user profile, its custom fields, job industries and job
 * positions. The database is exposed as one lazily built instance, with a DAO for time sheets and
 * one for profiles. getDatabase builds that instance once and registers five Migration objects.
 * Room chains them to bring an older file up to schema version 6, running each step in order. The
 * table-name constants and the raw SQL in the migrations must keep agreeing with the entity
 * classes, because Room checks the migrated schema against those entities when it opens the
 * database.
 */
package com.lanletia.database.room_db;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.lanletia.fragments.rapid_deployment.model.JobIndustry;
import com.lanletia.fragments.rapid_deployment.profile.dao.ProfileDao;
import com.lanletia.fragments.rapid_deployment.profile.job_title.JobTitle;
import com.lanletia.models.ProfileSettingsField;
import com.lanletia.models.UserProfile;
import com.lanletia.timesheet.dao.BulkTimeKeepingNote;
import com.lanletia.timesheet.dao.DeletedTimeCard;
import com.lanletia.timesheet.dao.TimeSheetEntriesDao;
import com.lanletia.timesheet.dao.TimeSheetEntry;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The version here must equal the end version of the last registered migration. Raising it means
 * adding a matching Migration to the builder in getDatabase; otherwise Room cannot open a file
 * created at the old version.
 */
@Database(entities = {TimeSheetEntry.class, BulkTimeKeepingNote.class, DeletedTimeCard.class,
        UserProfile.class, ProfileSettingsField.class, JobIndustry.class, JobTitle.class},
        version = 6, exportSchema = false)
public abstract class RoomDb extends RoomDatabase {
    // These names are repeated literally in the migration SQL below; for example, "job_position"
    // is the table created in MIGRATION_3_4 and rebuilt in MIGRATION_5_6. Renaming a constant
    // without changing that SQL leaves migrated databases with the old table name.
    public static final String TIME_SHEET_ENTRIES_TABLE = "time_sheet_entries_table";
    public static final String BULK_TIME_KEEPING_NOTE_TABLE = "bulk_time_keeping_note";
    public static final String DELETED_TIME_CARD_TABLE = "deleted_time_card_table";

    public static final String USER_PROFILE = "user_profile";
    public static final String USER_PROFILE_CUSTOM_FIELD = "user_profile_custom_field";
    public static final String USER_PROFILE_JOB_INDUSTRY = "job_industry";
    public static final String USER_PROFILE_JOB_POSITION = "job_position";

    public abstract TimeSheetEntriesDao timeSheetEntriesDao();

    public abstract ProfileDao profileDao();
    // Volatile so that a thread reading it outside the synchronized block in getDatabase sees a
    // fully built instance, never a partly published reference.
    private static volatile RoomDb INSTANCE;
    private static final int NUMBER_OF_THREADS = 4;
    // A fixed pool of four threads, created when the class loads and shared by all callers, for
    // running database work off the main thread.
    public static final ExecutorService databaseWriteExecutor = Executors.newFixedThreadPool(NUMBER_OF_THREADS);
    // Room applies these steps in sequence from the installed version. For example, a version-3
    // file runs 3→4, then 4→5, then 5→6.
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE bulk_time_keeping_note (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,time_sheet_id TEXT,note TEXT)");
        }
    };
    static final  Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // The new column has no default, so rows that already exist get NULL for time_card_id.
            database.execSQL("ALTER TABLE bulk_time_keeping_note  ADD COLUMN time_card_id TEXT");
        }
    };

    static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE user_profile (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, user_id TEXT,first_name TEXT,last_name TEXT,email TEXT,phone_number TEXT,available_days TEXT,available_time TEXT,profile_image_url TEXT,is_complete INTEGER)");
            database.execSQL("CREATE TABLE user_profile_custom_field (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT,slug TEXT,required TEXT,type TEXT,answer TEXT)");
            database.execSQL("CREATE TABLE job_industry (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,industry_id TEXT,industry TEXT)");
            database.execSQL("CREATE TABLE job_position (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, job_position_id TEXT,job_position TEXT)");
        }
    };

    static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // SQLite cannot add a NOT NULL constraint to an existing column, so the table is
            // rebuilt instead. The steps are: create a copy with is_complete NOT NULL, copy every
            // row with its id, drop the original, then rename the copy. Copying must happen before
            // the drop, and the rename must come after it, because the old name is still taken
            // until then.
            database.execSQL("CREATE TABLE IF NOT EXISTS temp_user_profile (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, user_id TEXT,first_name TEXT,last_name TEXT,email TEXT,phone_number TEXT,available_days TEXT,available_time TEXT,profile_image_url TEXT,is_complete INTEGER NOT NULL)");
            database.execSQL("INSERT INTO temp_user_profile (id,user_id,first_name,last_name,email,phone_number,available_days,available_time,profile_image_url,is_complete) SELECT id, user_id, first_name, last_name, email, phone_number, available_days, available_time,profile_image_url,is_complete FROM user_profile ");
            database.execSQL("DROP TABLE user_profile");
            database.execSQL("ALTER TABLE temp_user_profile RENAME TO user_profile");
        }
    };

    static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Each helper rebuilds one table with the same create-copy-drop-rename sequence used
            // in MIGRATION_4_5. All three run inside the single 5→6 step.
            migrateUserProfileCustomField(database);
            migrateJobIndustry(database);
            migrateJobPosition(database);
        }
    };

    // Double-checked locking: the outer null check avoids taking the lock on every call, and the
    // inner check stops two threads that both saw null from building two databases.
    public static RoomDb getDatabase(Context context) {
        if (INSTANCE == null) {
            synchronized (RoomDb.class) {
                if (INSTANCE == null) {
                    // The context is handed straight to Room's builder. Every migration must be
                    // registered here, because a gap in the 1→6 chain stops Room from upgrading a
                    // file from before that gap.
                    INSTANCE = Room.databaseBuilder(context, RoomDb.class, "sourceology_room_db")
                            .addMigrations(MIGRATION_1_2)
                            .addMigrations(MIGRATION_2_3)
                            .addMigrations(MIGRATION_3_4)
                            .addMigrations(MIGRATION_4_5)
                            .addMigrations(MIGRATION_5_6)
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    private static void migrateUserProfileCustomField(@NonNull SupportSQLiteDatabase database){
        database.execSQL("CREATE TABLE IF NOT EXISTS temp_user_profile_custom_field " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT,slug TEXT," +
                "required TEXT,type TEXT,answer TEXT)");

        // The column list names id explicitly, so existing keys survive the rebuild and rows that
        // refer to them by id still match.
        database.execSQL("INSERT INTO temp_user_profile_custom_field" +
                "(id,name,slug,required,type,answer) SELECT id,name,slug," +
                "required,type,answer FROM user_profile_custom_field");

        // The drop has to come before the rename, since the target name stays in use until the old
        // table is gone.
        database.execSQL("DROP TABLE user_profile_custom_field");

        database.execSQL("ALTER TABLE temp_user_profile_custom_field RENAME TO user_profile_custom_field");
    }

    private static void migrateJobIndustry(@NonNull SupportSQLiteDatabase database){
        database.execSQL("CREATE TABLE IF NOT EXISTS temp_job_industry " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,industry_id TEXT,industry TEXT)");
        database.execSQL("INSERT INTO temp_job_industry " +
                "(_id,industry_id,industry) SELECT _id,industry_id,industry FROM job_industry");
        database.execSQL("DROP TABLE job_industry");
        database.execSQL("ALTER TABLE temp_job_industry RENAME TO job_industry");
    }

    private static void migrateJobPosition(@NonNull SupportSQLiteDatabase database){
        database.execSQL("CREATE TABLE temp_job_position " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, job_position_id TEXT,job_position TEXT)");

        database.execSQL("INSERT INTO temp_job_position " +
                "(_id,job_position_id,job_position) SELECT _id,job_position_id,job_position FROM job_position");
        database.execSQL("DROP TABLE job_position");
        database.execSQL("ALTER TABLE temp_job_position RENAME TO job_position");
    }

}
