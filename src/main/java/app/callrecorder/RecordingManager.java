/*
 * Keeps the app's list of recordings and tells registered callbacks when it has been rebuilt.
 * refresh starts a background task that scans the recording folder into a new list sorted newest
 * first. The task then notifies every callback on the main thread and clears the loading flag.
 * While loading is set, further refresh calls are ignored and new callbacks are not called at
 * once.
 */
package app.callrecorder;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.app.autocallrecorder.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import listeners.RecordsCallback;
import app.model.CallRecord;

/**
 * Loads recordings in the background and notifies the registered listeners.
 */
public class RecordingManager {
    public static RecordingManager instance;
    public boolean loading;
    public List<CallRecord> recordings = new ArrayList<>();
    public List<RecordsCallback> listeners = new ArrayList<>();
    /**
     * Set when any scanned recording is past its retention period; nothing in this class clears
     * it.
     */
    public boolean changed;

    public static RecordingManager getInstance() {
        if (instance == null) {
            synchronized (RecordingManager.class) {
                if (instance == null) {
                    instance = new RecordingManager();
                }
            }
        }
        return instance;
    }

    /**
     * A callback added while no load is running gets the current list immediately; one added
     * during a load waits for notifyListeners.
     */
    public void addListener(RecordsCallback listener) {
        listeners.add(listener);
        if (!loading) {
            listener.onRecordsLoaded(recordings, changed);
        }
    }

    public void removeListener(RecordsCallback listener) {
        listeners.remove(listener);
    }

    public void removeRecording(CallRecord rec){
        recordings.remove(rec);
    }

    public void clear() {
        recordings.clear();
        listeners.clear();
    }

    /**
     * Iterates a copy, so a callback may add or remove listeners during its call without a
     * ConcurrentModificationException.
     */
    public final void notifyListeners() {
        List<RecordsCallback> list = new ArrayList<>();
        list.addAll(listeners);
        for (RecordsCallback listener : list) {
            listener.onRecordsLoaded(recordings, changed);
        }
        loading = false;
        list.clear();
    }

    public final void loadRecordings(Context context) {
        // Filled apart and put in place when done, so the list the main thread reads is never half
        // built; an empty folder leaves no records. The early return still leads to notification
        // from onPostExecute.
        List<CallRecord> recordings = new ArrayList<>();
        final boolean tohide = FileUtils.isHideEnabled(context);
        File[] files = FileUtils.listRecordingFiles(context);

        if (files == null || files.length == 0) {
            this.recordings = recordings;
            return;
        }

        // The preference holds an index into the call_delete_values array, 4 when unset, and the
        // value at that index is the retention in days passed to isExpired.
        int days = context.getResources().getIntArray(R.array.call_delete_values)[Prefs.getInt2(context, "PREF_RECORD_DELETE", 4)];
        for (File file : files) {
            String name = file.getName();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            Date date = FileUtils.parseDate(name);
            if (date == null) {
                continue;
            }

            CallRecord rec = new CallRecord();
            rec.file = file;
            rec.date = date;
            rec.expired = FileUtils.isExpired(date, days);
            if (rec.expired) changed = true;
            rec.setViewType(0);
            // When hiding is on and a matching duplicate file exists, the record's file is renamed
            // to the path stored in it, if any, and the duplicate is deleted either way.
            if (tohide) {
                final File duplicate = FileUtils.findDuplicate(context, rec.file.getName());
                if (duplicate != null) {
                    final String path = FileUtils.readPath(duplicate);
                    if (path != null) {
                        rec.file = FileUtils.renameFile(rec.file, path);
                    }

                    duplicate.delete();
                }
            }

            recordings.add(rec);
        }
        Collections.sort(recordings, (o1, o2) -> compareByDateDesc(o1, o2));
        this.recordings = recordings;
    }

    /**
     * loading stays true until notifyListeners runs, so a second call before then starts no new
     * task.
     */
    public void refresh(Context context) {
        if (loading) {
            return;
        }
        loading = true;
        // build the background task
        final RefreshRecordingsTask task = new RefreshRecordingsTask(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
    }

    /**
     * Compares o2 with o1 to sort in descending order: for o1 at 1000 ms and o2 at 2000 ms the
     * result is positive, so o2 comes first.
     */
    public static int compareByDateDesc(CallRecord o1, CallRecord o2) {
        return Long.valueOf(o2.date.getTime())
                .compareTo(o1.date.getTime());
    }

    public static class RefreshRecordingsTask extends AsyncTask<Context, Void, Void> {
        public final RecordingManager manager;

        public RefreshRecordingsTask(RecordingManager manager) {
            this.manager = manager;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            manager.notifyListeners();
        }

        @Override
        public Void doInBackground(Context... contexts) {
            // Runs the scan on a pool thread and swaps in the new list there; notification follows
            // in onPostExecute.
            manager.loadRecordings(contexts[0]);
            return null;
        }
    }
}
