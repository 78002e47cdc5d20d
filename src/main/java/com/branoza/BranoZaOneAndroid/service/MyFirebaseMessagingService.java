/*
 * Receives Firebase Cloud Messaging events: a refreshed token is stored through CommonUtils, and a
 * message with a notification part becomes a system notification. onMessageReceived hands the body
 * text to sendNotification. That method builds the notification with a tap action using an intent
 * from Intents for LoginActivity. postNotification then makes sure the alerts channel exists
 * before posting.
 */
package com.branoza.BranoZaOneAndroid.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Started.LoginActivity;
import com.branoza.BranoZaOneAndroid.utils.CommonUtils;
import com.branoza.BranoZaOneAndroid.utils.Intents;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private static final String CHANNEL_ID = "alerts";

    @Override
    public void onNewToken(String token) {
        // Kept for the next registration, which sends it as token_id.
        CommonUtils.setDeviceToken(this, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // A data-only message has no notification part and so no text to show.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        sendNotification(remoteMessage.getNotification().getBody());
    }

    private void sendNotification(String messageBody) {

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

        // Seconds since the epoch narrowed to int, so two messages in the same second share an ID
        // and the later one replaces the earlier; for example 5000 ms and 5999 ms both give 5.
        int notificationID = (int) (System.currentTimeMillis() / 1000L);

        // Request code 0 is the same for every notification, so all of them share one
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with the newest intent's.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                Intents.buildNotificationNewAssignmentIntent(this, LoginActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setAutoCancel(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(messageBody)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_main);

        // Lock-screen visibility exists from Lollipop on; PUBLIC shows the whole text on a locked
        // screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        postNotification(notificationBuilder, notificationID);
    }

    private void postNotification(NotificationCompat.Builder notificationBuilder, int notificationId) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From API 26 a notification shows only on an existing channel; creating it again is a no-op.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Math.abs keeps the ID non-negative if the narrowed seconds value wraps below zero.
        nm.notify(Math.abs(notificationId), notificationBuilder.build());
    }
}
