/*
 * Each call creates a new Handler on the main looper, so anything posted to it runs on the main
 * thread.
 */
package app.fonts;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands out a Handler on the main thread, where font fetch results are delivered.
 */
public class MainThreadHandler {

    public static Handler get() {
        return new Handler(Looper.getMainLooper());
    }
}
