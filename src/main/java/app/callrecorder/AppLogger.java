/*
 * Writes debug, info and error lines to the Android log under the caller's tag.
 */
package app.callrecorder;

import android.util.Log;

/** The app's log, under the caller's tag. */
public class AppLogger {
    public static void debug(String tag, String message) {
        // String.valueOf turns a null message into "null" instead of passing null on.
        Log.d(tag, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
