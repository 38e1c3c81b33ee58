package update;

import android.app.Activity;

import callback.DashboardCallback;

/**
 * The in-app update check of the dashboard. It needs the app store, which this build does not
 * have: the check finds no update and tells the dashboard, so the start-up flow goes on.
 * Request code 530 is the one the dashboard's onActivityResult waits for.
 */
public class InAppUpdateManager {
    public static final int REQUEST_CODE = 530;
    public final Activity activity;
    public boolean cancelled;

    public InAppUpdateManager(Activity activity) {
        this.activity = activity;
    }

    public void checkForUpdate(Activity activity) {
        onCheckFinished(activity);
    }

    /** Nothing to resume: no update flow was started. */
    public void resumeUpdate() {
    }

    /** The user turned the update down; it is not offered again by this manager. */
    public void onUpdateCancelled() {
        cancelled = true;
    }

    public final void onCheckFinished(Activity activity) {
        if (activity instanceof DashboardCallback) {
            ((DashboardCallback) activity).onUpdateCheckFinished();
        }
    }
}
