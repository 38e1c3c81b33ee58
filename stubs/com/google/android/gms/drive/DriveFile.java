package com.google.android.gms.drive;

/** Stand-in for the old Drive Android API (see standin.drive.DriveStore): a file in the local Drive store. */
public class DriveFile {

    /**
     * openFile ignores the mode in this stub, and this value is not the library's constant.
     */
    public static final int MODE_READ_ONLY = 1;

    final DriveId driveId;

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }
}
