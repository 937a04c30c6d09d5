/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. onMessageReceived reads the data
 * map in three stages. First, the "type" key sets badge counters in preferences, builds a
 * NotificationPayload and tells the registered listeners on MainActivityV4's UI thread. Second,
 * the "notification_type" key overrides notificationType and can turn off the system notification.
 * Third, a running counter is bumped and the title and body are passed to NotifManager. The badge
 * counters set here to 1 are reset to 0 by DashboardNotificationController once the user views
 * that category. onNewToken stores each new token and subscribes the device to a topic.
 */
package com.lanletia.firebase;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanletia.AppController;
import com.lanletia.MainActivityV4;
import com.lanletia.fragments.dashboard_v4.PushNotificationListener;
import com.lanletia.fragments.onboarding.OnBoardingHostActivity;
import com.lanletia.fragments.rapid_deployment.OnDemandPushNotificationListener;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.NotificationPayload;
import com.lanletia.presenter.ProfileInfoPresenter;

import java.util.Date;

public class LanleTiaMessagingService extends FirebaseMessagingService {
    private static final String TAG = "LanleTiaMessagingService";
    /**
     * The NOTIF_TYPE_* values are matched against the "notification_type" data key, and the TYPE_*
     * values below against the "type" key. Some strings, such as "onboarding" and "new_shift",
     * appear in both sets, so which handler runs depends on the key the sender used.
     */
    private static final String NOTIF_TYPE_APPLICATION = "application_status";
    private static final String NOTIF_TYPE_ONBOARDING = "onboarding";
    private static final String NOTIF_TYPE_APPROVE = "approve_profile";
    private static final String NOTIF_TYPE_TIMEKEEPING = "timekeeping";
    private static final String NOTIF_TYPE_NEW_CHAT = "new_chat";
    private static final String ONBOARDING_NEW_STATUS = "onboarding_new_status";
    private static final String NOTIF_TYPE_ASSIGN_SHIFT = "assign_shift";
    private static final String NOTIF_TYPE_NEW_SHIFT = "new_shift";

    private static final String TYPE_NEW_JOBS = "new_jobs";
    private static final String TYPE_NEW_MATCHES = "new_matches";
    private static final String TYPE_NEW_SHIFT = "new_shift";
    private static final String TYPE_SHIFT_FILLED = "shift_filled";
    private static final String TYPE_ASSIGN_SHIFT = "assign_shift";

    private static final String TYPE_LINK = "show_link";
    private static final String TYPE_JOBLIST = "show_joblist";
    private static final String TYPE_MESSAGES = "show_messages";
    private static final String TYPE_ONBOARDING = "onboarding";
    private static final String TYPE_SHOW_ONDEMAND = "show_ondemand";
    private static final String TYPE_TIMESHEET = "timesheet";

    // Codes passed to the push notification listeners
    private static final int TYPE_ONBOARDING_NOTIF = 0;
    private static final int TYPE_MESSAGES_NOTIF = 1;
    private static final int TYPE_ON_DEMAND_NOTIF = 2;
    private static final int TYPE_TIME_KEEPING_NOTIF = 3;
    private static final int TYPE_JOBS_NOTIF = 4;
    private static final int SHIFT_FILLED_TYPE = 5;
    private static final int NEW_SHIFT_TYPE = 6;
    private static final int ASSIGN_SHIFT_TYPE = 7;


