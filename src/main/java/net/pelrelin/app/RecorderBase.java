/*
 * Base for Recorder implementations that holds shared state and start time. Subclasses must update
 * both through setState and setStartTime, because isRecording and getDuration only read them.
 */
package net.pelrelin.app;

import org.jetbrains.annotations.NotNull;

import recorder.Recorder;

/**
 * Recorder base.
 */
public abstract class RecorderBase implements Recorder {

    /**
     * -1 marks not started; getDuration reports 0 in that case.
     */
    public long startTime = -1L;

    @NotNull
    public RecorderState state = RecorderState.STOP;

    /**
     * Carries an integer code alongside the message, with or without an underlying cause.
     */
    public static final class RecorderException extends Exception {
        public final int code;

        public RecorderException(@NotNull String message, int code) {
            super(message);
            this.code = code;
        }

        public RecorderException(@NotNull String message, @NotNull Throwable throwable, int code) {
            super(message, throwable);
            this.code = code;
        }
    }

    /**
     * Integer codes for record (1), pause (2) and stop (3), kept separate from the RecorderState
     * enum.
     */
    public static final class StateCodes {
        @NotNull
        public static final StateCodes INSTANCE;
        public static final int pauseMode = 2;
        public static final int recordMode = 1;
        public static final int stopMode = 3;

        static {
            INSTANCE = new StateCodes();
        }

        public final int getPauseMode() {
            return pauseMode;
        }

        public final int getRecordMode() {
            return recordMode;
        }

        public final int getStopMode() {
            return stopMode;
        }
    }

    public enum RecorderState {
        RECORD,
        PAUSE,
        STOP
    }

    @Override
    public boolean isRecording() {
        return this.state == RecorderState.RECORD;
    }

    @Override
    public long getDuration() {
        // Measures wall-clock time since startTime, so paused time counts unless startTime is
        // reset. For example, started at 1000 ms and queried at 4500 ms gives 3500.
        if (this.startTime == -1L) {
            return 0;
        }
        return System.currentTimeMillis() - this.startTime;
    }

    @NotNull
    public final RecorderState getState() {
        return this.state;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final void setState(@NotNull RecorderState recorderState) {
        this.state = recorderState;
    }
}
