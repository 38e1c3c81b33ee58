/*
 * A listener interface with no default methods: an implementer must give a body to all four, even
 * to events it ignores.
 */
package callback;

/**
 * What the dashboard is told: the end of the in-app update check (InAppUpdateManager), and the
 * recording and tab events it answers.
 */
public interface DashboardCallback {
    /** The update check ended without an update to install, or the update was cancelled. */
    void onUpdateCheckFinished();

    void onRecordingStopped();

    void onRecordingStarted();

    void onTabSelected(int position);
}
