package com.google.android.gms.drive;

/**
 * Stand-in for the old Drive Android API (see standin.drive.DriveStore): where the file picker
 * (PickerActivity) opens; its result holds the picked DriveId under
 * EXTRA_RESPONSE_DRIVE_ID.
 */
public class OpenFileActivityOptions {

    public static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";

    final DriveId startFolder;

    OpenFileActivityOptions(DriveId startFolder) {
        this.startFolder = startFolder;
    }

    public static class Builder {
        DriveId startFolder;

        public Builder setActivityStartFolder(DriveId folder) {
            this.startFolder = folder;
            return this;
        }

        public OpenFileActivityOptions build() {
            return new OpenFileActivityOptions(startFolder);
        }
    }
}
