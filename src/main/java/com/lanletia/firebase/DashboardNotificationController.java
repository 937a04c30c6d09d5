/*
 * Clears notification state after the user has seen it. Clearing happens two ways: by resetting
 * per-category badge counters stored in preferences, and by adding the current user to the clearBy
 * array of Firestore conversation documents. initClearNotification is the entry point, and it
 * chooses between these paths based on docId. A null docId makes it walk MainActivityV4's map of
 * Firestore notification ids to types and clear every document whose type matches. A real document
 * id clears just that document. The marker value "local_notification" only resets a counter.
 * getClearByValue performs the Firestore write for a single document.
 */
package com.lanletia.firebase;

import android.util.Log;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lanletia.AppController;
import com.lanletia.MainActivityV4;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.User;

import java.util.HashMap;

public class DashboardNotificationController {
    private PreferenceHelper preferenceHelper;
    private static final String TAG = "DashboardNotificationCo";
    public static final String DASHBOARD = "dashboard";
    public static final String RESUME_REVIEW = "resume_review";
    public static final String ONBOARDING = "onboarding";
    public static final String SHOW_JOB_LIST = "show_joblist";
    public static final String SHOW_MESSAGES = "show_messages";
    public static final String SHOW_ONDEMAND = "show_ondemand";
    public static final String SHOW_RESOURCES = "show_resources";
    public static final String SHOW_LINK = "show_link";
    public static final String OPEN_PROFILE = "open_profile";
    public static final String TIMESHEET = "timesheet";
    public static final String JOB_OFFER= "job_offer";
    public static final String MESSAGE_ACTIVITY = "message_activity";


    /**
     * notificationType must not be null, because switching on a null String throws
     * NullPointerException. Example: with docId null, type "message_activity" and the map {a:
     * "show_messages", b: "timesheet"}, only document a is cleared. The default case then resets
     * the messages counter.
     */
    public void initClearNotification(String notificationType, String docId){
        preferenceHelper = AppController.getInstance().preferenceHelper;

        Log.d(TAG, "docId: "+docId);
        Log.d(TAG, "notification type: "+notificationType);
        if (docId != null) {
            // Notifications raised locally have no Firestore document to update, so only the
            // preference counter for that type is set back to 0.
            if ( docId.equals("local_notification")){
                switch (notificationType) {
                    case SHOW_ONDEMAND:
                        preferenceHelper.save("com.lanletia.sourceology_on_demand_count", 0);
                        break;
                    case SHOW_JOB_LIST:
                        preferenceHelper.save("com.lanletia.sourceology_jobs_count", 0);
                        break;
                    case TIMESHEET:
                        preferenceHelper.save("com.lanletia.sourceology_time_keeping_count", 0);
                        break;
                    case ONBOARDING:
                        preferenceHelper.save("com.lanletia.sourceology_on_boarding_notification_count", 0);
                        break;
                    case JOB_OFFER:
                        break;
                    default:
                        preferenceHelper.save("com.lanletia.sourceology_messages_count", 0);
                        break;
                }
            }else {
                getClearByValue(docId);
            }
        }else {
            // When no MainActivityV4 instance exists, this branch does nothing at all. That
            // includes the counter reset below, so badge counts stay as they were.
            if (MainActivityV4.instance != null){
                HashMap<String, String> messageIds = MainActivityV4.instance.fireStoreNotifications;
                if (messageIds != null && messageIds.size() > 0){
                    for (String key : messageIds.keySet()){
                        String nType = messageIds.get(key);
                        if (nType != null) {
                            // Opening the message screen clears every conversation-style type at
                            // once: messages, dashboard, link and resume review. Any other
                            // requested type clears only documents whose stored type equals it
                            // exactly.
                            if (notificationType.equals(MESSAGE_ACTIVITY)) {
                                switch (nType) {
                                    case SHOW_MESSAGES:
                                    case DASHBOARD:
                                    case SHOW_LINK:
                                    case RESUME_REVIEW:
                                        getClearByValue(key);
                                        break;
                                }
                            } else if (nType.equals(notificationType)) {
                                getClearByValue(key);
                            }
                        }
                    }
                }
                // The job-offer type resets no counter. Every type not listed, including
                // "message_activity", resets the messages counter.
                switch (notificationType){
                    case SHOW_ONDEMAND:
                        preferenceHelper.save("com.lanletia.sourceology_on_demand_count", 0);
                        break;
                    case SHOW_JOB_LIST:
                        preferenceHelper.save("com.lanletia.sourceology_jobs_count", 0);
                        break;
                    case TIMESHEET:
                        preferenceHelper.save("com.lanletia.sourceology_time_keeping_count", 0);
                        break;
                    case ONBOARDING:
                        preferenceHelper.save("com.lanletia.sourceology_on_boarding_notification_count", 0);
                        break;
                    case JOB_OFFER:
                        break;
                    default:
                        preferenceHelper.save("com.lanletia.sourceology_messages_count", 0);
                        break;
                }
            }
        }
    }

    /**
     * The repeated "local_notification" check keeps map keys with that value from being sent to
     * Firestore as document ids.
     */
    private void getClearByValue(String docId) {
        if (docId != null && !docId.equals("local_notification")) {
            User user = AppController.getInstance().getDBAccess().getUser();
            // The user is identified by email when it is present and non-empty, and by user id
            // otherwise.
            String clearBy = user.getEmail() != null && !user.getEmail().isEmpty() ?
                    user.getEmail() : user.getUserID();
            DocumentReference mFireStoreReference = FirebaseFirestore.getInstance()
                    .collection("sourceology/sourceology/conversations").document(docId);
            // arrayUnion adds the identifier only if it is not already in clearBy, so clearing the
            // same document again adds no duplicate. The empty success listener means nothing here
            // waits for or reacts to the write.
            mFireStoreReference
                    .update("clearBy", FieldValue.arrayUnion(clearBy))
                    .addOnSuccessListener(task -> {
                    });

        }
    }

    public interface NotificationControllerListener {
        void onSuccess();
    }

}
