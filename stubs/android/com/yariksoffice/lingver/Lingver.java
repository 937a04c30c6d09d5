// Stand-in for the Lingver library: the app's language, remembered in shared preferences and
// applied to the application's resources and to each activity as it is created.
package com.yariksoffice.lingver;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;

public class Lingver {
    private static Lingver instance;

    private final Application application;
    private final SharedPreferences preferences;
    private Locale locale;

    private Lingver(Application application, String defaultLanguage) {
        this.application = application;
        preferences = application.getSharedPreferences("lingver", Context.MODE_PRIVATE);
        locale = new Locale(preferences.getString("language", defaultLanguage));
    }

    /** Applies the remembered language, or defaultLanguage when none was set yet. */
    public static Lingver init(Application application, String defaultLanguage) {
        // A second call replaces the instance and registers the callbacks again, while Lingver's
        // init throws IllegalStateException once it is initialized.
        Lingver lingver = new Lingver(application, defaultLanguage);
        instance = lingver;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Applies only the locale, while Lingver also resets the activity's title here.
                lingver.apply(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // A configuration change brings back the system's locale.
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                lingver.apply(application);
            }

            @Override
            public void onLowMemory() {
            }
        });
        lingver.apply(application);
        return lingver;
    }

    public static Lingver getInstance() {
        if (instance == null) throw new IllegalStateException("Lingver.init was not called");
        return instance;
    }

    public String getLanguage() {
        return locale.getLanguage();
    }

    /** Remembers the language and applies it to the application and to context. */
    public void setLocale(Context context, String language) {
        locale = new Locale(language);
        preferences.edit().putString("language", language).apply();
        apply(application);
        apply(context);
    }

    private void apply(Context context) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
