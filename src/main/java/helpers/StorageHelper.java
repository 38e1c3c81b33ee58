/*
 * Returns the app-specific external "Audio" folder for a context. Android gives null when external
 * storage is unavailable. VoiceFragment places new recordings here.
 */
package helpers;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its audio (voice) recordings: the "Audio" folder of its external files
 * directory, created on first use.
 */
public class StorageHelper {

    private final Context context;

    public StorageHelper(Context context) {
        this.context = context;
    }

    public File getDirectory() {
        return context.getExternalFilesDir("Audio");
    }
}
