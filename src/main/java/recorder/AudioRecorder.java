/*
 * Wraps one MediaRecorder per recording in the RecorderBase state machine. start() moves to
 * RECORD, pause() and resume() switch between RECORD and PAUSE, and stop() always ends in STOP
 * with the recorder released. Calls made in the wrong state return without doing anything. The
 * timing rests on startTime and pausedAt.
 */
package recorder;

import android.media.MediaRecorder;

import net.pelrelin.app.RecorderBase;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into a file (AAC in an MPEG-4 container) through MediaRecorder. A pause
 * moves the start time on by the paused span when recording resumes, so getDuration counts only
 * recorded time. A failure is a RecorderException whose code is the StateCodes mode that failed.
 */
public class AudioRecorder extends RecorderBase {
    public final File file;
    public MediaRecorder mediaRecorder;
    /**
     * Wall-clock time of the last pause. It freezes the duration while paused and shifts startTime
     * on resume.
     */
    public long pausedAt;

    public AudioRecorder(File file) {
        this.file = file;
    }

    @Override
    public void start() throws RecorderException {
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // Releases the half-built recorder, so a failed start keeps no hold on the microphone
            // or the file.
            recorder.release();
            throw new RecorderException("The microphone could not record", e, StateCodes.recordMode);
        }
        mediaRecorder = recorder;
        setStartTime(System.currentTimeMillis());
        setState(RecorderState.RECORD);
    }

    @Override
    public void pause() throws RecorderException {
        if (state != RecorderState.RECORD) {
            return;
        }
        try {
            // MediaRecorder.pause exists only from Android 7.0; VoiceFragment hides its pause
            // button below that.
            mediaRecorder.pause();
        } catch (RuntimeException e) {
            throw new RecorderException("The recording could not pause", e, StateCodes.pauseMode);
        }
        pausedAt = System.currentTimeMillis();
        setState(RecorderState.PAUSE);
    }

    @Override
    public void resume() throws RecorderException {
        if (state != RecorderState.PAUSE) {
            return;
        }
        try {
            mediaRecorder.resume();
        } catch (RuntimeException e) {
            throw new RecorderException("The recording could not resume", e, StateCodes.recordMode);
        }
        // Example: start at 0 s, pause at 10 s, resume at 25 s. startTime becomes 0 + 25 - 10 = 15
        // s, so the 15 s pause is left out: at 30 s, 10 s before the pause and 5 s after it count,
        // 15 s in all.
        setStartTime(startTime + System.currentTimeMillis() - pausedAt);
        setState(RecorderState.RECORD);
    }

    /**
     * Ends the recording and closes the file. MediaRecorder refuses a stop with nothing recorded
     * yet: the empty file is then deleted and the stop fails.
     */
    @Override
    public void stop() throws RecorderException {
        if (state == RecorderState.STOP) {
            return;
        }
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            file.delete();
            throw new RecorderException("Nothing was recorded", e, StateCodes.stopMode);
        } finally {
            // Runs on success and on failure, so after any stop the recorder is released and the
            // state is STOP, and a later stop returns at once.
            mediaRecorder.release();
            mediaRecorder = null;
            setStartTime(-1L);
            setState(RecorderState.STOP);
        }
    }

    @Override
    public long getDuration() {
        if (state == RecorderState.PAUSE) {
            // While paused the time stays at the pause point: a start at 0 and a pause at 10 s
            // give 10 s however long the pause lasts.
            return pausedAt - startTime;
        }
        return super.getDuration();
    }
}
