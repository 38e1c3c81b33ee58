package com.app.autocallrecorder.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import com.app.autocallrecorder.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallRecordingTest {

    @Test
    public void persistentServiceMakesItsChannelOnItsFirstStart() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        manager.deleteNotificationChannel(AppApplication.CHANNEL_ID);
        AppApplication.notificationManager = null;
        ActiveCallServicePer service = Robolectric.buildService(ActiveCallServicePer.class).create().get();
        assertNotNull(manager.getNotificationChannel(AppApplication.CHANNEL_ID));
        assertEquals(AppApplication.permanentNotificationId, shadowOf(service).getLastForegroundNotificationId());
    }
}
