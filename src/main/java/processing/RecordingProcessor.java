/*
 * Drives one call recording on a worker thread. process() applies the native fix and sets up a
 * MediaRecorder, reports the start, then blocks on a one-shot latch. stopProcessing(), the
 * duration limit or a recorder error releases the latch, and process() then tears both down. The
 * listener hears of the start, the limit and errors, and may be null.
 */
package processing;

import android.media.MediaRecorder;
import android.os.Bundle;

import net.pelrelin.app.ProcessingBase;

import java.util.concurrent.CountDownLatch;

import app.callrecorder.AppLogger;
import app.lanveto.RecordingController;

/**
 * Records a call that the plain audio sources could not: it applies the native call-recording
 * fix for the call's direction (RecordingController), records the call through the
 * voice-communication source into the given file, and keeps the worker thread until
 * stopProcessing() or the time limit, then stops the recorder and the fix. A source or a fix
 * that fails (also a native library that does not load) is reported as onRecordingError.
 */
public class RecordingProcessor extends ProcessingBase implements MediaRecorder.OnInfoListener,
        MediaRecorder.OnErrorListener {
    public RecordingListener listener;
    public MediaRecorder recorder;
    /**
     * Count of 1. Once counted down it stays released, so a stop requested before process() runs
     * makes process() return without recording.
     */
    public final CountDownLatch stopSignal = new CountDownLatch(1);

    public void setListener(RecordingListener listener) {
        this.listener = listener;
    }

    /** Runs on a worker thread; returns once the recording is over. */
    public void process(Bundle arguments) {
        String path = arguments.getString(ArgumentKeys.INSTANCE.outputPath());
        // A missing maximum means -1, which is no limit; a missing direction is taken as incoming.
        int maxMinutes = arguments.getInt(ArgumentKeys.INSTANCE.maxMinutes(), -1);
        int direction = arguments.getInt(ArgumentKeys.INSTANCE.direction(), Directions.INSTANCE.incoming());
        AppLogger.debug("RecordingProcessor", "process " + arguments.getString(ArgumentKeys.INSTANCE.number()) + " " + direction);
        if (stopSignal.getCount() == 0) {
            return;
        }
        boolean fixStarted = false;
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            // Remembered so that a failure later in the setup undoes the fix only if it was
            // actually applied.
            fixStarted = RecordingController.getInstance().startRecording(direction);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(path);
            if (maxMinutes > 0) {
                // Converts minutes to milliseconds: 30 gives 1,800,000. Zero or a negative value
                // sets no limit.
                mediaRecorder.setMaxDuration(maxMinutes * 60 * 1000);
            }
            mediaRecorder.setOnInfoListener(this);
            mediaRecorder.setOnErrorListener(this);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Throwable e) {
            AppLogger.error("RecordingProcessor", "Cannot record: " + e);
            mediaRecorder.release();
            if (fixStarted) {
                RecordingController.getInstance().stopRecording();
            }
            if (listener != null) {
                listener.onRecordingError();
            }
            return;
        }
        recorder = mediaRecorder;
        // A stop that arrived during setup suppresses the started report, though the recorder is
        // still stopped and released below.
        if (listener != null && stopSignal.getCount() > 0) {
            listener.onRecordingStarted();
        }
        try {
            // The worker thread waits here for the whole call.
            stopSignal.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and falls through, so an interrupt also ends the
            // recording through the normal teardown.
            Thread.currentThread().interrupt();
        }
        try {
            // Throws when no audio reached the file; this is only logged, and release still runs.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            AppLogger.error("RecordingProcessor", "Nothing recorded: " + e);
        }
        mediaRecorder.release();
        // Called here whatever startRecording returned.
        RecordingController.getInstance().stopRecording();
    }

    public void stopProcessing() {
        stopSignal.countDown();
    }

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        // Releasing the latch at the limit lets the worker run its teardown and return.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopProcessing();
            if (listener != null) {
                listener.onMaxAudioLimit();
            }
        }
    }

    @Override
    public void onError(MediaRecorder mediaRecorder, int what, int extra) {
        // Any recorder error ends the recording the same way a stop does.
        stopProcessing();
        if (listener != null) {
            listener.onRecordingError();
        }
    }
}
