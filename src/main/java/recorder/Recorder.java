/*
 * The common contract for recorders: start, pause, resume and stop, each able to fail with a
 * RecorderException, plus the recording state and the recorded time.
 */
package recorder;

import net.pelrelin.app.RecorderBase;

/**
 * A sound recorder that records into one file, can pause and resume, and tells the time it has
 * recorded. RecorderBase keeps its state and start time.
 */
public interface Recorder {
    void start() throws RecorderBase.RecorderException;

    void pause() throws RecorderBase.RecorderException;

    void resume() throws RecorderBase.RecorderException;

    void stop() throws RecorderBase.RecorderException;

    boolean isRecording();

    /** Milliseconds recorded, paused time left out. */
    long getDuration();
}
