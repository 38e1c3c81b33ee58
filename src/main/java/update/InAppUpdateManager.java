/*
 * Wraps Play's AppUpdateManager for one activity. checkForUpdate asks the store and either starts
 * an immediate update flow or calls DashboardCallback.onUpdateCheckFinished. resumeUpdate reopens
 * a flow left in progress unless onUpdateCancelled has set cancelled. The result of a started flow
 * comes back through the activity's onActivityResult, not through this class.
 */
package update;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import callback.DashboardCallback;

/**
 * The in-app update of the dashboard, through Play's app-update library: an available update is
 * offered as an immediate update (request code 530, which the dashboard's onActivityResult
 * waits for). When there is none, or the store cannot be asked, the dashboard is told at once so
 * its start-up flow goes on.
 */
public class InAppUpdateManager {
    public static final int REQUEST_CODE = 530;
    public final Activity activity;
    public final AppUpdateManager updateManager;
    /**
     * Set once and never cleared. Only resumeUpdate checks it; checkForUpdate does not.
     */
    public boolean cancelled;

    public InAppUpdateManager(Activity activity) {
        this.activity = activity;
        this.updateManager = AppUpdateManagerFactory.create(activity);
    }

    public void checkForUpdate(final Activity activity) {
        updateManager.getAppUpdateInfo()
                .addOnSuccessListener(info -> {
                    // If any of the three checks fails (nothing to install, immediate updates not
                    // allowed, or the flow not starting), the check ends at once. A started flow
                    // leaves the dashboard waiting for request code 530.
                    if (info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE
                            || !info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                            || !startUpdate(info, activity)) {
                        onCheckFinished(activity);
                    }
                })
                .addOnFailureListener(e -> onCheckFinished(activity));
    }

    /** An immediate update that was left half way is shown again. */
    public void resumeUpdate() {
        if (cancelled) {
            return;
        }
        updateManager.getAppUpdateInfo().addOnSuccessListener(info -> {
            if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // Uses the activity given to the constructor, not an activity passed in.
                startUpdate(info, activity);
            }
        });
    }

    /** The user turned the update down; it is not shown again by this manager. */
    public void onUpdateCancelled() {
        cancelled = true;
    }

    public final boolean startUpdate(AppUpdateInfo info, Activity activity) {
        try {
            // The boolean says whether the flow was actually launched; a send failure counts as
            // not launched.
            return updateManager.startUpdateFlowForResult(info, activity,
                    AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(), REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            return false;
        }
    }

    public final void onCheckFinished(Activity activity) {
        // Any activity that is not a DashboardCallback gets no notice.
        if (activity instanceof DashboardCallback) {
            ((DashboardCallback) activity).onUpdateCheckFinished();
        }
    }
}
