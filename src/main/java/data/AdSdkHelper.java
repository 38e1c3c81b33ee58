/*
 * Runs a two-stage load. load asks RecordingManager to rescan and registers for its answer, and
 * onRecordsLoaded unregisters and hands the call records to VoiceScanTask. That task adds the
 * voice folder's files on a pool thread, sorts everything, and delivers the list to onLoadFinished
 * on the main thread. The loading flag stops overlapping loads and decides whether addListener
 * answers at once or waits. The stale flag, set by onServiceStopped, turns a finished recording
 * into a refresh broadcast in onActivityRestart.
 */
package data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.callrecorder.RecordingManager;
import app.model.AudioFile;
import app.model.CallRecord;
import app.model.FileItem;
import items.RecordingsLoadListener;
import listeners.RecordsCallback;
import util.RecordingScanner;

/**
 * The store of the listed recordings: the call recordings that RecordingManager scans and the
 * voice recordings of the voice folder, together in one list. Despite its name it has nothing to
 * do with ads. One instance is shared through getInstance.
 */
public class AdSdkHelper implements RecordsCallback {
    /**
     * Created lazily by getInstance; the lock guards only the creation.
     */
    public static AdSdkHelper instance;
    /** The list the screens show; null until a load or setItems fills it. */
    public List<FileItem> recordings;
    public List<RecordingsLoadListener> listeners = new ArrayList<>();
    /**
     * True from load until onLoadFinished or release, and a second load in that window returns
     * early.
     */
    public boolean loading;
    /** True when a call recording is older than the keep period. */
    public boolean expired;
    /** Set when a call recording was saved since the last load. */
    public boolean stale;
    /**
     * Holds the application context, so this long-lived object keeps no activity alive. The
     * background scan also receives this context.
     */
    public Context context;

    public static AdSdkHelper getInstance() {
        if (instance == null) {
            synchronized (AdSdkHelper.class) {
                if (instance == null) {
                    instance = new AdSdkHelper();
                }
            }
        }
        return instance;
    }

    /** Starts the first load early, so the list is ready when the main screen opens. */
    public void initialize(Activity activity) {
        load(activity);
    }

    /**
     * Scans the recordings again in the background; the listeners are told when it is done. A
     * load while another runs is ignored: that one serves its listeners.
     */
    public void load(Context context) {
        // A null context also returns without setting loading, so a later call can still start a
        // load.
        if (loading || context == null) {
            return;
        }
        loading = true;
        // Cleared at the start, so a call recorded during this scan sets it again and causes one
        // more refresh later.
        stale = false;
        this.context = context.getApplicationContext();
        RecordingManager manager = RecordingManager.getInstance();
        manager.refresh(this.context);
        // onRecordsLoaded removes this registration again, so each load registers once.
        manager.addListener(this);
    }

