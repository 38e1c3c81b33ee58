/*
 * Loads one call record off the main thread in two stages. The owning loader first fills in the
 * record's details, and they are pushed to the listener at once. The contact photo is then
 * fetched, and the record is sent again only if a photo was found.
 */
package app.callrecorder;

import android.os.AsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;

import listeners.RecordListener;
import app.model.CallRecord;

public class LoadRecordingTask extends AsyncTask<CallRecord, CallRecord, CallRecord> {

    /**
     * Weak so that a pending task does not keep the listener alive; results are dropped once it
     * has been collected.
     */
    public final WeakReference<RecordListener> resultRef;
    public final File file;
    public RecordingLoader owner;

    public LoadRecordingTask(RecordListener result, RecordingLoader owner, File file) {
        resultRef = new WeakReference<>(result);
        this.owner = owner;
        this.file = file;
    }


    @Override
    public void onProgressUpdate(CallRecord... progress) {
        super.onProgressUpdate(progress);
        publishResult(progress[0]);
    }

    @Override
    public CallRecord doInBackground(CallRecord... recs) {
        CallRecord rec = recs[0];

        // update the record
        rec = owner.prepare(rec);
        // Delivers the prepared record before the slower photo lookup, so the UI can show it
        // without waiting.
        publishProgress(rec);

        // load the contact photo for the record's number
        rec.photo = owner.loadContactPhoto(rec.number);
        return rec;
    }

    @Override
    public void onPostExecute(CallRecord rec) {
        if (rec.photo != null) {
            publishResult(rec);
        }
    }

    /**
     * Publish the result to the UI through the result listener.
     *  @param contact The loaded record; ignored when null.
     */
    public final void publishResult(CallRecord contact) {
        if (contact != null) {
            final RecordListener result = resultRef.get();
            if (result != null) {
                result.onRecordLoaded(contact);
            }
        }
    }

    public File getFile() {
        return file;
    }
}
