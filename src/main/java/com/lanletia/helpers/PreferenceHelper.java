/*
 * Keeps one helper per process, backed by one private SharedPreferences file, with a typed getter
 * and a typed save overload for each of String, boolean, int and long. getInstance accepts any
 * Context and keys the cached helper to its application context. Each save uses apply, so the
 * value is readable from memory at once while the disk write finishes in the background.
 */
package com.lanletia.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings, kept in one SharedPreferences file. Absent keys read as null,
 * false or 0.
 */
public class PreferenceHelper {

    /**
     * Values saved earlier are found only under this file name; a different name opens an empty
     * file.
     */
    private static final String PREFS_NAME = "com.lanletia.sourceology_preferences";
    private static PreferenceHelper instance;
    private final Context appContext;
    private final SharedPreferences prefs;

    private PreferenceHelper(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One helper per application object: a new Application (a new process) gets a new one.
     */
    public static synchronized PreferenceHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Compared by reference, so calls made with the same Application reuse the helper and its
        // open SharedPreferences.
        if (instance == null || instance.appContext != appContext)
            instance = new PreferenceHelper(appContext);
        return instance;
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    /**
     * Tells a missing key from a stored null, false or 0, which the getters return alike.
     */
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * Each save opens its own editor, so saving several keys makes several separate writes.
     */
    public void save(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void save(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void save(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void save(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
