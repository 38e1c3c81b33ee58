/*
 * Handles completion of the Drive picker task opened by BackupFolderListener. A picked file leads
 * to the download confirmation dialog; a cancel, a failure or a null result only finishes the
 * activity, and only when the parent listener asks for that.
 */
package com.app.dashboardnew.drive;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class DriveIdCompleteListener implements OnCompleteListener<DriveId> {
    public final BackupFolderListener parent;


    public DriveIdCompleteListener(BackupFolderListener parentListener) {
        this.parent = parentListener;
    }


    @Override
    public void onComplete(Task<DriveId> task) {
        if (task.isSuccessful() && task.getResult() != null) {
            DriveId result = task.getResult();
            parent.activity.showDownloadConfirm(parent.activity, result, parent.finishOnError);
        } else {
            if (parent.finishOnError) {
                parent.activity.finish();
            }
        }
    }
}
