/*
 * Posts one notification per NotificationType. The type supplies the channel id, the channel name
 * and the notification id. That id serves both as the PendingIntent request code and as the notify
 * id, so a later call for the same type replaces the earlier notification, and FLAG_UPDATE_CURRENT
 * swaps in the new intent extras.
 */
package com.bravidor.speedtestmaster.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bravidor.speedtestmaster.R;

public class NotificationHelper {

    public static void showNotification(Context context, @NonNull final NotificationType type, @NonNull final String content, @NonNull Intent intent) {
        // A null context returns silently and posts nothing.
        if (null == context) return;
        PendingIntent showIntent = PendingIntent.getActivity(context, type.getNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context, type.getChannelId())
                .setSmallIcon(R.drawable.ic_push_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(content)
                .setContentIntent(showIntent)
                .setAutoCancel(true)
                .setTicker(content)
                .build();
        NotificationManagerCompat notificationCompat = NotificationManagerCompat.from(context.getApplicationContext());
        // Channels exist only from Android O on. The channel is created before notify so the
        // notification has a channel to post into, and creating it again with the same id does not
        // add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(type.getChannelId(), type.getChannelName(), NotificationManager.IMPORTANCE_LOW);
            notificationCompat.createNotificationChannel(channel);
        }
        notificationCompat.notify(type.getNotificationId(), notification);
    }
}
