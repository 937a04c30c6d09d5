package com.lanletia;

import java.lang.reflect.Field;

/**
 * Robolectric makes a new Application for every test but keeps static fields: this clears the
 * process-wide singletons first, so no test sees another test's database or screens.
 */
public class TestAppController extends AppController {

    @Override
    public void onCreate() {
        clear("com.lanletia.database.DBHelper", "instance");
        clear("com.lanletia.database.room_db.RoomDb", "INSTANCE");
        clear("com.google.firebase.firestore.FirebaseFirestore", "instance");
        clear("com.google.firebase.auth.FirebaseAuth", "instance");
        clear("com.google.firebase.messaging.FirebaseMessaging", "instance");
        clear("com.google.firebase.storage.FirebaseStorage", "instance");
        clear("androidx.lifecycle.ViewModelProvider$AndroidViewModelFactory", "sInstance");
        clear("com.lanletia.MainActivityV4", "instance");
        clear("com.lanletia.fragments.rapid_deployment.RapidDeploymentHostActivity", "instance");
        clear("com.lanletia.firebase.LanleTiaMessagingService", "onDemandPushNotificationListener");
        super.onCreate();
        // Android makes the manifest's providers at start, Robolectric at first use: Picasso needs its own.
        getContentResolver().getType(android.net.Uri.parse("content://com.lanletia.com.squareup.picasso"));
    }

    private static void clear(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
