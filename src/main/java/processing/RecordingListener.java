/*
 * Three events: the recording began, hit its time limit, or failed.
 */
package processing;

/** What a RecordingProcessor reports to the one that handed it a call. */
public interface RecordingListener {
    void onRecordingStarted();

    void onMaxAudioLimit();

    void onRecordingError();
}
