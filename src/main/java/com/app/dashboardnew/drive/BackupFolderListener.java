/*
 * Takes the folders found in the Drive root, finds the first one whose title matches the backup
 * folder title, and opens the Drive picker inside it. DriveIdCompleteListener turns the picked
 * file into a download confirmation. When no folder matches, the user sees a toast.
 */
package com.app.dashboardnew.drive;

import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.tasks.OnSuccessListener;

public class BackupFolderListener implements OnSuccessListener<MetadataBuffer> {

    public final DriveBackupActivity activity;
    /**
     * When true, the activity finishes after a cancelled pick or a declined or finished download.
     */
    public final boolean finishOnError;

    public BackupFolderListener(DriveBackupActivity activity, boolean finishIfFail) {
        this.activity = activity;
        this.finishOnError = finishIfFail;
    }

    @Override
    public void onSuccess(MetadataBuffer metadata) {

        activity.dismissProgress();
        for (Metadata md : metadata) {
            if (md.getTitle().equals("Auto Call Recorder Files") && md.isFolder()) {
                activity.openFolder(md.getDriveId()).addOnCompleteListener(activity, new DriveIdCompleteListener(this))
                        .addOnSuccessListener(activity, new FileIdSuccessListener(this));
                // The buffer is released on both the match and the no-match path, before the
                // method leaves.
                metadata.release();

                return;
            }
        }
        metadata.release();
        activity.showShortToast("No backup file found");
    }
}
