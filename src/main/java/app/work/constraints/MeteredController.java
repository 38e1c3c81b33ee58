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
 * A {@link ConstraintController} for checking if the device is connected to
 * a metered Internet network; requires API 26 or greater.
 */

public class MeteredController extends ConstraintController<NetworkState> {

    public static final String TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr");

    public MeteredController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    public boolean hasConstraint(@NonNull WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }

    @Override
    public boolean isConstrained(@NonNull NetworkState networkState) {
        // Below API 26 the isMetered() check is skipped, so only isConnected() decides and a message is logged on
        // each call.
        if (Build.VERSION.SDK_INT < 26) {
            Logger.get().debug(TAG,
                               "Metered network constraint is not supported before API 26, only checking for connected state.");
            return !networkState.isConnected();
        } else {
            // Returns false only when both isConnected() and isMetered() hold.
            return !(networkState.isConnected() && networkState.isMetered());
        }
    }
}
