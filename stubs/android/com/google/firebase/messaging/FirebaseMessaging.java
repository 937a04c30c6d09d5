// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: the device's topic subscriptions,
// kept in this process; each change is a task that completes at once.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static FirebaseMessaging instance;

    private final Set<String> topics = new TreeSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        Log.i(TAG, "Subscribed to topic " + topic);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        Log.i(TAG, "Unsubscribed from topic " + topic);
        return Tasks.forResult(null);
    }

    /** The topics this device would receive messages for, as the sending side sees them. */
    public synchronized Set<String> getTopics() {
        return new TreeSet<>(topics);
    }
}
