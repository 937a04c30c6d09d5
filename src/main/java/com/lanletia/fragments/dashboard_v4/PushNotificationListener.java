package com.lanletia.fragments.dashboard_v4;

/**
 * Set by the dashboard; the messaging service passes the card type of each push that arrives.
 */
public interface PushNotificationListener {
    void onReceivedPushNotification(int type);
}