    @Override
    public void onRecordsLoaded(List<CallRecord> records, boolean changed) {
        // Unregistered before the voice scan, so RecordingManager refreshes started elsewhere
        // start no further voice scans.
        RecordingManager.getInstance().removeListener(this);
        // The records are copied, so the background thread works on a list that no other code
        // holds.
        new VoiceScanTask(this, new ArrayList<>(records)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
    }

    /**
     * A listener added while a load runs is told when it finishes; otherwise it gets the current
     * list at once.
     */
    public void addListener(RecordingsLoadListener listener) {
        listeners.add(listener);
        // During a load, or before the first one, the listener waits for onLoadFinished. Otherwise
        // it gets a copy, so its edits never touch the shared list.
        if (!loading && recordings != null) {
            listener.onLoaded(new ArrayList<>(recordings), expired);
        }
    }

    public void removeListener(RecordingsLoadListener listener) {
        listeners.remove(listener);
    }

    public final void onLoadFinished(List<FileItem> items) {
        recordings = items;
        expired = false;
        // Set when any call record is past the keep period; voice recordings never set it.
        for (FileItem item : items) {
            if (item instanceof CallRecord && ((CallRecord) item).expired) {
                expired = true;
            }
        }
        // Cleared before the listeners run, so a listener that calls load from its callback starts
        // a new scan instead of being ignored.
        loading = false;
        // A copy, so a listener may remove itself from inside its callback.
        for (RecordingsLoadListener listener : new ArrayList<>(listeners)) {
            listener.onLoaded(new ArrayList<>(items), expired);
        }
    }

    /** The rows as the list shows them, so a position of the list is a position here. */
    public void setItems(List<FileItem> items) {
        // Copied, so the caller's later edits to its own list leave this one unchanged.
        recordings = new ArrayList<>(items);
    }

    public List<FileItem> getRecordings() {
        // Returns the live list, not a copy. It is null before the first load and after release.
        return recordings;
    }

    public void remove(FileItem item) {
        if (recordings != null) {
            // Removes by equals; with no list loaded it does nothing.
            recordings.remove(item);
        }
    }

    /** A call was recorded: the list is out of date until it loads again. */
    public void onServiceStopped(Context context) {
        stale = true;
    }

    /** Back on the main screen after a call was recorded: the lists reload. */
    public void onActivityRestart(Activity activity) {
        // stale is reset before broadcasting, so one recorded call causes one refresh.
        if (stale) {
            stale = false;
            // The same action also carries other events, such as ConfirmDialog's listenerEvent, so
            // the listRefresh extra lets receivers tell this one apart.
            Intent intent = new Intent("custom-event-name");
            intent.putExtra("listRefresh", true);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    /** The main screen is gone: the list and the listeners are dropped. */
    public void release() {
        recordings = null;
        listeners.clear();
        // Also drops the RecordingManager registration, so a scan that finishes later starts no
        // voice scan. A VoiceScanTask already running still calls onLoadFinished and fills the
        // list again.
        RecordingManager.getInstance().removeListener(this);
        loading = false;
    }

    /** The voice recordings of the voice folder, in the background, then the whole list. */
    public static class VoiceScanTask extends AsyncTask<Context, Void, List<FileItem>> {
        public final AdSdkHelper store;
        public final List<CallRecord> calls;

        public VoiceScanTask(AdSdkHelper store, List<CallRecord> calls) {
            this.store = store;
            this.calls = calls;
        }

        @Override
        public List<FileItem> doInBackground(Context... contexts) {
            // Starts from the call records, so calls and voice files end up in one list before
            // sorting.
            List<FileItem> items = new ArrayList<FileItem>(calls);
            RecordingScanner scanner = new RecordingScanner(contexts[0]);
            for (File file : scanner.listRecordingFiles(scanner.getRecordingsDir())) {
                // Subfolders are skipped, and every file becomes one AudioFile with view type 0.
                if (file.isFile()) {
                    AudioFile audioFile = new AudioFile();
                    audioFile.setName(file.getName());
                    audioFile.setPath(file.getAbsolutePath());
                    // Reading metadata opens each file, one reason the scan runs off the main
                    // thread.
                    audioFile.setDuration(readDuration(file));
                    audioFile.setSize(file.length());
                    audioFile.setModified(file.lastModified());
                    audioFile.setViewType(0);
                    items.add(audioFile);
                }
            }
            // Sorted on the pool thread, so onPostExecute only hands the list over.
            Collections.sort(items, new ItemComparator());
            return items;
        }

        @Override
        public void onPostExecute(List<FileItem> items) {
            // Runs on the main thread, so listeners can update views directly.
            store.onLoadFinished(items);
        }
    }

    /** The length in milliseconds, or 0 when the file has none to read. */
    public static long readDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            // Missing metadata gives null, and parseLong(null) throws NumberFormatException, which
            // the catch turns into 0 like any unreadable file.
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                // Runs in finally, so a failing file still frees the retriever; an error from
                // release itself is ignored.
                retriever.release();
            } catch (Exception e) {
                // nothing to free
            }
        }
    }

    /** Newest first: a call by its date, a voice recording by its last change. */
    public static class ItemComparator implements Comparator<FileItem> {
        @Override
        public int compare(FileItem item1, FileItem item2) {
            // The arguments are swapped for descending order. For an item at 1000 ms and one at
            // 2000 ms, compare(older, newer) is Long.compare(2000, 1000) = 1, so the older item
            // sorts after.
            return Long.compare(timeOf(item2), timeOf(item1));
        }

        public static long timeOf(FileItem item) {
            if (item instanceof CallRecord) {
                // A call with no date counts as time 0 and sorts last, as does any item of another
                // type.
                return ((CallRecord) item).date == null ? 0 : ((CallRecord) item).date.getTime();
            }
            if (item instanceof AudioFile) {
                return ((AudioFile) item).getModified();
            }
            return 0;
        }
    }
}
