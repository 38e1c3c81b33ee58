/*
 * Lets a row hold its loading task weakly, so the row does not keep a finished or abandoned task
 * alive, and receive the loaded record.
 */
package listeners;

import java.lang.ref.WeakReference;

import app.callrecorder.LoadRecordingTask;
import app.model.CallRecord;

/** A list row that RecordingLoader fills in the background; it keeps its running task. */
public interface RecordListener {
    WeakReference<LoadRecordingTask> getTask();

    void setTask(WeakReference<LoadRecordingTask> task);

    void onRecordLoaded(CallRecord record);
}
