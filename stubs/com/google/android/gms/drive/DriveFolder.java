package com.google.android.gms.drive;

/** Stand-in for the old Drive Android API (see standin.drive.DriveStore): a folder in the local Drive store. */
public class DriveFolder {

    final DriveId driveId;

    DriveFolder(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }
}
