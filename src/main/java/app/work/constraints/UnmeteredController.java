package app.work.constraints;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import androidx.work.NetworkType;

import androidx.work.impl.constraints.NetworkState;

import app.work.constraints.c_2;

import androidx.work.impl.constraints.trackers.Trackers;

import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

/**
 * A {@link c_2} for checking if the device is connected to
 * an unmetered network.
 */
public class UnmeteredController extends c_2<NetworkState> {

    public UnmeteredController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    public boolean b(@NonNull WorkSpec workSpec) {
        // TEMPORARILY_UNMETERED specs are also tracked, but only on API 30 (R) and later.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.UNMETERED
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && workSpec.constraints.getRequiredNetworkType()
                == NetworkType.TEMPORARILY_UNMETERED);
    }

    @Override
    public boolean c(@NonNull NetworkState state) {
        // Returns false only when isConnected() holds and isMetered() does not.
        return !state.isConnected() || state.isMetered();
    }
}
