/*
 * Success listener for the same picker task; it takes no action, because DriveIdCompleteListener
 * already handles the picked DriveId.
 */
package com.app.dashboardnew.drive;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.tasks.OnSuccessListener;

public class FileIdSuccessListener implements OnSuccessListener<DriveId> {
    public final BackupFolderListener parent;

    public FileIdSuccessListener(BackupFolderListener parentListener) {
        this.parent = parentListener;
    }

    @Override
    public void onSuccess(DriveId driveId) {
    }

}
