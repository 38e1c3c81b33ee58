package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the old Drive Android API (see standin.drive.DriveStore): the file picker and sync
 * of the local Drive store. The store is always in sync, so requestSync has nothing to do.
 */
public class DriveClient {

    final Context context;

    DriveClient(Context context) {
        this.context = context;
    }

    /** Starts PickerActivity in the start folder; its result holds the picked DriveId. */
    public Task<IntentSender> newOpenFileActivityIntentSender(OpenFileActivityOptions options) {
        Intent intent = new Intent(context, PickerActivity.class);
        if (options.startFolder != null) {
            intent.putExtra(PickerActivity.EXTRA_FOLDER, options.startFolder.resourceId);
        }
        int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
        return Tasks.forResult(PendingIntent.getActivity(context, 0, intent,
                flags | PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
    }

    public Task<Void> requestSync() {
        return Tasks.forResult(null);
    }
}
