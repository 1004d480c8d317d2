/*
 * Receives Firebase Cloud Messaging pushes and turns each one that carries a notification part
 * into a local notification that opens MainActivity. onCreate gets the notification manager and,
 * from API 26, registers the channel that every notification posts to; onNewToken forwards each
 * new registration token to the game server.
 */
package com.online.strategium;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.api.AppState;
import app.api.GameApi;
import app.api.RawIds;
import app.api.ResourceIds;

import app.compat.NotificationChannelFactory;

public class StrategiumNotificationService extends FirebaseMessagingService {
    private NotificationManager notificationManager;
    /**
     * Used as both the channel ID and its visible name.
     */
    private final String channelId = "StrategiumNewGames";

    private void createChannel() {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel appChannel = NotificationChannelFactory.create(this.channelId, this.channelId, 4);
            this.notificationManager.createNotificationChannel(appChannel);
        }
    }

    /**
     * Always posts under ID 1, so each new notification replaces the previous one instead of
     * stacking.
     */
    private void showNotification(String title, String message) {
        PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setAutoCancel(false).setContentIntent(intent).setSmallIcon(ResourceIds.notificationIcon).setContentText(message).setContentTitle(title).setChannelId(this.channelId).setShowWhen(true).setLights(-65536, 1, 1);
        if (AppState.playNotificationSound) {
            // Sound comes from a raw resource of this package and is added only when the user
            // enabled notification sound.
            builder.setSound(Uri.parse("android.resource://com.online.strategium/" + RawIds.notificationSound));
        }
        Notification notification = builder.build();
        this.notificationManager.notify(1, notification);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        remoteMessage.getData().size();
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages carry no notification part and produce nothing here.
        if (notification != null) {
            String body = notification.getBody();
            showNotification(notification.getTitle(), body);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        createChannel();
    }

    @Override
    public void onNewToken(String token) {
        GameApi.sendFirebaseToken(token);
    }
}
