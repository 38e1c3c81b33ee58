package app.work.constraints;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import androidx.work.Logger;
import androidx.work.NetworkType;

import androidx.work.impl.constraints.NetworkState;

import androidx.work.impl.constraints.trackers.Trackers;

import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

/**
 * A {@link ConstraintController} for checking if the device is connected to a
 * non-roaming Internet network; requires API 24 or greater.
 */

public class NotRoamingController extends ConstraintController<NetworkState> {

    public static final String TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");

    public NotRoamingController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    public boolean hasConstraint(@NonNull WorkSpec workSpec) {
        // Tracks only NOT_ROAMING work specs.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }

    @Override
    public boolean isConstrained(@NonNull NetworkState networkState) {
        // Below API 24 the isNotRoaming() check is skipped, so only isConnected() decides and a message is logged on
        // each call.
        if (Build.VERSION.SDK_INT < 24) {
            Logger.get().debug(TAG,
                               "Not-roaming network constraint is not supported before API 24, only "
                               + "checking for connected state.");
            return !networkState.isConnected();
        } else {
            // Returns false only when both isConnected() and isNotRoaming() hold.
            return !(networkState.isConnected() && networkState.isNotRoaming());
        }
    }
}
