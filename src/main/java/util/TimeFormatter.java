/*
 * Turns player positions in milliseconds into clock text and converts between positions and a
 * 0..100 progress scale.
 */
package util;

import java.util.Locale;

/**
 * Player times as "m:ss" (or "h:mm:ss"), and the 0..100 seek bar scale.
 */
public class TimeFormatter {

    public String formatTime(long millis) {
        // Partial seconds are dropped, so 3725000 ms becomes 3725 s and is shown as "1:02:05".
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public int progressFor(long position, long duration) {
        return duration <= 0 ? 0 : (int) (position * 100 / duration);
    }

    public int seekPositionFor(int progress, int duration) {
        // The long cast keeps progress times duration from overflowing int on long recordings.
        return (int) ((long) progress * duration / 100);
    }
}
