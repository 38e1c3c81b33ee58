/*
 * At process start it stores itself and the notification service in statics and registers the
 * channel. The recording code reads those statics and calls buildForegroundNotification, which
 * also keeps the last built notification in foregroundNotification. Channels exist only from API
 * 26, so below that creation is skipped and the builder uses the constructor without a channel id.
 */
package com.app.autocallrecorder;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.callrecorder.FileUtils;

/**
 * The application: it creates the notification channel "default" that the recording services
 * post on, and holds the statics they share (the foreground notification and the keys of the
 * recording service's intent extras).
 */
public class AppApplication extends Application {
    public static final String CHANNEL_ID = "default";
    public static String numberExtraKey = "extra_number";
    public static String callTypeExtraKey = "extra_call_type";
    /** The id of the persistent notification of ActiveCallServicePer. */
    public static int permanentNotificationId = 4;
    public static NotificationManager notificationManager;
    public static Notification foregroundNotification;
    public static AppApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        createNotificationChannel(notificationManager, this);
    }

    public static void createNotificationChannel(NotificationManager manager, Context context) {
        // Creating a channel whose id already exists is allowed by the platform, so this can run
        // on every start. A null manager leaves the channel uncreated.
        if (manager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
        manager.createNotificationChannel(channel);
    }

    /** The notification a recording service shows while it runs in the foreground; opens the app. */
    public static Notification buildForegroundNotification(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch intent the notification has no tap action. FLAG_IMMUTABLE exists only
        // from API 23, hence the version check. FLAG_UPDATE_CURRENT with request code 0 means
        // later builds reuse one PendingIntent with fresh extras.
        PendingIntent contentIntent = launch == null ? null : PendingIntent.getActivity(context, 0, launch,
                PendingIntent.FLAG_UPDATE_CURRENT
                        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        // setOngoing keeps the notification from being swiped away while the service runs.
        foregroundNotification = builder.setContentTitle(context.getString(R.string.app_name))
                .setSmallIcon(R.drawable.status_app_icon)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
        return foregroundNotification;
    }

    public static String formatDuration(Context context, long millis) {
        return FileUtils.formatDuration(millis);
    }
}
