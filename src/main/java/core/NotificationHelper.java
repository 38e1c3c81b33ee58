/*
 * Shows one notification from its constructor. On Android 8 and later it first makes sure the
 * channel exists. It then wraps a MapperActivity intent carrying the click extras in a
 * PendingIntent and posts the title and message. Each call posts a separate notification under a
 * fresh id.
 */
package core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.app.autocallrecorder.R;

import engine.app.ui.MapperActivity;

/**
 * Posts the notification that an alarm's answer carries; a tap opens MapperActivity with its
 * click extras.
 */
public class NotificationHelper {
    static final String CHANNEL_ID = "alarm_notifications";

    public NotificationHelper(Context context, AlarmData alarmData) {
        // Expects alarmData.data to be set; a null data throws NullPointerException on the first
        // field read below.
        AlarmData.Data data = alarmData.data;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists leaves it as it is, so this runs on every
            // call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.alarm_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Keeps the low 31 bits of the clock, so the id is never negative. It doubles as the
        // PendingIntent request code, so two notifications don't share one intent whose extras
        // FLAG_UPDATE_CURRENT would overwrite.
        int id = (int) (System.currentTimeMillis() & 0x7fffffff);
        Intent intent = new Intent(context, MapperActivity.class)
                .putExtra("click_type", data.click_type)
                .putExtra("click_value", data.click_value)
                .putExtra("PackageName", context.getPackageName());
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(data.title)
                .setContentText(data.message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());
    }
}
