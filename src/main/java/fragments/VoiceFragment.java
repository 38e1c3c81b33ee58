/*
 * Runs one microphone recording for the screen. The record button starts a recording (asking for
 * the microphone permission first if needed) or stops the running one, the pause button toggles
 * pause, and a main-thread ticker refreshes the elapsed time. The recorder field is the only
 * state: non-null means a recording is running or paused. Stopping saves the file, has it scanned
 * and sends a local broadcast so other screens can reload, and onDestroyView stops a running
 * recording so the file is kept.
 */
package fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.autocallrecorder.R;

import net.pelrelin.app.RecorderBase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.callrecorder.FileUtils;
import helpers.StorageHelper;
import recorder.AudioRecorder;

/**
 * The voice recorder tool: records the microphone into a new file of the voice-recordings folder,
 * named AUDIO_PREFIX + date, with pause and resume and the elapsed time. A stop saves the file,
 * tells the media library and sends "Saved_AUdio_Recording" so the recordings list reloads.
 * Leaving the screen while recording saves the recording too.
 */
public class VoiceFragment extends Fragment {
    public TextView timerView;
    public Button recordButton;
    public Button pauseButton;
    /**
     * Null when idle. It is set only after start() succeeds and cleared first thing in
     * stopRecording, so every button handler decides what to do from it.
     */
    public AudioRecorder recorder;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself every 500 ms while posted, so the shown time lags the recorder by at most
     * half a second; stopRecording and onDestroyView remove it.
     */
    public final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            showTime();
            handler.postDelayed(this, 500);
        }
    };

    /**
     * Registered in a field initializer, which runs while the fragment is constructed, because the
     * activity-result API only accepts registrations before the fragment is started. On a grant
     * the recording starts at once; on a refusal only a toast is shown.
     */
    public ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), granted -> {
                if (granted) {
                    startRecording();
                } else {
                    Toast.makeText(getContext(), R.string.voice_permission_needed, Toast.LENGTH_SHORT).show();
                }
            });

    /**
     * The section number goes into the arguments under "section_number", so it survives the
     * fragment being recreated.
     */
    public static VoiceFragment newInstance(int sectionNumber) {
        VoiceFragment fragment = new VoiceFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        timerView = view.findViewById(R.id.tv_timer);
        recordButton = view.findViewById(R.id.btn_record);
        pauseButton = view.findViewById(R.id.btn_pause);
        recordButton.setOnClickListener(v -> onRecordClick());
        pauseButton.setOnClickListener(v -> onPauseClick());
        // MediaRecorder pauses from Android 7.0 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Hidden rather than disabled, so older devices never reach onPauseClick, whose pause
            // and resume need Android 7.0.
            pauseButton.setVisibility(View.GONE);
        }
        // Shows zero before any recording, since recorder is still null here.
        showTime();
    }

    public final void onRecordClick() {
        // While a recording is running or paused, the same button acts as a stop button.
        if (recorder != null) {
            stopRecording();
        } else if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        } else {
            permissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
        }
    }

    public final void startRecording() {
        File dir = new StorageHelper(requireContext()).getDirectory();
        // Locale.US keeps the date digits ASCII whatever the device language; the name carries the
        // time down to the second.
        String name = FileUtils.AUDIO_PREFIX + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".m4a";
        AudioRecorder newRecorder = new AudioRecorder(new File(dir, name));
        try {
            // On failure recorder stays null and the buttons keep their idle state, so another tap
            // simply tries again.
            newRecorder.start();
        } catch (RecorderBase.RecorderException e) {
            Toast.makeText(getContext(), R.string.voice_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        recorder = newRecorder;
        recordButton.setText(R.string.voice_stop);
        pauseButton.setEnabled(true);
        // post runs the ticker once right away, and it then keeps itself going.
        handler.post(ticker);
    }

    public final void onPauseClick() {
        try {
            // Reachable only while a recording exists, since the pause button is enabled only
            // between a successful start and the next stop.
            if (recorder.isRecording()) {
                recorder.pause();
                pauseButton.setText(R.string.voice_resume);
            } else {
                recorder.resume();
                pauseButton.setText(R.string.voice_pause);
            }
        } catch (RecorderBase.RecorderException e) {
            Toast.makeText(getContext(), R.string.voice_failed, Toast.LENGTH_SHORT).show();
        }
        // Refreshes at once, so a pause freezes the display on the exact paused time instead of
        // waiting for the next tick.
        showTime();
    }

    public final void stopRecording() {
        AudioRecorder stopped = recorder;
        // Cleared before stopping, so the screen returns to idle and a repeated tap cannot stop
        // the same recorder twice, even when the stop fails.
        recorder = null;
        handler.removeCallbacks(ticker);
        recordButton.setText(R.string.voice_record);
        pauseButton.setText(R.string.voice_pause);
        pauseButton.setEnabled(false);
        showTime();
        try {
            stopped.stop();
        } catch (RecorderBase.RecorderException e) {
            Toast.makeText(getContext(), R.string.voice_failed, Toast.LENGTH_SHORT).show();
            // A failed stop skips the scan, the broadcast and the saved message; AudioRecorder has
            // already deleted the empty file.
            return;
        }
        // The media scan makes the new file visible to other apps. The broadcast, whose action
        // doubles as a true boolean extra, tells listeners in this app to reload the recordings.
        FileUtils.scanMediaFiles(requireContext(), new String[]{stopped.file.getAbsolutePath()});
        Intent saved = new Intent("Saved_AUdio_Recording");
        saved.putExtra("Saved_AUdio_Recording", true);
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(saved);
        Toast.makeText(getContext(), getString(R.string.voice_saved, stopped.file.getName()), Toast.LENGTH_SHORT).show();
    }

    public final void showTime() {
        timerView.setText(FileUtils.formatDuration(recorder == null ? 0 : recorder.getDuration()));
    }

    @Override
    public void onDestroyView() {
        // Saves the recording instead of losing it when the view goes. requireContext still works
        // here because the fragment is still attached.
        if (recorder != null) {
            stopRecording();
        }
        // Also removes the ticker when no recording was running, covering every path out of the
        // view.
        handler.removeCallbacks(ticker);
        super.onDestroyView();
    }
}
