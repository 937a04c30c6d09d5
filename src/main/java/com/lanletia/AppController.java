/*
 * Holds process-wide state that onCreate sets up once: a static self reference, the preference
 * helper, the database access object and the app language, and it raises a launch counter. A
 * lifecycle callback counts started minus stopped activities, so the static visibility flag turns
 * false only when the last started screen stops.
 */
package com.lanletia;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanletia.database.DBAccess;
import com.lanletia.helpers.PreferenceHelper;
import com.yariksoffice.lingver.Lingver;

/**
 * The application: shared access to the local database and the preferences, the app language,
 * and whether any of the app's screens is in the foreground.
 */
public class AppController extends Application {

    /**
     * Null until onCreate runs; getInstance hands out this value.
     */
    private static AppController instance;
    private static boolean activityVisible;
    /**
     * Started minus stopped activities; only the lifecycle callback changes it.
     */
    private int startedActivities;

    public PreferenceHelper preferenceHelper;
    private DBAccess dbAccess;

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        activityVisible = false;
        preferenceHelper = PreferenceHelper.getInstance(this);
        dbAccess = new DBAccess(this);
        Lingver.init(this, "en");

        // One more opening of the app; the dashboard's profile reminder reads this count.
        preferenceHelper.save("app_opened_counter", preferenceHelper.getInt("app_opened_counter") + 1);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                startedActivities++;
                // Any start marks the app visible, even when other screens are already started.
                activityResumed();
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                startedActivities--;
                // Only when the count reaches zero, so moving between two screens, where the next
                // one starts before the previous one stops, does not turn the flag off.
                if (startedActivities <= 0)
                    activityPaused();
            }

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {}

            @Override
            public void onActivityResumed(@NonNull Activity activity) {}

            @Override
            public void onActivityPaused(@NonNull Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {}
        });
    }

    public DBAccess getDBAccess() {
        return dbAccess;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    /**
     * Public, so callers outside the callback can also set the flag; only onCreate and the
     * callback clear it.
     */
    public static void activityResumed() {
        activityVisible = true;
    }

    private static void activityPaused() {
        activityVisible = false;
    }
}
