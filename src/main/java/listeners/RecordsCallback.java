/*
 * Delivers the scanned recordings, together with a flag telling whether the set changed.
 */
package listeners;

import java.util.List;

import app.model.CallRecord;

/** Told when RecordingManager has scanned the recordings folder. */
public interface RecordsCallback {
    void onRecordsLoaded(List<CallRecord> records, boolean changed);
}
