/*
 * Runs the recording path end to end under Robolectric. A phone-state broadcast goes to the
 * manifest's receiver, which starts or stops CallRecordService. The service picks an audio source,
 * records into a named file, adjusts call volume and mode, and posts running and saved
 * notifications whose actions lead to the note and player screens. Other tests cover contact
 * selection, source fallback through the processor and native library, duration limits, the stop
 * broadcast, missed calls and the blocker. Static state in CallStateReceiver,
 * RecordingListFragment and the recorder shadow outlives a test, so setUp resets it, and tearDown
 * stops every service timer and screen the tests kept in their lists.
 */
package com.app.autocallrecorder.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.app.autocallrecorder.AppApplication;
import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.AppNotificationActivity;
import com.app.autocallrecorder.receiver.OutgoingReceiver;
import com.app.autocallrecorder.activities.AddNoteActivity;
import com.app.dashboardnew.activity.CallPlayerActivityNew;
import com.app.dashboardnew.activity.DashBoardActivityNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.callrecorder.FileUtils;
import app.callrecorder.Prefs;
import app.callrecorder.RecordingLoader;
import app.callrecorder.RecordingManager;
import app.lanveto.NativeLoader;
import app.model.CallRecord;
import app.model.ContactItem;
import app.recording.settings.RecordingListFragment;
import blocker.BlockedContact;
import callstate.CallStateReceiver;
import data.AdSdkHelper;
import db.BlockListManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallRecordingTest.ShadowPickyRecorder.class)
public class CallRecordingTest {
    /**
     * Written with spaces and a country code; the recordings list is expected to show it as
     * +12025550100.
     */
    private static final String NUMBER = "+1 202 555 0100";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    /**
     * Every service started by a test, so tearDown can cancel its timer.
     */
    private final List<ServiceController<CallRecordService>> services = new ArrayList<>();
    /**
     * Dashboard screens built by home, destroyed in tearDown.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** A device whose recorder refuses some audio sources. */
    @Implements(MediaRecorder.class)
    public static class ShadowPickyRecorder extends ShadowMediaRecorder {
        /**
         * Shared by every test through the shadow, so setUp empties it; a source in this set makes
         * setAudioSource throw.
         */
        static final Set<Integer> refused = new HashSet<>();

        @Implementation
        @Override
        protected void setAudioSource(int source) {
            if (refused.contains(source)) {
                throw new IllegalStateException("source " + source + " refused");
            }
            super.setAudioSource(source);
        }
    }

