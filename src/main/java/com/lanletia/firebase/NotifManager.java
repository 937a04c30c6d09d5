/*
 * Builds and posts one high-priority notification per call. It first makes sure the channel
 * exists, then puts the notification type and the optional payload fields into the intent, wraps
 * that in a pending intent keyed by the stored counter, and posts under the same counter as the
 * notification id.
 */
package com.lanletia.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lanletia.R;
import com.lanletia.SplashActivity;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.NotificationPayload;

/**
 * Posts the system notification of a push message. Tapping it opens SplashActivity with
 * notification_type and the payload's extras, which the splash hands on to MainActivityV4.
 */
public class NotifManager {
    /**
     * Used both to create the channel and to build each notification. The two must match, or
     * Android 8 and later will not show the notification.
     */
    private static final String CHANNEL_ID = "sourceology_notifications";

    public static void sendNotification(Context context, String title, String body, String notificationType,
                                        NotificationPayload notificationPayload) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8. Creating a channel that already exists with this id
        // keeps one channel, so calling this for every notification is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }

        Intent intent = new Intent(context, SplashActivity.class);
        // NEW_TASK is needed because the context may not be an activity. CLEAR_TOP removes
        // activities above an existing SplashActivity, so the tap lands on that one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notification_type", notificationType);
        // Without a payload only notification_type is sent, and the three payload extras are
        // absent rather than null.
        if (notificationPayload != null) {
            intent.putExtra("shift_id", notificationPayload.getShiftId());
            intent.putExtra("notification_url", notificationPayload.getUrl());
            intent.putExtra("time_sheet_id", notificationPayload.getTimeSheetId());
        }

        // The messaging service counts every message under notif_counter, so each one gets its own
        // notification and its own pending intent.
        int id = PreferenceHelper.getInstance(context).getInt("notif_counter");
        // FLAG_UPDATE_CURRENT replaces the extras of a pending intent that has the same request
        // code. FLAG_IMMUTABLE stops the system from filling them in.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        // Posting with an id that is still showing replaces that notification. For example, if
        // notif_counter was not advanced between two messages, the second replaces the first.
        manager.notify(id, notification);
    }
}
