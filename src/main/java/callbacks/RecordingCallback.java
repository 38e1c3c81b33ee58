/*
 * Has a single method, so a lambda can serve as the listener.
 */
package callbacks;

import app.model.CallRecord;

/** Told when a recording was changed (its number, and so its file name). */
public interface RecordingCallback {
    void onRecordingChanged(CallRecord record);
}
