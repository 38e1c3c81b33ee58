/*
 * Checks VoiceFragment's record, pause and stop flow. open() hosts the fragment in a bare
 * AppCompatActivity and commits it synchronously, so its views and fields are ready on return. The
 * tests press the fragment's buttons and read its recorder, its AudioRecorder fields and its
 * labels directly. A first press of the record button starts a recording into StorageHelper's
 * directory, and a second press stops and saves it. Saving announces the file through a local
 * "Saved_AUdio_Recording" broadcast and a toast. Recording needs RECORD_AUDIO, and without it the
 * press only asks for the permission.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.autocallrecorder.R;

import net.pelrelin.app.RecorderBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.callrecorder.FileUtils;
import helpers.StorageHelper;
import recorder.AudioRecorder;
import util.RecordingScanner;

@RunWith(RobolectricTestRunner.class)
public class VoiceFragmentTest {

    /**
     * setup() brings the host to resumed, and commitNow() runs the add at once, so the fragment's
     * views exist before the first click.
     */
    private VoiceFragment open() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VoiceFragment fragment = VoiceFragment.newInstance(0);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void recordsIntoTheVoiceFolderAndTellsTheListWhenSaved() throws Exception {
        // Granted before the first click. Without it, the click asks for permission instead of
        // recording, as the last test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        List<Intent> saved = new ArrayList<>();
        // Registered before recording so the save broadcast is caught. LocalBroadcastManager
        // delivers on the main looper, which is why the test idles it after the stop.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                saved.add(intent);
            }
        }, new IntentFilter("Saved_AUdio_Recording"));
        VoiceFragment fragment = open();

        fragment.recordButton.performClick();
        File file = fragment.recorder.file;
        File voiceDir = new StorageHelper(RuntimeEnvironment.getApplication()).getDirectory();
        // The recording goes straight into the folder StorageHelper reports, named with
        // FileUtils.AUDIO_PREFIX.
        assertEquals(voiceDir, file.getParentFile());
        assertTrue(file.getName().startsWith(FileUtils.AUDIO_PREFIX));
        assertTrue(fragment.recorder.isRecording());
        assertEquals(fragment.getString(R.string.voice_stop), fragment.recordButton.getText().toString());

        // MediaRecorder is shadowed here and writes nothing: these bytes stand for its output.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        fragment.recordButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second press stops the recorder and clears the fragment's reference to it.
        assertNull(fragment.recorder);
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).getBooleanExtra("Saved_AUdio_Recording", false));
        assertEquals(fragment.getString(R.string.voice_saved, file.getName()), ShadowToast.getTextOfLatestToast());
        // The voice player lists the folder through RecordingScanner.
        RecordingScanner scanner = new RecordingScanner(RuntimeEnvironment.getApplication());
        // A separate RecordingScanner finds the file, so the scanner and StorageHelper point at
        // the same folder.
        assertTrue(scanner.listRecordingFiles(scanner.getRecordingsDir()).contains(file));
        // With nothing recording, pause is disabled.
        assertFalse(fragment.pauseButton.isEnabled());
    }

    @Test
    public void pausedTimeIsLeftOutOfTheElapsedTime() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VoiceFragment fragment = open();
        fragment.recordButton.performClick();
        AudioRecorder recorder = fragment.recorder;
        // The start is backdated 65,000 ms, so the timer reads 65 s, shown as "01:05".
        recorder.setStartTime(System.currentTimeMillis() - 65_000);

        fragment.pauseButton.performClick();
        assertEquals(RecorderBase.RecorderState.PAUSE, recorder.getState());
        assertEquals("01:05", fragment.timerView.getText().toString());
        // Moving the pause start 60,000 ms earlier makes the pause count as 60 s. On resume the
        // timer shows 65 − 60 = 5 s, "00:05", so paused time is subtracted.
        recorder.pausedAt -= 60_000;
        fragment.pauseButton.performClick();
        assertTrue(recorder.isRecording());
        assertEquals("00:05", fragment.timerView.getText().toString());

        // Removing the fragment must stop its recorder. The duration then reads 0.
        fragment.getParentFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertEquals(RecorderBase.RecorderState.STOP, recorder.getState());
        assertEquals(0, recorder.getDuration());
    }

    @Test
    public void asksForTheMicrophoneBeforeRecording() {
        VoiceFragment fragment = open();
        // No permission was granted, so the click makes no recorder and instead requests
        // RECORD_AUDIO from the host activity.
        fragment.recordButton.performClick();
        assertNull(fragment.recorder);
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(fragment.requireActivity()).getLastRequestedPermission().requestedPermissions[0]);
    }
}
