package com.lanletia.fragments.rapid_deployment;

/** Told by LanleTiaMessagingService of a shift push (filled, new or assigned shift). */
public interface OnDemandPushNotificationListener {
    void onReceivedPushNotification(int type);
}