    /**
     * These fields outlive a single message. notificationType and notificationPayload are cleared
     * as each message arrives, so no message passes along what the previous one left.
     */
    private String messageType;
    private String notificationType;
    private NotificationPayload notificationPayload;
    /**
     * Static so screens can register and clear themselves without a reference to the service. Each
     * use checks for null, because no screen may be listening when a message arrives.
     */
    public static PushNotificationListener pushNotificationListener;
    public static OnDemandPushNotificationListener onDemandPushNotificationListener;

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Log.d(TAG, "Remote message " + remoteMessage.toString());
        notificationType = null;
        notificationPayload = null;
        // The notification block is only logged. What gets displayed comes from the "title" and
        // "body" data keys further down.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        if (remoteMessage.getData().containsKey("type")) {
            messageType = remoteMessage.getData().get("type");
            // notificationType is taken from "type" as well, so a message without
            // "notification_type" still passes its type to NotifManager. Example: data {type:
            // "timesheet", timesheet_id: "x"} posts with type "timesheet" and a payload holding
            // timesheet id "x".
            notificationType = remoteMessage.getData().get("type");
            if (messageType != null) {
                Log.d(TAG, "Message Type: " + messageType);
                switch (messageType) {
                    case TYPE_NEW_JOBS:
                        // Counters are set to 1 rather than incremented, so they act as "has
                        // unseen items" flags for the badges.
                        PreferenceHelper.getInstance(LanleTiaMessagingService.this)
                                .save("com.lanletia.sourceology_jobs_count", 1);
                        PreferenceHelper.getInstance(LanleTiaMessagingService.this)
                                .save("has_new_jobs", true);
                        if (MainActivityV4.instance != null) {
                            // FirebaseMessagingService calls onMessageReceived on a background
                            // thread, so every UI callback is posted to the activity's UI thread.
                            MainActivityV4.instance.runOnUiThread(() -> {
                                MainActivityV4.updateCheckerCallback.onJobsHasUpdates();
                            });
                        }
                        if (MainActivityV4.instance != null) {
                            MainActivityV4.instance.runOnUiThread(() -> {
                                if (pushNotificationListener != null) {
                                    pushNotificationListener.onReceivedPushNotification(TYPE_JOBS_NOTIF);
                                }
                            });
                        }
                        // Runs only for new-jobs messages. It fetches the job count and may clear
                        // the locally cached entries.
                        refreshJobs();
                        break;
                    case TYPE_NEW_MATCHES:
                        // New matches set only a preference flag and fire the activity callback.
                        // No counter or push listener is involved.
                        PreferenceHelper.getInstance(LanleTiaMessagingService.this)
                                .save("has_new_matches", true);
                        if (MainActivityV4.instance!= null) {
                            MainActivityV4.instance.runOnUiThread(() -> {
                                MainActivityV4.updateCheckerCallback.onMatchesHasUpdates();
                            });
                        }
                        break;
                    case TYPE_SHIFT_FILLED:
                        // Shift-filled and new-shift messages notify both the dashboard listener
                        // and the on-demand listener with the same code.
                        PreferenceHelper.getInstance(this)
                                .save("com.lanletia.sourceology_on_demand_count", 1);
                        if (MainActivityV4.instance != null) {
                            MainActivityV4.instance.runOnUiThread(() -> {
                                if (pushNotificationListener != null) {
                                    pushNotificationListener.onReceivedPushNotification(SHIFT_FILLED_TYPE);
                                }
                                if (onDemandPushNotificationListener != null) {
                                    onDemandPushNotificationListener.onReceivedPushNotification(SHIFT_FILLED_TYPE);
                                }
                            });
                        }
                        break;
                    case TYPE_NEW_SHIFT:
                        PreferenceHelper.getInstance(this)
                                .save("com.lanletia.sourceology_on_demand_count", 1);
                        // The shift id is put on the payload so the posted notification can carry
                        // it. If the "shiftID" key is missing, the id is null.
                        notificationPayload = new NotificationPayload();
                        String shiftId = remoteMessage.getData().get("shiftID");
                        notificationPayload.setShiftId(shiftId);
                        if (MainActivityV4.instance!= null) {
                            MainActivityV4.instance.runOnUiThread(() -> {
                                if (pushNotificationListener != null) {
                                    pushNotificationListener.onReceivedPushNotification(NEW_SHIFT_TYPE);
                                }
                                if (onDemandPushNotificationListener != null) {
                                    onDemandPushNotificationListener.onReceivedPushNotification(NEW_SHIFT_TYPE);
                                }
                            });
                        }
                        break;
                    case TYPE_ASSIGN_SHIFT:
                        notificationPayload = new NotificationPayload();
                        // shiftId reuses the local declared in the new-shift case, since switch
                        // cases share one scope. It has to be assigned here, because that earlier
                        // assignment does not run in this case. Unlike new-shift, this case sets
                        // no on-demand counter.
                        shiftId = remoteMessage.getData().get("shiftID");
                        notificationPayload.setShiftId(shiftId);
                        if (MainActivityV4.instance != null) {
                            MainActivityV4.instance.runOnUiThread(() -> {
                                if (pushNotificationListener != null) {
                                    pushNotificationListener.onReceivedPushNotification(ASSIGN_SHIFT_TYPE);
                                }
                                if (onDemandPushNotificationListener != null) {
                                    onDemandPushNotificationListener.onReceivedPushNotification(ASSIGN_SHIFT_TYPE);
                                }
                            });
                        }
                        break;
                    // Link messages only store the url on the payload for the posted notification.
                    // They touch no counter and no listener.
                    case TYPE_LINK:
                        String url = remoteMessage.getData().get("url");
                        notificationPayload = new NotificationPayload();
                        notificationPayload.setUrl(url);
                        break;
                    case TYPE_JOBLIST:
                        PreferenceHelper.getInstance(this)
                                .save("com.lanletia.sourceology_jobs_count", 1);
                        if (MainActivityV4.instance!= null) {
                            MainActivityV4.instance.runOnUiThread(() -> {
                                if (pushNotificationListener != null) {
                                    pushNotificationListener.onReceivedPushNotification(TYPE_JOBS_NOTIF);
                                }
                            });
                        }
                        break;
                    // Onboarding messages arriving under "type" are handled exactly like chat
                    // messages: they raise the messages counter and notify with the messages code.
                    case TYPE_ONBOARDING:
                    case TYPE_MESSAGES:
                        PreferenceHelper.getInstance(this)
                                .save("com.lanletia.sourceology_messages_count", 1);
                        if (MainActivityV4.instance!= null) {
                            MainActivityV4.instance.runOnUiThread(() -> {
                                if (pushNotificationListener != null) {
                                    pushNotificationListener.onReceivedPushNotification(TYPE_MESSAGES_NOTIF);
                                }
                            });
                        }
                        break;
                    case TYPE_SHOW_ONDEMAND:
                        PreferenceHelper.getInstance(this)
                                .save("com.lanletia.sourceology_on_demand_count", 1);
                        if (MainActivityV4.instance!= null) {
                            MainActivityV4.instance.runOnUiThread(() -> {
                                if (pushNotificationListener != null) {
                                    pushNotificationListener.onReceivedPushNotification(TYPE_ON_DEMAND_NOTIF);
                                }
                            });
                        }
                        break;
                    // Raises the time-keeping counter and carries the timesheet id on the payload
                    // for the posted notification.
                    case TYPE_TIMESHEET:
                        PreferenceHelper.getInstance(this)
                                .save("com.lanletia.sourceology_time_keeping_count", 1);
                        String timeSheetId = remoteMessage.getData().get("timesheet_id");
                        notificationPayload = new NotificationPayload();
                        notificationPayload.setTimeSheetId(timeSheetId);
                        if (MainActivityV4.instance != null) {
                            MainActivityV4.instance.runOnUiThread(() -> {
                                if (pushNotificationListener != null) {
                                    pushNotificationListener.onReceivedPushNotification(TYPE_TIME_KEEPING_NOTIF);
                                }
                            });
                        }
                        break;
                }
            }
        }

        // Only ONBOARDING_NEW_STATUS sets this to false. That makes the status update silent: the
        // state is refreshed, but no system notification is shown.
        boolean isShowPushNotification = true;

        // When present, this key replaces the value taken from "type", so the later call to
        // NotifManager sees the "notification_type" value. The payload built in the first switch
        // is kept.
        if (remoteMessage.getData().containsKey("notification_type")) {
            notificationType = remoteMessage.getData().get("notification_type");
            Log.d(TAG, "Notification Type = " + notificationType);
            if (notificationType != null) {
                switch (notificationType) {
                    case NOTIF_TYPE_APPLICATION:
                        isShowPushNotification = true;
                        if (MainActivityV4.instance != null) {
                            MainActivityV4.instance.runOnUiThread(() -> {
                                MainActivityV4.updateCheckerCallback.onApplicationStatusUpdated();
                            });
                        }
                        break;
                    case NOTIF_TYPE_ONBOARDING:
                        isShowPushNotification = true;
                        PreferenceHelper.getInstance(this)
                                .save("com.lanletia.sourceology_on_boarding_notification_count", 1);
                        if (MainActivityV4.instance != null) {
                            MainActivityV4.instance.runOnUiThread(() -> {
                                if (pushNotificationListener != null) {
                                    pushNotificationListener.onReceivedPushNotification(TYPE_ONBOARDING_NOTIF);
                                }
                            });
                        }
                        break;
                    case NOTIF_TYPE_APPROVE:
                        break;
                    case NOTIF_TYPE_TIMEKEEPING:
                        isShowPushNotification = true;
                        PreferenceHelper.getInstance(this)
                                .save("com.lanletia.sourceology_time_keeping_count", 1);
                        if (MainActivityV4.instance != null) {
                            MainActivityV4.instance.runOnUiThread(() -> {
                                if (pushNotificationListener != null) {
                                    pushNotificationListener.onReceivedPushNotification(TYPE_TIME_KEEPING_NOTIF);
                                }
                            });
                        }
                        break;
                    case ONBOARDING_NEW_STATUS:
                        // The onboarding counter is still raised, so the badge shows even though
                        // no notification is posted.
                        isShowPushNotification = false;
                        PreferenceHelper.getInstance(this)
                                .save("com.lanletia.sourceology_on_boarding_notification_count", 1);
                        Log.d(TAG, "Setting push notif to false");
                        // Refreshes the onboarding screen if it is open. This happens alongside
                        // the dashboard listener call below.
                        if (OnBoardingHostActivity._instance != null) {
                            OnBoardingHostActivity._instance.runOnUiThread(() -> {
                                OnBoardingHostActivity._instance.onBoardingStatusListener.onRefreshOnBoarding();
                            });
                        }
                        if (MainActivityV4.instance!= null) {
                            MainActivityV4.instance.runOnUiThread(() -> {
                                if (pushNotificationListener != null) {
                                    pushNotificationListener.onReceivedPushNotification(TYPE_ONBOARDING_NOTIF);
                                }
                            });
                        }
                        break;
                    // These types fall through without effect in this switch, so the message is
                    // still displayed if it has a title and body.
                    case NOTIF_TYPE_NEW_CHAT:
                        break;
                    case NOTIF_TYPE_ASSIGN_SHIFT:
                        break;
                    case NOTIF_TYPE_NEW_SHIFT:
                        break;
                }
            }
        }

        // A missing key counts as 0, so the first message stores 1. A stored 4 becomes 5. Every
        // message increments it, whether or not a notification is shown.
        int notifCounter = PreferenceHelper.getInstance(this).contains("notif_counter") ?
                PreferenceHelper.getInstance(this).getInt("notif_counter") : 0;
        notifCounter += 1;
        PreferenceHelper.getInstance(this).save("notif_counter", notifCounter);

        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");
        // The fallback to "message" applies only when "body" is absent. An empty "body" is kept
        // and then blocks the notification at the check below.
        if (body == null && remoteMessage.getData().containsKey("message")) {
            body = remoteMessage.getData().get("message");
        }

        Log.d(TAG, "isShowPushNotf: " + isShowPushNotification);
        Log.d(TAG, "title: " + title);
        Log.d(TAG, "body: " + body);

        // A notification is posted only when title and body are both present and non-empty and no
        // silent type turned display off. A message with an unknown "type" still shows if it has
        // text.
        if (title != null && body != null && !title.isEmpty() && !body.isEmpty() && isShowPushNotification) {
            Log.d(TAG, "sendNotification() ");
            NotifManager.sendNotification(this, title, body, notificationType, notificationPayload);
        }
    }

    /**
     * Asks the presenter for the latest job count. When it is positive, the cached entries are
     * deleted, the current time in milliseconds is stored under DATE_IN_MS, and city/state data is
     * updated. A count of 0 or a failure leaves the cache untouched, apart from a log line on
     * failure.
     */
    private void refreshJobs() {
        new ProfileInfoPresenter(this).getLatestJobCount(new ProfileInfoPresenter.NewJobCountListener() {
            @Override
            public void onSuccessGetNewJobCount(int newJobCount) {
                if (newJobCount > 0) {
                    AppController.getInstance().getDBAccess().deleteEntries();
                    PreferenceHelper.getInstance(AppController.getInstance())
                            .save("com.lanletia.fragments.DATE_IN_MS", new Date().getTime());
                    AppController.getInstance().getDBAccess().updateCityStates();
                }
            }

            @Override
            public void onFailedGetJobCount(String message) {
                Log.d(TAG, "onFailedGetJobCount: " + message);
            }
        });
    }

    @Override
    public void onNewToken(@NonNull String refreshedToken) {
        super.onNewToken(refreshedToken);
        Log.d(TAG, "onNewToken");
        PreferenceHelper.getInstance(AppController.getInstance())
                .save("has_new_fcm_token", true);
        PreferenceHelper.getInstance(AppController.getInstance())
                .save("com.lanletia.helpers.FIREBASE_TOKEN.sourceology", refreshedToken);
        // Subscribes again every time the token is refreshed, so the device stays on the Android
        // topic under its new token.
        FirebaseMessaging.getInstance().subscribeToTopic("sourceology-android");
    }
}
