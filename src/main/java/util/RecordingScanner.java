/*
 * Finds the voice-recordings folder through StorageHelper and lists its entries, giving an empty
 * list when there is no folder to read.
 */
package util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import helpers.StorageHelper;

/**
 * The folder of the voice recordings and the files in it.
 */
public class RecordingScanner {

    public Context context;

    public RecordingScanner(Context context) {
        this.context = context;
    }

    public File getRecordingsDir() {
        return new StorageHelper(context).getDirectory();
    }

    /**
     * The entries of dir, or none when dir is missing or unreadable.
     */
    public List<File> listRecordingFiles(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        // listFiles returns null for a null, missing, non-directory or unreadable folder, and that
        // null becomes an empty list.
        return files == null ? new ArrayList<File>() : Arrays.asList(files);
    }
}