    @Before
    public void setUp() {
        ShadowPickyRecorder.refused.clear();
        // The receiver keeps the last call state and number in statics; without this reset a test
        // could inherit an off-hook call from the one before.
        CallStateReceiver.lastState = TelephonyManager.CALL_STATE_IDLE;
        CallStateReceiver.savedNumber = null;
        RecordingListFragment.needsReload = false;
        // Refuse a receiver without an export flag, as Android does for the manifest's target 34
        // (Robolectric reads no target from the linked manifest here).
        app.getApplicationInfo().targetSdkVersion = 34;
        // With this flag Robolectric refuses registerReceiver calls that lack an export flag, in
        // line with the target set above.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.validateReceiverExportFlags");
        for (ServiceController<CallRecordService> controller : services) {
            // Cancels each service's timer so no timer task runs after the test ends.
            controller.get().cancelTimer();
        }
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    /** The system's phone-state broadcast, to the receivers that the manifest declares for it. */
    private void phone(String state, String number) throws Exception {
        // Builds the broadcast for a call-state change, with the number as the incoming-number
        // extra; a null number is passed through as is.
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one manifest receiver must answer the phone-state action, and each is created by
        // reflection and called directly.
        assertEquals(1, receivers.size());
        for (ResolveInfo receiver : receivers) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        // Idling runs whatever the receiver posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CallRecordService start(Intent intent) {
        // startCommand(0, 1) delivers the intent once with start id 1; the service's state is then
        // read directly from the instance.
        ServiceController<CallRecordService> controller = Robolectric.buildService(CallRecordService.class, intent).create().startCommand(0, 1);
        services.add(controller);
        return controller.get();
    }

    private CallRecordService call(String number, String type) {
        return start(new Intent(app, CallRecordService.class)
                .putExtra(AppApplication.numberExtraKey, number).putExtra(AppApplication.callTypeExtraKey, type));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times with 20 ms sleeps, about five seconds, idling the main looper on
        // each pass so background work can post back; it fails if the condition still does not
        // hold.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private DashBoardActivityNew home(Intent extras) {
        // Clears the loader and helper singletons so each dashboard loads recordings afresh
        // instead of reusing another screen's state.
        RecordingManager.instance = null;
        RecordingLoader.instance = null;
        AdSdkHelper.instance = null;
        // Sets IS_FILE_MOVED before the dashboard reads it.
        Prefs.putBoolean(app, "IS_FILE_MOVED", true);
        ActivityController<DashBoardActivityNew> home = Robolectric.buildActivity(DashBoardActivityNew.class,
                new Intent(app, DashBoardActivityNew.class).putExtra("from_splash", true).putExtras(extras.getExtras())).setup();
        screens.add(home);
        return home.get();
    }

    private static Intent opened(DashBoardActivityNew home, Class<?> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        // Drains started activities until one names the wanted class; earlier, unrelated intents
        // are consumed on the way.
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not opened");
    }

    private Notification running() {
        // Id 2 is the running notification; the custom layout check tells it apart from another
        // notification posted under that id.
        Notification notification = shadowOf(notifications).getNotification(2);
        return notification != null && notification.contentView != null
                && notification.contentView.getLayoutId() == R.layout.custom_running_notification ? notification : null;
    }

    @Test
    public void anAnsweredCallIsRecordedIntoAFileNamedForItAndTheNotificationOpensNoteAndPlayer() throws Exception {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Volume starts at 1 so the raise to the maximum during the call and the restore
        // afterwards can both be observed.
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 1, 0);
        phone(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CallRecordService.class.getName(), started.getComponent().getClassName());
        // The manifest must declare the microphone foreground type for the service the receiver
        // starts.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE, app.getPackageManager()
                .getServiceInfo(started.getComponent(), 0).getForegroundServiceType());
        CallRecordService service = start(started);
        // Going off-hook starts recording with the VOICE_CALL source into outputFile, raises the
        // call volume to its maximum and switches the audio mode to in-communication.
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, NUMBER);

        File file = service.outputFile;
        assertEquals(MediaRecorder.AudioSource.VOICE_CALL, shadowOf(service.recorder).getAudioSource());
        assertEquals(file.getAbsolutePath(), shadowOf(service.recorder).getOutputPath());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        waitFor(() -> running() != null);

        // Going idle stops the service; destroying it restores the earlier volume of 1 and the
        // normal mode, and leaves the finished file in the recording directory.
        phone(TelephonyManager.EXTRA_STATE_IDLE, NUMBER);
        assertEquals(CallRecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        services.get(0).destroy();
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertTrue(file.isFile());
        assertEquals(FileUtils.getRecordingDirectory(app), file.getParentFile());
        // The saved call bumps the notification counter and flags the recordings list to reload.
        assertEquals(1, Prefs.getInt2(app, "PREF_NOTICICATION_COUNT", 0));
        assertTrue(RecordingListFragment.needsReload);

        // Id 1 is the saved-recording notification; its text is the number and its first two
        // actions are note and listen.
        Notification saved = shadowOf(notifications).getNotification(1);
        assertEquals(NUMBER, saved.extras.getString(Notification.EXTRA_TEXT));
        Intent note = shadowOf(saved.actions[0].actionIntent).getSavedIntent();
        Intent listen = shadowOf(saved.actions[1].actionIntent).getSavedIntent();
        assertEquals("PARAM_FILE_NOTE", note.getStringExtra("PARAM_FILE_TYPE"));
        assertEquals(file.getPath(), note.getStringExtra("PARAM_FILE_PATH"));
        assertEquals(AppNotificationActivity.class.getName(), listen.getComponent().getClassName());
        // The listen action goes through AppNotificationActivity, which forwards the path to the
        // same screen as the note action but with PARAM_FILE_PLAYER and PARAM_FROM_NOTI set, and
        // then finishes.
        AppNotificationActivity player = Robolectric.buildActivity(AppNotificationActivity.class, listen).create().get();
        Intent handedOn = shadowOf(player).getNextStartedActivity();
        assertEquals(note.getComponent(), handedOn.getComponent());
        assertEquals(file.getPath(), handedOn.getStringExtra("PARAM_FILE_PATH"));
        assertEquals("PARAM_FILE_PLAYER", handedOn.getStringExtra("PARAM_FILE_TYPE"));
        assertTrue(handedOn.getBooleanExtra("PARAM_FROM_NOTI", false));
        assertTrue(player.isFinishing());

        // The launch screens hand these extras on to the main screen (their own tests follow that
        // way): its recordings list shows the call as new with its number and direction, and opens
        // the note, or the player, for it.
        DashBoardActivityNew home = home(note);
        RecordingListFragment list = home.pagerAdapter.recordsFragment;
        // Waits until loading ends and the single row has its details read, since rows are filled
        // in after the list appears.
        waitFor(() -> !list.loading && list.adapter.getCount() == 1 && ((CallRecord) list.adapter.getItems().get(0)).loaded);
        CallRecord row = (CallRecord) list.adapter.getItems().get(0);
        assertEquals(file, row.file);
        // The number is stored without spaces, and the row is marked incoming for this call.
        assertEquals("+12025550100", row.number);
        assertTrue(row.incoming);
        // The new call counts as one unseen recording.
        assertEquals(1, list.adapter.newCount);
        assertEquals(file.getPath(), opened(home, AddNoteActivity.class).getStringExtra("PARAM_FILE_PATH"));
        // The note extras open AddNoteActivity and the forwarded player extras open
        // CallPlayerActivityNew, both for the same file.
        assertEquals(file.getPath(), opened(home(handedOn), CallPlayerActivityNew.class).getStringExtra("PARAM_FILE_PATH"));

        // A second call's actions carry its own file, not the first one's.
        CallRecordService second = call("5550142", OutgoingReceiver.callTypeOutgoing);
        // Starting the service with a number and type bypasses the broadcast; stopRecording then
        // saves the call and notifies at once.
        second.stopRecording();
        saved = shadowOf(notifications).getNotification(1);
        assertEquals(second.outputFile.getPath(), shadowOf(saved.actions[1].actionIntent).getSavedIntent().getStringExtra("PARAM_FILE_PATH"));
        // The call direction is kept in the file name, and this outgoing call's name does not read
        // as incoming.
        assertFalse(FileUtils.isIncomingCall(second.outputFile.getName()));
    }

    @Test
    public void onlyTheChosenContactsAreRecorded() {
        // With recording turned off entirely, the service creates no output file.
        Prefs.putBoolean(app, "PREF_RECORD_CALLS", false);
        assertNull(call(NUMBER, OutgoingReceiver.callTypeIncoming).outputFile);
        Prefs.putBoolean(app, "PREF_RECORD_CALLS", true);

        ContactItem ann = new ContactItem();
        ann.number = "202 555 0100";
        Prefs.putRecordList(app, "PREF_LIST_SELECTED", new ArrayList<>(Arrays.asList(ann)));
        // The same contact sits in both the selected and the ignored list, so which list applies
        // depends only on PREF_CONTACT_RECORD_ID.
        Prefs.putRecordList(app, "PREF_LIST_IGNORED", new ArrayList<>(Arrays.asList(ann)));
        // Mode 1 records only selected contacts: the stored 202 555 0100 matches the call from +1
        // 202 555 0100, while 5550142 is skipped.
        Prefs.putInt(app, "PREF_CONTACT_RECORD_ID", 1);
        assertNull(call("5550142", OutgoingReceiver.callTypeIncoming).outputFile);
        assertNotNull(call(NUMBER, OutgoingReceiver.callTypeIncoming).recorder);
        // Mode 2 records everyone except ignored contacts, so the two outcomes swap.
        Prefs.putInt(app, "PREF_CONTACT_RECORD_ID", 2);
        assertNull(call(NUMBER, OutgoingReceiver.callTypeIncoming).outputFile);
        assertNotNull(call("5550142", OutgoingReceiver.callTypeIncoming).recorder);
    }

    @Test
    public void refusedSourcesFallDownToTheProcessorAndItsNativeFixThenToTheMicrophone() throws Exception {
        // The source chosen in the settings is where the service starts.
        Prefs.putInt(app, "PREF_AUDIO_SOURCE", 3);
        assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(call(NUMBER, OutgoingReceiver.callTypeIncoming).recorder).getAudioSource());

        Prefs.putInt(app, "PREF_AUDIO_SOURCE", 0);
        Prefs.putBoolean(app, "PREF_NO_CALL_LIMIT", false);
        // A seven-minute limit becomes a max duration of 7 × 60 × 1000 = 420000 ms on the
        // recorder.
        Prefs.putInt(app, "PREF_RECORD_DURATION", 7);
        // With the voice-call and voice-recognition sources refused, the service must fall back to
        // the processor path.
        ShadowPickyRecorder.refused.addAll(Arrays.asList(MediaRecorder.AudioSource.VOICE_CALL, MediaRecorder.AudioSource.VOICE_RECOGNITION));
        CallRecordService service = call(NUMBER, OutgoingReceiver.callTypeIncoming);
        waitFor(() -> service.isRecording);
        // The fallback is stored: the preference becomes 2, so later calls start from that step.
        assertEquals(2, Prefs.getInt2(app, "PREF_AUDIO_SOURCE", -1));
        assertTrue(NativeLoader.loaded);
        // In this mode the processor's own recorder makes the recording on VOICE_COMMUNICATION,
        // after the native library is loaded, and writes to the same output file.
        ShadowMediaRecorder processed = shadowOf(service.processor.recorder);
        assertEquals(MediaRecorder.AudioSource.VOICE_COMMUNICATION, processed.getAudioSource());
        assertEquals(service.outputFile.getAbsolutePath(), processed.getOutputPath());
        assertEquals(7 * 60 * 1000, processed.getMaxDuration());
        // Hitting the limit ends the recording and posts the saved notification.
        processed.getInfoListener().onInfo(service.processor.recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertFalse(service.isRecording);
        assertNotNull(shadowOf(notifications).getNotification(1));

        // Now VOICE_COMMUNICATION is refused too, so the next call, starting from the stored step
        // 2, falls to step 3, the microphone, and stores that.
        ShadowPickyRecorder.refused.add(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        CallRecordService fallback = call(NUMBER, OutgoingReceiver.callTypeIncoming);
        waitFor(() -> fallback.isRecording);
        assertEquals(3, Prefs.getInt2(app, "PREF_AUDIO_SOURCE", -1));
        assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(fallback.recorder).getAudioSource());
        fallback.stopRecording();
    }

    @Test
    public void aRecordingEndsAtTheLimitAtTheStopButtonOrWhenTheCallIsMissed() throws Exception {
        // By default there is no call limit, which the recorder sees as a max duration of 0.
        assertEquals(0, shadowOf(call(NUMBER, OutgoingReceiver.callTypeIncoming).recorder).getMaxDuration());
        Prefs.putBoolean(app, "PREF_NO_CALL_LIMIT", false);
        Prefs.putInt(app, "PREF_RECORD_DURATION", 5);
        CallRecordService limited = call(NUMBER, OutgoingReceiver.callTypeIncoming);
        MediaRecorder recorder = limited.recorder;
        // Five minutes gives 5 × 60 × 1000 = 300000 ms.
        assertEquals(5 * 60 * 1000, shadowOf(recorder).getMaxDuration());
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        // At the limit the service releases the recorder and clears its field.
        assertNull(limited.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertNotNull(shadowOf(notifications).getNotification(1));

        CallRecordService stopped = call(NUMBER, OutgoingReceiver.callTypeIncoming);
        // Waits until the service has posted its notification, so recording is under way before
        // the stop broadcast arrives.
        waitFor(() -> stopped.notification != null);
        // The stop broadcast is sent limited to this package.
        app.sendBroadcast(new Intent("ACTION_STOP_RECORDING_INTERNAL").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(stopped.isRecording);
        assertNull(stopped.recorder);

        // Clears earlier starts so the check below sees only the one from this ringing.
        shadowOf(app).clearStartedServices();
        phone(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        assertNotNull(shadowOf(app).getNextStartedService());
        // Ringing followed straight by idle, with no number, is a missed call, and it still stops
        // the service.
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(CallRecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aBlockedNumberIsHungUpAndLoggedWhenAnswered() throws Exception {
        BlockListManager blocked = new BlockListManager(app);
        blocked.add(new BlockedContact("Bob", "5550199", "01/01/2024 10:00:00"));
        // A full ringing, off-hook, idle cycle from the blocked number logs exactly one blocked
        // call.
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5550199");
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, "5550199");
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        // An unblocked number going through the same states logs nothing under its own number.
        phone(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, NUMBER);
        assertEquals(1, blocked.getEntriesForNumber("5550199").size());
        assertEquals(0, blocked.getEntriesForNumber(NUMBER).size());
    }

    @Test
    public void persistentServiceMakesItsChannelOnItsFirstStart() {
        // Removing the channel and the cached manager means the service's first start must create
        // the channel itself.
        notifications.deleteNotificationChannel(AppApplication.CHANNEL_ID);
        AppApplication.notificationManager = null;
        ActiveCallServicePer service = Robolectric.buildService(ActiveCallServicePer.class).create().get();
        assertNotNull(notifications.getNotificationChannel(AppApplication.CHANNEL_ID));
        // The service runs in the foreground under the app's permanent notification id.
        assertEquals(AppApplication.permanentNotificationId, shadowOf(service).getLastForegroundNotificationId());
    }
}
