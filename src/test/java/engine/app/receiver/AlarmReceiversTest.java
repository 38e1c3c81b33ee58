/*
 * Checks that the Firebase and topic alarm receivers fetch a notification from a local
 * NotificationServer and post it, or post nothing for refused, expired or broken answers. setUp
 * starts the server and stores its URL under RequestTask.KEY_SERVER_URL, and tearDown stops it.
 * Each test goes through alarm(). That method stores the receiver's payload, runs the receiver the
 * manifest names, and pumps the main looper until the server has answered the expected number of
 * requests. It then returns whatever the notification manager holds. The tests check the title and
 * text, and that the tap's PendingIntent opens MapperActivity with the click extras.
 */
package engine.app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import engine.app.ui.MapperActivity;
import request.RequestTask;
import standin.push.NotificationServer;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiversTest {
    /**
     * Robolectric gives each test its own application, so the preferences and notifications
     * written here do not carry over to the next test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationServer server;

    @Before
    public void setUp() throws Exception {
        server = NotificationServer.start();
        // commit() writes synchronously, so the URL is in place before any receiver reads it. The
        // request counts the tests assert depend on requests reaching this server.
        app.getSharedPreferences("prefs_call_recorder", 0).edit().putString(RequestTask.KEY_SERVER_URL, server.url()).commit();
    }

    @After
    public void tearDown() {
        // Stopped after every test, so each setUp starts a server whose answered() count begins
        // fresh.
        server.stop();
    }

    /**
     * Stores the payload, delivers the alarm to the receiver that the manifest declares, as the
     * system does, and waits for the server's answers.
     */
    private List<Notification> alarm(Class<?> receiver, String key, String payload, int requests) throws Exception {
        app.getSharedPreferences("app_prefs", 0).edit().putString(key, payload).commit();
        // answered() keeps counting across calls within one test, so the target is relative to it.
        // In the third test the first call expects 0 + 2 = 2, the second 2 + 2 = 4 and the third 4
        // + 1 = 5.
        int expected = server.answered() + requests;
        ComponentName component = new ComponentName(app, receiver);
        // Looking the class up through the package manager makes the test fail with
        // NameNotFoundException if the manifest does not declare the receiver.
        String name = app.getPackageManager().getReceiverInfo(component, 0).name;
        ((BroadcastReceiver) Class.forName(name).newInstance()).onReceive(app, new Intent().setComponent(component));
        // Up to 500 rounds of 10 ms, about five seconds. Each round idles the main looper so steps
        // the receiver posts there can run.
        for (int i = 0; i < 500 && server.answered() < expected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The reply is still read and handed to the main looper after the server has answered.
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Up to 300 rounds, about three seconds. It stops at the first posted notification, so the
        // cases that post nothing always use the whole wait.
        for (int i = 0; i < 300 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exact equality fails a receiver that makes more or fewer requests than the payload calls
        // for.
        assertEquals(expected, server.answered());
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void firebaseAlarmPostsTheServersNotificationAndItsTapOpensTheRelay() throws Exception {
        List<Notification> posted = alarm(FirebaseAlarmReceiver.class, "firebase_alarm_payload",
                "{\"title\":\"New feature\",\"message\":\"Try it\",\"click_type\":\"deeplink\",\"click_value\":\"gcm_backup\"}", 2);
        assertEquals(1, posted.size());
        assertEquals("New feature", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("Try it", shadowOf(posted.get(0)).getContentText().toString());

        // send() fires the tap's PendingIntent, and Robolectric records the activity it starts on
        // the application's shadow.
        posted.get(0).contentIntent.send();
        Intent relay = shadowOf(app).getNextStartedActivity();
        assertEquals(MapperActivity.class.getName(), relay.getComponent().getClassName());
        assertEquals("deeplink", relay.getStringExtra("click_type"));
        assertEquals("gcm_backup", relay.getStringExtra("click_value"));
        assertEquals(app.getPackageName(), relay.getStringExtra("PackageName"));
    }

    @Test
    public void topicAlarmPostsTheServersNotification() throws Exception {
        List<Notification> posted = alarm(TopicAlarmReceiver.class, "topic_alarm_payload", "{\"title\":\"Topic news\"}", 2);
        assertEquals(1, posted.size());
        assertEquals("Topic news", shadowOf(posted.get(0)).getContentTitle().toString());
    }

    @Test
    public void refusedExpiredOrFailedAnswersPostNothing() throws Exception {
        // Status "1": the payload names no notification.
        assertTrue(alarm(TopicAlarmReceiver.class, "topic_alarm_payload", "{\"message\":\"no title\"}", 2).isEmpty());
        // Status "0" without data: the notification has expired.
        assertTrue(alarm(FirebaseAlarmReceiver.class, "firebase_alarm_payload", "{\"title\":\"Old\",\"expires\":1}", 2).isEmpty());
        // An error reply: the payload is not JSON, so only the first request is made.
        assertTrue(alarm(FirebaseAlarmReceiver.class, "firebase_alarm_payload", "not json", 1).isEmpty());
        // An empty reply, or one without a status, is read as no notification.
        new FirebaseAlarmReceiver().handleResponse(app, "");
        new TopicAlarmReceiver().handleResponse(app, "{}");
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
