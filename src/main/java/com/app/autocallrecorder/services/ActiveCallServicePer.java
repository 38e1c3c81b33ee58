/*
 * Runs a minimal sticky service that does nothing except keep the app in the foreground under the
 * shared permanent notification id on Android O and later. It has no binding, and START_STICKY
 * asks the system to recreate it after it is killed.
 */
package com.app.autocallrecorder.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.app.autocallrecorder.AppApplication;

import java.util.TimerTask;

public class ActiveCallServicePer extends Service {


    public TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            System.out.println("" + System.currentTimeMillis());
        }
    };

    @Override
    public void onCreate() {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (AppApplication.notificationManager == null) {
                AppApplication.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // The channel has to exist before startForeground posts on O and later. The cached
            // foreground notification is reused when present, otherwise a new one is built.
            AppApplication.createNotificationChannel(AppApplication.notificationManager, this);
            if (AppApplication.foregroundNotification != null) {
                startForeground(AppApplication.permanentNotificationId, AppApplication.foregroundNotification);
            } else {
                startForeground(AppApplication.permanentNotificationId, AppApplication.buildForegroundNotification(this));
            }
        }
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

}
